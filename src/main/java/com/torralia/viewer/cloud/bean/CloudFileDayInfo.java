/*
 * Per-day file counts for one cid: an int array of counts, a day count and a start day string.
 * They can be set together by the four-argument constructor or one at a time by the setters.
 */
package com.torralia.viewer.cloud.bean;

public class CloudFileDayInfo {
	
	private String cid;
	/**
	 * The array is stored and returned as the same reference, not copied. Nothing here ties its
	 * length to dayCount.
	 */
	private int[] countPerDay;
	private int dayCount;
	private String startDay;
	
	public CloudFileDayInfo() {
		super();
	}



	public CloudFileDayInfo(String cid, int[] countPerDay, int dayCount, String startDay) {
		super();
		this.cid = cid;
		this.countPerDay = countPerDay;
		this.dayCount = dayCount;
		this.startDay = startDay;
	}



	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public int[] getCountPerDay() {
		return countPerDay;
	}
	public void setCountPerDay(int[] countPerDay) {
		this.countPerDay = countPerDay;
	}
	public int getDayCount() {
		return dayCount;
	}
	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}
	public String getStartDay() {
		return startDay;
	}
	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}
	
	
	
	

}
