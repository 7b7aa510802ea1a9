/*
 * Sends one text request and turns the outcome into a code: -1 if the request throws, 0 for a
 * status other than 200, 10 on 200, or 3 when the two characters at index 18 and 19 of the reply
 * are "-1".
 */
package com.bitbucket.solratix.iptvsd.async;

import android.os.AsyncTask;
import android.util.Log;

import com.bitbucket.solratix.iptvsd.web.HttpServerIF;

public class CheckTask extends AsyncTask<String, Void, Integer> {
	private HttpServerIF svr;
	private int result, iRet;

	public CheckTask() {
	}

	@Override
	protected Integer doInBackground(String... params) {
		Log.d("checkdialog", params[0]);
		svr = new HttpServerIF();
		try {
			iRet = svr.requestText(params[0]);
		} catch (Exception e) {
			result = -1;
		}
		if (iRet == 200) {
			result = 10;
			if (svr.getResText().substring(18, 20).equals("-1"))
				result = 3;
			Log.d("checkdialog", svr.getResText().substring(18, 20));
		}
		return result;
	}
}
