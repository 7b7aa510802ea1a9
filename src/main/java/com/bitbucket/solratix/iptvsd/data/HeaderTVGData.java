/*
 * Holds references to the views of one header row: five TextViews and three ImageViews covering
 * start and end times, channel and programme names, tild, an arrow, a favorites icon and a channel
 * logo. A caller can look these views up once and reuse them. It only stores references; nothing
 * here inflates, fills or changes a view.
 */
package com.bitbucket.solratix.iptvsd.data;

import android.widget.ImageView;
import android.widget.TextView;

public class HeaderTVGData {
	/**
	 * Each reference is null until its setter runs, and each getter returns the view exactly as it
	 * was set.
	 */
	private TextView startTimeHeader;
	private TextView endTimeHeader;
	private TextView nameChannelHeader;
	private TextView nameTVGHeader;
	private TextView tild;
	private ImageView headerArrow;
	private ImageView favHeader;
	private ImageView logoChannel;
	
	public TextView getStartTimeHeader() {
		return startTimeHeader;
	}
	public void setStartTimeHeader(TextView startTimeHeader) {
		this.startTimeHeader = startTimeHeader;
	}
	public TextView getEndTimeHeader() {
		return endTimeHeader;
	}
	public void setEndTimeHeader(TextView endTimeHeader) {
		this.endTimeHeader = endTimeHeader;
	}
	public TextView getNameChannelHeader() {
		return nameChannelHeader;
	}
	public void setNameChannelHeader(TextView nameChannelHeader) {
		this.nameChannelHeader = nameChannelHeader;
	}
	public TextView getNameTVGHeader() {
		return nameTVGHeader;
	}
	public void setNameTVGHeader(TextView nameTVGHeader) {
		this.nameTVGHeader = nameTVGHeader;
	}
	public ImageView getLogoChannel() {
		return logoChannel;
	}
	public void setLogoChannel(ImageView logoChannel) {
		this.logoChannel = logoChannel;
	}
	public ImageView getHeaderArrow() {
		return headerArrow;
	}
	public void setHeaderArrow(ImageView headerArrow) {
		this.headerArrow = headerArrow;
	}
	public ImageView getFavHeader() {
		return favHeader;
	}
	public void setFavHeader(ImageView favHeader) {
		this.favHeader = favHeader;
	}
	public TextView getTild() {
		return tild;
	}
	public void setTild(TextView tild) {
		this.tild = tild;
	}
}
