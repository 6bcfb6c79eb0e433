/*
 * Plain holder for a position, an integer type and an activity string, which starts as the empty
 * string rather than null.
 */
package com.meltabex.bglast.bean;

public class ADInfo {
	int position;
	int type;
	String Activity="";

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getActivity() {
		return Activity;
	}

	public void setActivity(String activity) {
		Activity = activity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
