/*
 * Shows a day's programme guide in a ListView, in one of two modes picked by the constructor. In
 * URL mode the background step fetches the guide JSON, turns each entry of its tvguide object into
 * a ProgrammItem, sorts the entries by start time and sets end times. onPostExecute then keeps the
 * entries from the current one on, drops the first of them and builds the adapter. In list mode
 * nothing runs in the background and the given list is shown as it is.
 */
package com.bitbucket.solratix.iptvsd.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.bitbucket.solratix.iptvsd.adapter.ProgrammAdapter;
import com.bitbucket.solratix.iptvsd.data.JSONParser;
import com.bitbucket.solratix.iptvsd.data.ProgrammItem;
import com.bitbucket.solratix.iptvsd.data.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammTask extends AsyncTask<String, Void, List<ProgrammItem>> {
	private static final String LOGTAG = "ProgrammTask";
	private static final String TAG_OBJECT = "tvguide";

	private ListView listView;
	private Context mContext;
	private Response response;
	private ProgrammAdapter adapter;
	private Bitmap image;
	private int local;
	private String currentDate;
	private List<ProgrammItem> list;
	/**
	 * Set true only by the list constructor; it decides the path in both doInBackground and
	 * onPostExecute.
	 */
	private boolean listMode;
	private List<ProgrammItem> listProgramm;

	public ProgrammTask(Context context, ListView lv, Bitmap image,
			int locale, String date) {
		this.mContext = context;
		this.listView = lv;
		this.image = image;
		this.local = locale;
		this.currentDate = date;
		listMode = false;
	}

	public ProgrammTask(Context context, ListView lv,
			List<ProgrammItem> listProgrammItem, String date) {
		this.mContext = context;
		this.listView = lv;
		this.currentDate = date;
		this.listProgramm = listProgrammItem;
		listMode = true;
	}

	@Override
	protected List<ProgrammItem> doInBackground(String... jsonUrl) {
		// List mode returns null here; onPostExecute doesn't read the result and uses listProgramm
		// instead.
		if (!listMode) {
			JSONObject c;
			JSONObject json;
			JSONParser jParser = new JSONParser();

			Log.d(LOGTAG, "jsonUrl[0]: " + jsonUrl[0]);

			json = jParser.getJSONFromUrl(jsonUrl[0]);
			response = new Response();
			list = new ArrayList<ProgrammItem>();

			if (json != null) {
				Log.d(LOGTAG, "JSON String is parsing json: " + json);
				try {
					JSONObject tagTitle = json.getJSONObject(TAG_OBJECT);
					JSONArray jArr = tagTitle.names();
					// names() is null for a guide object with no keys.
					for (int i = 0; jArr != null && i < jArr.length(); i++) {
						c = tagTitle.getJSONObject(jArr.get(i).toString());
						ProgrammItem item = response.getData(c);
						if (item != null) list.add(item);
					}
					// Sorting and end times only run when entries were read; each entry's end time
					// becomes the next entry's start string.
					if (list.size() > 0) {
						list = getSortList(list);
						for (int i = 0; i < list.size(); i++) {
							if ((i + 1) < list.size())
								list.get(i)
										.setEndTime(list.get(i + 1).getTimeStr());
						}
					}
				} catch (JSONException e) {
					Log.e(LOGTAG, "JSONException");
					e.printStackTrace();
				}
				// The same list is also held in the list field, which is what onPostExecute reads.
				return list;
			} else
				return null;
		} else
			return null;
	}

	@Override
	protected void onPostExecute(List<ProgrammItem> result) {
		super.onPostExecute(result);

		if (!listMode) {
			// getCurrentList reads the clock at display time. If no entry has started yet, the
			// entry removed below is the first upcoming one: starts 900, 960 at nowMinutes 870
			// show only [960].
			List<ProgrammItem> tempLv = getCurrentList(list);
			// Drops the first filtered entry, the one running now, when there is one.
			if (tempLv.size() > 0) tempLv.remove(tempLv.get(0));
			adapter = new ProgrammAdapter(tempLv, mContext, "", false);
		} else {
			adapter = new ProgrammAdapter(listProgramm, mContext, "", true);
		}
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

	/**
	 * The same insertion sort as in ParseTask: ascending by getTimeMinutes(), equal times keep
	 * their input order, and the input list is left untouched.
	 */
	private List<ProgrammItem> getSortList(List<ProgrammItem> list) {
		ProgrammItem[] arr = new ProgrammItem[list.size()];

		for (int k = 0; k < arr.length; k++) {
			arr[k] = list.get(k);
		}

		for (int i = 1; i < arr.length; i++) {
			ProgrammItem prI;
			for (int j = i; j >= 1 && arr[j].getTimeMinutes() < arr[j - 1].getTimeMinutes(); j--) {
				prI = arr[j];
				arr[j] = arr[j - 1];
				arr[j - 1] = prI;
			}
		}
		List<ProgrammItem> listProgrammItem = new ArrayList<ProgrammItem>();

		for (int l = 0; l < arr.length; l++) {
			listProgrammItem.add(arr[l]);
		}
		return listProgrammItem;
	}

	/**
	 * Keeps the entry running now plus later ones. Example: starts 600, 840, 900, 960 with
	 * nowMinutes 870 give [840, 900, 960].
	 */
	private List<ProgrammItem> getCurrentList(List<ProgrammItem> commonList) {

		List<ProgrammItem> cList = new ArrayList<ProgrammItem>();
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int nowMinutes = hour * 60 + minute;

		for (int i = 0; i < commonList.size(); i++) {

			// The entry before the first one starting after nowMinutes counts as running now, and
			// every entry starting after nowMinutes follows it.
			if (i > 0 && (commonList.get(i - 1).getTimeMinutes() <= nowMinutes))
				if (commonList.get(i).getTimeMinutes() > nowMinutes) {
					cList.add(commonList.get(i - 1));
				}

			// An entry starting exactly at nowMinutes counts as running now: starts 840, 870, 900
			// at 870 give [870, 900]. If every entry started before nowMinutes, the result is
			// empty.
			if (commonList.get(i).getTimeMinutes() > nowMinutes) {
				cList.add(commonList.get(i));
			}
		}
		return cList;
	}
}
