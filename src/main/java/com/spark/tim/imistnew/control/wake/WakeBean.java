/*
 * Holds one alarm's stored fields plus the SlideView it is shown in, with plain getters and
 * setters. getTime formats hour and minute for display.
 */
package com.spark.tim.imistnew.control.wake;

import com.spark.tim.library.SlideView;

import java.text.DecimalFormat;

public class WakeBean {

	/**
	 * Used by MyOnCheckedChanged as the key in its "id=?" update clause.
	 */
	private int id;
	private String userId;
	private int hour;
	private int minute;
	private boolean isStateOn;
	private int repeatData;
	private String label;
	private String sound;
	private boolean isCycle;
	private boolean isPre5Min;
	private boolean isBuzzer;
	private int durationTime;

	/**
	 * Not one of the values MyOnCheckedChanged writes back; the same holds for id, userId and
	 * durationTime.
	 */
	private SlideView slideView;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public boolean isStateOn() {
		return isStateOn;
	}

	public void setStateOn(boolean isStateOn) {
		this.isStateOn = isStateOn;
	}

	public int getRepeatData() {
		return repeatData;
	}

	public void setRepeatData(int repeatData) {
		this.repeatData = repeatData;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isPre5Min() {
		return isPre5Min;
	}

	public void setPre5Min(boolean isPre5Min) {
		this.isPre5Min = isPre5Min;
	}

	public boolean isBuzzer() {
		return isBuzzer;
	}

	public void setBuzzer(boolean isBuzzer) {
		this.isBuzzer = isBuzzer;
	}

	public int getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(int durationTime) {
		this.durationTime = durationTime;
	}

	/**
	 * Pads each part to at least two digits: hour 7 and minute 5 give "07:05", and hour 13 and
	 * minute 30 give "13:30". A value above 99 prints all its digits. A new DecimalFormat is built
	 * on each call, so no formatter instance is shared.
	 */
	public String getTime() {
		DecimalFormat df = new DecimalFormat("00");
		return df.format(hour) + ":" + df.format(minute);
	}

	@Override
	public String toString() {
		return "WakeBean{" +
				"id=" + id +
				", userId='" + userId + '\'' +
				", hour=" + hour +
				", minute=" + minute +
				", isStateOn=" + isStateOn +
				", repeatData=" + repeatData +
				", Label='" + label + '\'' +
				", sound='" + sound + '\'' +
				", isCycle=" + isCycle +
				", isPre5Min=" + isPre5Min +
				", isBuzzer=" + isBuzzer +
				", durationTime=" + durationTime +
				", slideView=" + slideView +
				'}';
	}
}
