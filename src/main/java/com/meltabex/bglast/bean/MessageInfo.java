/*
 * Holds one chat message, either text with an optional translation or an image given by its
 * download url, together with its ids, time and unread flag. Both constructors and setIsNew turn a
 * null unread flag into "0", so getIsNew never returns null. Every other field is stored
 * unchanged.
 */
package com.meltabex.bglast.bean;

public class MessageInfo {
	//标记ID，只有带markId的构造方法会设置
	private String markId;
	private String msgId; //消息ID
	private String fid;   //发送者/接受者ID
	private String sendId; //发送方标识
	private String content;//消息内容
	private String trans; //消息内容的翻译
	private String time; //收到信息的时间
	private String isNew; //是否未读，为空时按"0"处理

	private String isImage; // 是否是图片
	private String url; //消息内容是图片的下载地址

	/**
	 * 带标记ID的消息
	 */
	public MessageInfo(String markId, String msgId, String fid, String sendId,
                       String content, String trans, String isNew, String time, String isImage,
                       String url) {
		this.markId = markId;
		this.msgId = msgId;
		this.fid = fid;
		this.sendId = sendId;
		this.content = content;
		this.trans = trans;
		// Null becomes "0"; any non-null value, for example "1", is kept as given.
		this.isNew = isNew==null?"0":isNew;
		this.time = time;
		this.isImage = isImage;
		this.url = url;
	}

	/**
	 * 不带标记ID的消息
	 */
	public MessageInfo(String msgId, String fid, String sendId, String content,
			String trans, String isNew, String time, String isImage, String url) {
		this.msgId = msgId;
		this.fid = fid;
		this.sendId = sendId;
		this.content = content;
		this.trans = trans;
		this.isNew = isNew==null?"0":isNew;
		this.time = time;
		this.isImage = isImage;
		this.url = url;
	}

	public String getMarkId() {
		return markId;
	}

	public void setMarkId(String markId) {
		this.markId = markId;
	}

	public String getIsImage() {
		return isImage;
	}

	public void setIsImage(String isImage) {
		this.isImage = isImage;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsNew() {
		return isNew;
	}

	/**
	 * Applies the same null-to-"0" rule as the constructors, so the flag stays non-null after any
	 * update.
	 */
	public void setIsNew(String isNew) {
		this.isNew = isNew==null?"0":isNew;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
