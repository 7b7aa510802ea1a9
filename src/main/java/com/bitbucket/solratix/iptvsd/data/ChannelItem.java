/*
 * Holds one playlist channel: its title, ID, stream URL, group, logo address, decoded logo, short
 * logo name, time offset and programme data. PlaylistParser fills it from a parsed playlist, and
 * loadFavor rebuilds it from saved favorites. It has no logic of its own, and every field stays
 * null or zero until its setter runs.
 */
package com.bitbucket.solratix.iptvsd.data;

import android.graphics.Bitmap;

import java.util.List;

public class ChannelItem {
	private String title; /*имя канала*/
	private String programmID; /*ID канала*/
	private String url; /* ссылка на канал*/
	private String groupTitle;
	/**
	 * Full logo URL, which PlaylistParser builds from the header's logo base, a width-dependent
	 * size and the short logo name.
	 */
	private String img;
	/**
	 * Logo decoded from the cached PNG in the external cache images folder; it is null when that
	 * file is absent or its name resolves outside that folder.
	 */
	private Bitmap image;
	private String shortNameTvgLogo; /* короткое имя изображения*/
	/**
	 * Hour offset from the playlist header, stored as an int. Favorites writes it as text and
	 * reads it back with Integer.parseInt.
	 */
	private int timeLocale;
	private String programmUrl; /* ссылка на программу передач*/
	private List<ProgrammItem> listProgramm; /*список обьектов с программой*/
	private String programmListStr; /* ссылка на список программ*/
	
	public String getTitle() {
		return title;
	}
	public String getProgrammID() {
		return programmID;
	}
	public String getImg() {
		return img;
	}
	public String getUrl() {
		return url;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Sets the channel ID. Favorites compares it as a string and parses it as an integer.
	 */
	public void setProgrammID(String programmID) {
		this.programmID = programmID;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public String getGroupTitle() {
		return groupTitle;
	}
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}
	public int getTimeLocale() {
		return timeLocale;
	}
	public void setTimeLocale(int timeLocale) {
		this.timeLocale = timeLocale;
	}
	public void setShortTvgLogo(String string) {
		this.shortNameTvgLogo = string;
	}
	public String getShortTvgLogo() {
		return shortNameTvgLogo;
	}
	public String getProgrammUrl() {
		return programmUrl;
	}
	public void setProgrammUrl(String programmUrl) {
		this.programmUrl = programmUrl;
	}
	/**
	 * Returns the stored list itself, so a favorite built by loadFavor shares one list with the
	 * matching parsed channel.
	 */
	public List<ProgrammItem> getListProgramm() {
		return listProgramm;
	}
	public void setProgrammListStr(String pathToProgrammList) {
		this.programmListStr = pathToProgrammList;
	}
	public String getProgrammListStr() {
		return programmListStr;
	}
	public void setListProgramm(List<ProgrammItem> listProgramm) {
		this.listProgramm = listProgramm;
	}
}
