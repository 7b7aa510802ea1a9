package com.bitbucket.solratix.iptvsd.async;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bitbucket.solratix.iptvsd.data.AdInterlayer;
import com.bitbucket.solratix.iptvsd.data.AdItem;
import com.bitbucket.solratix.iptvsd.data.JSONParser;

import org.json.JSONArray;

/**
 * Loads one ad entry off the UI thread, then binds its image and click target to the given
 * ImageView.
 */
public class AdTask extends AsyncTask<String, Void, AdItem> {

	private static final String LOGTAG = AdTask.class.getSimpleName();

	private Context mContext;
	private AdItem item;
	private ImageView adLogo;

	public AdTask(Context context, ImageView imageLogo) {
		this.mContext = context;
		this.adLogo = imageLogo;
	}

	@Override
	protected AdItem doInBackground(String... jsonUrl) {
		JSONParser jParser = new JSONParser();
		JSONArray json = jParser.getJSONArrayFromUrl(jsonUrl[0]);
		AdInterlayer interLayer = new AdInterlayer();

		try {
			// Only index 1 of the fetched array is read. If the list is missing or short, or the
			// entry can't be read, the method returns item unchanged, which is null on a fresh
			// task.
			item = interLayer.getData(json.getJSONObject(1));
			Log.d(LOGTAG, "AdItem item : " + item.getId() + " "
					+ item.getName() + " " + item.getUrlImage() + " "
					+ item.getLink());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	protected void onPostExecute(AdItem result) {
		super.onPostExecute(result);
		// Without an ad the banner stays empty and has no link.
		if (result == null) return;
		adLogo.setImageBitmap(result.getImage());
		final String link = result.getLink();
		adLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(LOGTAG, " link = " + link);
				// A link equal to the text "null" means there is no target, so the click does
				// nothing.
				if (!link.equals("null")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(link));
					mContext.startActivity(browserIntent);
				}
			}
		});
	}
}
