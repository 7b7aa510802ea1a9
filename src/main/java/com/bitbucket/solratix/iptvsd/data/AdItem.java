package com.bitbucket.solratix.iptvsd.data;

import android.graphics.Bitmap;

/**
 * One ad entry: AdInterlayer fills it, AdTask shows its image and opens its link.
 */
public class AdItem {
	private int id;
	private String name;
	private String urlImage;
	private String link;
	private Bitmap image;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrlImage() {
		return urlImage;
	}
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
}
