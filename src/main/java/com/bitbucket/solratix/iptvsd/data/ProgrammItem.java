package com.bitbucket.solratix.iptvsd.data;

/**
 * Items sort by start minute; equal minutes compare as 0.
 */
public class ProgrammItem implements Comparable {

	private String name;
	private String description;
	private String timeStr;
	private String endTime;
	private int minutes;
	
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public String getTimeStr() {
		return timeStr;
	}

	public void setName(String name) {
		this.name = name;

	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	
	/**
	 * Turns "HH:MM" into minutes after midnight and caches the result for compareTo; "14:05" gives
	 * 845. An empty string returns 0 and leaves the cache unchanged.
	 */
	public int getTimeMinutes(){
		int result = 0;
		if(!"".equals(timeStr)){
		String tempArr[] = timeStr.split(":");
		int hour = Integer.parseInt(tempArr[0]);
		int minute = Integer.parseInt(tempArr[1]);
		minutes = hour * 60 + minute;
		result = minutes;
		}    
		return result;
	}
	
	/**
	 * Uses the cached minutes, so call getTimeMinutes on every item before sorting, or all items
	 * compare equal.
	 */
	@Override
	public int compareTo(Object another) {
		int res = 0;
		ProgrammItem compared = (ProgrammItem) another;
		if(compared.minutes < minutes)
			res = 1;
		if(compared.minutes > minutes)
			res = -1;
		return res;	
	}
}
