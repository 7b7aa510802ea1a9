package com.bitbucket.solratix.iptvsd.data;

import android.util.Log;

import com.bitbucket.solratix.iptvsd.web.HttpServerIF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON from the provider or from a cached file. Each method returns null when the source
 * can't be read or parsed.
 */
public class JSONParser {
	private static final String LOGTAG = JSONParser.class.getSimpleName();

	public JSONArray getJSONArrayFromUrl(String url) {
		String text = getText(url);
		try {
			return text != null ? new JSONArray(text) : null;
		} catch (JSONException e) {
			Log.e(LOGTAG, url + ": " + e.toString());
			return null;
		}
	}

	public JSONObject getJSONFromUrl(String url) {
		return toObject(getText(url), url);
	}

	public JSONObject getJSONFromFile(File file) {
		String text = null;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(LOGTAG, file + ": " + e.toString());
		}
		return toObject(text, file.toString());
	}

	private String getText(String url) {
		HttpServerIF svr = new HttpServerIF();
		return svr.requestText(url) == 200 ? svr.getResText() : null;
	}

	private JSONObject toObject(String text, String source) {
		try {
			return text != null ? new JSONObject(text) : null;
		} catch (JSONException e) {
			Log.e(LOGTAG, source + ": " + e.toString());
			return null;
		}
	}
}
