/*
 * Loads a channel playlist and its programme guide in the background, then shows the channels in
 * an expandable list. doInBackground fetches the playlist text and hands it to PlaylistParser,
 * whose progress messages reach the dialog through publishProgress. It then walks the parsed
 * channels: each channel's guide for currentDate is read from a cache file, downloaded first if
 * the file is absent, sorted by start time and trimmed to the current and later entries.
 * onPostExecute builds the adapter from the parser's categories and map, calls the listener and
 * attaches the adapter. Only the longer constructor sets the views, listener and dialog that these
 * UI callbacks read.
 */
package com.bitbucket.solratix.iptvsd.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bitbucket.solratix.iptvsd.adapter.ChannelListAdapter;
import com.bitbucket.solratix.iptvsd.data.ChannelItem;
import com.bitbucket.solratix.iptvsd.data.JSONParser;
import com.bitbucket.solratix.iptvsd.data.PlaylistParser;
import com.bitbucket.solratix.iptvsd.data.ProgrammItem;
import com.bitbucket.solratix.iptvsd.data.Response;
import com.bitbucket.solratix.iptvsd.interfaces.iOnTaskCompleted;
import com.bitbucket.solratix.iptvsd.interfaces.iStateProgressDialog;
import com.bitbucket.solratix.iptvsd.utils.TransparentProgressDialog;
import com.bitbucket.solratix.iptvsd.web.HttpServerIF;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseTask extends AsyncTask<String, String, PlaylistParser> {
	private static final String TAG = ParseTask.class.getSimpleName();
	/**
	 * Guide endpoint; each request appends the channel's programme id, then "&date=" and the date.
	 */
	private static final String programmUrl = "http://tv.provider.example/epg/android.json?id=";
	private static final String TAG_OBJECT = "tvguide";

	private Context mContext;
	private HttpServerIF svr;
	private iOnTaskCompleted listener;
	private PlaylistParser parser;
	private ChannelListAdapter adapter;
	private iStateProgressDialog dialogState;
	private ExpandableListView listView;
	/**
	 * nowMinutes is set once per parseProgrammList call and read by getCurrentList, so every
	 * channel is trimmed against the same moment.
	 */
	private int iRet, hour, minute, nowMinutes;
	private String currentDate;
	private ImageView imgLogo;
	private Calendar calendar;
	private TransparentProgressDialog pDialog;
	private Window window;

	public ParseTask(Window window, Context context,
			ExpandableListView expListView, String date,
			iOnTaskCompleted listener, ImageView adLogo,
			TransparentProgressDialog pDialog) {
		this.mContext = context;
		this.listView = expListView;
		this.listener = listener;
		this.currentDate = date;
		this.imgLogo = adLogo;
		this.pDialog = pDialog;
		this.window = window;
	}

	public ParseTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Runs on the UI thread with the text the parser passed to dialogState; it needs pDialog
		// from the longer constructor.
		pDialog.textInfo.setText(values[0]);
	}

	@Override
	protected PlaylistParser doInBackground(String... params) {
		svr = new HttpServerIF();

		// The parser calls this on the background thread; publishProgress hands the text to
		// onProgressUpdate on the UI thread.
		dialogState = new iStateProgressDialog() {

			@Override
			public void onStateProgressBarUpdate(String value) {
				publishProgress(value);
			}
		};

		parser = new PlaylistParser(mContext, dialogState, window);

		iRet = svr.requestText(params[0]);

		// On any status other than 200 the parser gets no text, but the guide pass below still
		// runs over whatever content list the parser returns.
		if (iRet == 200) {
			parser.parse(svr.getResText());
		}
		try {

			parseProgrammList(parser.getContentList());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return parser;
	}

	private void parseProgrammList(List<ChannelItem> contentList)
			throws IOException {
		// Guide files are cached in a tvg folder under the external cache directory.
		File tvgDir = new File(mContext.getExternalCacheDir() + "/tvg");
		if (!tvgDir.exists()) {
			tvgDir.mkdir();
		}
		JSONObject json;
		JSONParser jParser = new JSONParser();
		calendar = Calendar.getInstance();
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		// Current time in minutes since midnight, compared directly with getTimeMinutes(). For
		// example, 14:30 gives 870.
		nowMinutes = hour * 60 + minute;

		for (int l = 0; l < contentList.size(); l++) {
			// There is one cache file per programme id and date; an existing file is reused and no
			// request is made for it.
			File tvgFile = new File(tvgDir, contentList.get(l).getProgrammID()
					+ "-" + currentDate);

			ChannelItem tempItemChannel = contentList.get(l);

			String fullProgrammUrl = programmUrl
					+ tempItemChannel.getProgrammID() + "&date=" + currentDate;
			if (!tvgFile.exists()) {
				HttpServerIF programmFile = new HttpServerIF();
				int tvgRet = programmFile.requestText(fullProgrammUrl);

				// On failure nothing is written, so a later run requests this guide again.
				if (tvgRet == 200) {
					Log.d(TAG, "check mContext" + mContext);
					try {
						FileWriter out = new FileWriter(tvgFile);
						out.write(programmFile.getResText());
						out.close();
					} catch (IOException e) {
						Log.e("Exception",
								"File write failed: " + e.toString());
					}

					Log.d(TAG, "write tvg in cache file");
				} else {
					Log.e(TAG, "connection error!");
				}
			}
			// The guide is always read back from the file, even right after a download.
			json = jParser.getJSONFromFile(tvgFile);
			Response response = new Response();
			List<ProgrammItem> list = new ArrayList<ProgrammItem>();

			// When the file gives no JSON the list stays empty, and the channel receives an empty
			// list.
			if (json != null) {
				try {
					JSONObject tagTitle = json.getJSONObject(TAG_OBJECT);
					JSONArray jArr = tagTitle.names();

					// names() is null when the guide object has no keys; the channel then gets one
					// placeholder entry with empty strings, which getCurrentList keeps because it
					// always adds the last entry.
					if (jArr != null) {
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject c = tagTitle.getJSONObject(jArr.get(i)
									.toString());
							ProgrammItem item = response.getData(c);
							if (item != null) list.add(item);
						}
						list = getSortList(list);
						// Each entry ends where the next one starts; the last entry keeps whatever
						// end time Response gave it.
						for (int i = 0; i < list.size(); i++) {
							if ((i + 1) < list.size())
								list.get(i).setEndTime(
										list.get(i + 1).getTimeStr());
						}
					} else {
						ProgrammItem capProgrammItem = new ProgrammItem();

						capProgrammItem.setDescription("");
						capProgrammItem.setEndTime("");
						capProgrammItem.setName("");
						capProgrammItem.setTimeStr("");
						list.add(capProgrammItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The channel keeps the guide URL and only the current and later entries.
			tempItemChannel.setProgrammListStr(fullProgrammUrl);
			tempItemChannel.setListProgramm(getCurrentList(list));
		}
	}

	/**
	 * Insertion sort, ascending by getTimeMinutes(). Equal times keep their input order.
	 */
	private List<ProgrammItem> getSortList(List<ProgrammItem> list) {
		// Copying into an array leaves the caller's list untouched; a new list is returned.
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
	 * An entry is added one step late. Once entry i starts at or after nowMinutes, entry i-1 and
	 * every later entry are added; the last one, running now or later, closes the list. Example:
	 * starts 600, 840, 900 with nowMinutes 870 give [840, 900], and 600, 840 give [840].
	 */
	private List<ProgrammItem> getCurrentList(List<ProgrammItem> commonList) {

		List<ProgrammItem> cList = new ArrayList<ProgrammItem>();
		// Once set, validTvg stays true, so every entry after the first one starting at or after
		// nowMinutes is added.
		boolean validTvg = false;

		// keeps the programme running now and everything after it
		for (int i = 0; i < commonList.size(); i++) {
			if (i > 0) {
				if (commonList.get(i).getTimeMinutes() >= nowMinutes)
					validTvg = true;

				if (validTvg) {
					cList.add(commonList.get(i - 1));
				}
			}
			if (commonList.get(i).getTimeMinutes() >= nowMinutes) {
			}
		}
		// Appending the last entry here means any non-empty input gives a non-empty result; a
		// single entry at 600 with nowMinutes 870 gives [600].
		if (commonList.size() > 0) cList.add(commonList.get(commonList.size() - 1));
		return cList;
	}

	@Override
	protected void onPostExecute(PlaylistParser result) {
		super.onPostExecute(result);
		System.gc();
		imgLogo.setVisibility(View.VISIBLE);
		// Uses the parser field, which is the same object passed in as result.
		adapter = new ChannelListAdapter(mContext, parser.getCategoryList(),
				parser.getHashMapList());
		// The listener is told before the adapter is attached to the list.
		listener.onTaskCompleted();
		listView.setAdapter(adapter);
	}
}
