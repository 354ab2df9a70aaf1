/*
 * Groups one cloud source's type, name, cid, user and password with a date, the AlarmVideo clips
 * for that day, a more-clips flag and a watch flag. Both constructors leave the list null and both
 * booleans false until the setters fill them in. The class is Serializable, and so is AlarmVideo,
 * the list's element type.
 */
package com.torralia.viewer.cloud.bean;

import java.io.Serializable;
import java.util.List;

public class CloudAvsVideoBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int avstype;
	private String avsname;
	private String avsUser;
	private String avsPassword;
	private String avscid;
	private String videoDate;
	/**
	 * This flag is separate from each AlarmVideo's own flag; nothing in this class derives one
	 * from the other.
	 */
	private boolean isEnableWatch;

	/**
	 * Stored by reference: the getter returns the same list the setter received, so a change made
	 * through either side shows in both.
	 */
	private List<AlarmVideo> videolistOfDay;

	private boolean moreVideo;
	
	/**
	 * Leaves every field at its default value: 0, null or false.
	 */
	public CloudAvsVideoBean() {
		super();
	}

	/**
	 * Sets only type, name and cid; user, password, date and the list stay null.
	 */
	public CloudAvsVideoBean(int avstype, String avsname, String avscid) {
		super();
		this.avstype = avstype;
		this.avsname = avsname;
		this.avscid = avscid;
	}

	public int getAvstype() {
		return avstype;
	}

	public void setAvstype(int avstype) {
		this.avstype = avstype;
	}

	public String getAvsname() {
		return avsname;
	}

	public void setAvsname(String avsname) {
		this.avsname = avsname;
	}

	public String getAvscid() {
		return avscid;
	}

	public void setAvscid(String avscid) {
		this.avscid = avscid;
	}

	public String getAvsUser() {
		return avsUser;
	}

	public void setAvsUser(String avsUser) {
		this.avsUser = avsUser;
	}

	public String getAvsPassword() {
		return avsPassword;
	}

	public void setAvsPassword(String avsPassword) {
		this.avsPassword = avsPassword;
	}

	public String getVideoDate() {
		return videoDate;
	}

	public void setVideoDate(String videoDate) {
		this.videoDate = videoDate;
	}

	public List<AlarmVideo> getVideolistOfDay() {
		return videolistOfDay;
	}

	public void setVideolistOfDay(List<AlarmVideo> videolistOfDay) {
		this.videolistOfDay = videolistOfDay;
	}

	public boolean isMoreVideo() {
		return moreVideo;
	}

	public void setMoreVideo(boolean moreVideo) {
		this.moreVideo = moreVideo;
	}

    public boolean isEnableWatch() {
        return isEnableWatch;
    }

    public void setEnableWatch(boolean enableWatch) {
        isEnableWatch = enableWatch;
    }

    /**
     * Prints the list's size instead of its contents and leaves out isEnableWatch. For example, a
     * list of 3 clips shows as videolistOfDay=3, and a null list shows as null.
     */
    @Override
	public String toString() {
		return "CloudAvsVideoBean{" +
				"avstype=" + avstype +
				", avsname='" + avsname + '\'' +
				", avsUser='" + avsUser + '\'' +
				", avsPassword='" + avsPassword + '\'' +
				", avscid='" + avscid + '\'' +
				", videoDate='" + videoDate + '\'' +
				", videolistOfDay=" + (videolistOfDay == null ? "null" : String.valueOf(videolistOfDay.size())) +
				", moreVideo=" + moreVideo +
				'}';
	}
}
