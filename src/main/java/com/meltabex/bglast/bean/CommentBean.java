/*
 * Carries one comment as twelve strings: the comment's own id, text, time and translation, plus an
 * internal id, registration id, name and icon for each of the two people involved. Every getter
 * and setter stores or returns its value unchanged, with no null checks, trimming or conversion,
 * so the time and ids stay in whatever text form the caller supplied.
 */
package com.meltabex.bglast.bean;

public class CommentBean {

	private String id; //评论ID
	private String words; //评论内容
	private String posterId; //评论者内部ID
	private String posterSimpleId; //评论者注册ID
	private String posterName; //评论者名字
	private String posterIcon; //评论者头像
	private String replyId; //被评论者内部ID
	private String replySimpleId; //被评论者注册ID
	private String replyName; //被评论者名字
	private String replyIcon; //被评论者头像
	private String time; //评论时间
	private String trans; //评论翻译

	/**
	 * Arguments follow field order, with the poster's four values before the reply side's four.
	 * Because every parameter is a String, swapping the two groups compiles without error and
	 * silently exchanges the two people.
	 */
	public CommentBean(String id,String words,String posterId,String posterSimpleId,String posterName,String posterIcon,
					   String replyId,String replySimpleId,String replyName,String replyIcon,String time,String trans) {
		this.id = id;
		this.words = words;
		this.posterId = posterId;
		this.posterSimpleId = posterSimpleId;
		this.posterName = posterName;
		this.posterIcon = posterIcon;
		this.replyId = replyId;
		this.replySimpleId = replySimpleId;
		this.replyName = replyName;
		this.replyIcon = replyIcon;
		this.time = time;
		this.trans = trans;
	}

	/**
	 * The id here is the comment's own id, separate from both the poster's and the reply side's
	 * ids.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getPosterId() {
		return posterId;
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	public String getPosterSimpleId() {
		return posterSimpleId;
	}

	public void setPosterSimpleId(String posterSimpleId) {
		this.posterSimpleId = posterSimpleId;
	}

	public String getPosterName() {
		return posterName;
	}

	public void setPosterName(String posterName) {
		this.posterName = posterName;
	}

	public String getPosterIcon() {
		return posterIcon;
	}

	public void setPosterIcon(String posterIcon) {
		this.posterIcon = posterIcon;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getReplySimpleId() {
		return replySimpleId;
	}

	public void setReplySimpleId(String replySimpleId) {
		this.replySimpleId = replySimpleId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getReplyIcon() {
		return replyIcon;
	}

	public void setReplyIcon(String replyIcon) {
		this.replyIcon = replyIcon;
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
}
