/*
 * Holds one chat bubble: its time, text, translation, image flag and url, and an int telling
 * whether it was sent or received. The first constructor leaves msgID null; the second also sets
 * it.
 */
package com.meltabex.bglast.bean;

public class Msg {
	private String time; //消息的时间
	private String msgID;//消息ID
	private int form; //消息形式 发送者/接收者
	private String context; //聊天消息文字
	private String isImage; // 是否是图片
	private String url; //图片的下载地址
	private String trans; // 消息的翻译

	public Msg(String time, int form, String context, String trans, String isImage, String url) {
		super();
		this.time = time;
		this.form = form;
		this.context = context;
		this.trans = trans;
		this.isImage = isImage;
		this.url = url;
	}

	/**
	 * msgID comes first and time second; both are Strings, so swapping them compiles and goes
	 * unnoticed.
	 */
	public Msg(String msgID, String time, int form, String context, String trans, String isImage, String url) {
		super();
		this.time = time;
		this.msgID = msgID;
		this.form = form;
		this.context = context;
		this.trans = trans;
		this.isImage = isImage;
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The int form keeps the sender or receiver value as given, with no check on its range.
	 */
	public int getForm() {
		return form;
	}

	public void setForm(int form) {
		this.form = form;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}

	public String getIsImage() {
		return isImage;
	}

	public void setIsImage(String isImage) {
		this.isImage = isImage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
