/*
 * Turns one JSON programme entry into a ProgrammItem. getData reads the "name", "description" and
 * "time" strings into fields, cuts the time down to hours and minutes, then copies them into a new
 * item. The fields stay on the instance between calls.
 */
package com.bitbucket.solratix.iptvsd.data;

import org.json.JSONObject;

public class Response {
	
	public static final String LOGTAG = "Response";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String TIME = "time";

	private String desc;
	private String titleName;
	private String time;
	private String hTime;
	private ProgrammItem data;
	private int id;
	
	private void fillingData(JSONObject c){
		titleName = getStringParse(c, NAME);
		desc = getStringParse(c, DESCRIPTION);
		time = getStringParse(c, TIME);
		hTime = getHourFormatTime(time);
	}
	
	/**
	 * Builds a ProgrammItem from one JSON entry, and a missing name or description becomes null.
	 * A missing or malformed time gives null instead of an item.
	 */
	public ProgrammItem getData(JSONObject c){
		 data = new ProgrammItem();
		 try {        
		    	fillingData(c);
		    	setPartitionData();      
			} catch (Exception ex) {
				ex.printStackTrace();
				data = null;
			}
		 return data;
	}
	
	private void setPartitionData() {
		data.setName(titleName);
		data.setDescription(desc);
		data.setTimeStr(hTime);
	}
	
	private String getStringParse(JSONObject jo, String s){
		String s1 = null;
		try{	
		s1 = jo.getString(s);
		}catch(Exception e){}
		return s1;
	}
	/**
	 * Takes the second space-separated token of the time and drops its last three characters, so a
	 * token "14:05:00" becomes "14:05". A time without a space throws, which getData turns into
	 * null.
	 */
	private String getHourFormatTime(String cTime) {
		String[] hourTime = cTime.split(" ");
		String result = hourTime[1].substring(0, hourTime[1].length() - 3);
		return result;
	}

}
