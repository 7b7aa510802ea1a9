/*
 * Turns one JSON object into an AdItem. getData reads the id, image, link and name keys into
 * fields, then copies them onto a fresh AdItem. It also requests the image URL over HTTP and
 * attaches the returned Bitmap only when the request answers 200. A missing or unconvertible key
 * leaves that value null instead of failing.
 */
package com.bitbucket.solratix.iptvsd.data;

import com.bitbucket.solratix.iptvsd.web.HttpServerIF;

import org.json.JSONObject;

public class AdInterlayer {
	private static final String ID = "id";
	private static final String IMAGE = "image";
	private static final String LINK = "link";
	private static final String NAME = "name";

	private Integer id;
	private String imageUrl;
	private String link;
	private String name;
	private AdItem data;

	public AdItem getData(JSONObject c) {
		data = new AdItem();
		fillingData(c);
		try  {
			setPartitionData();
			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only when copying or image loading throws; the caller then gets null rather than
		// a half-filled item.
		return null;
	}

	private void loadBitmapImage() {
		HttpServerIF imgLoader = new HttpServerIF();
		if (imgLoader.requestImage(imageUrl) == 200) {
			data.setImage(imgLoader.getResBitmap());
		}
	}

	private void setPartitionData() {	
		data.setId(id);
		data.setUrlImage(imageUrl);
		loadBitmapImage();
		data.setLink(link);
		data.setName(name);
	}
	
	private void fillingData(JSONObject c) {		
		id = getIntParse(c, ID);
		imageUrl = getStringParse(c, IMAGE);
		link = getStringParse(c, LINK);
		name = getStringParse(c, NAME);
	}

	private String getStringParse(JSONObject jo, String s) {
		String str = null;
	    try {
	    	str = jo.getString(s);
	    } catch (Exception e) {}
	    return str;
    }

	private Integer getIntParse(JSONObject jo, String s) {
		Integer str = null;
	    try {
	    	str = jo.getInt(s);
	    } catch (Exception e) {}
	    return str;
    }
}
