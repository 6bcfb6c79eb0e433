/*
 * Summarises one conversation for a message list: the other user's id, name, gender and icon, the
 * latest message and its time, and flags for unread messages and online status. All eight values
 * are Strings, set together by the constructor and kept exactly as given. The flags therefore
 * carry whatever text the caller supplies, and callers must compare them as strings.
 */
package com.meltabex.bglast.bean;

public class LeastMsg {

	private String id; //用户ID
	private String name; //用户名字
	private String gender; //性别
	private String leastmsg; //最近的消息
	private String timestamp; //最近消息的时间
	private String urlIcon; //用户头像
	private String isNew;//是否有新的未读消息
	private String isOnline;//是否在线

	/**
	 * Every field is set here, and each also has a setter, so any value can later be replaced on
	 * its own.
	 */
	public LeastMsg(String id, String name, String gender, String leastmsg,
					String timestamp, String urlIcon, String isNew,
					String isOnline) {
		this.id = id;
		this.name = name;
		this.gender = gender;
		this.leastmsg = leastmsg;
		this.timestamp = timestamp;
		this.urlIcon = urlIcon;
		this.isNew = isNew;
		this.isOnline = isOnline;
	}

	public String getIsNew() {
		return isNew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLeastmsg() {
		return leastmsg;
	}

	public void setLeastmsg(String leastmsg) {
		this.leastmsg = leastmsg;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUrlIcon() {
		return urlIcon;
	}

	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
