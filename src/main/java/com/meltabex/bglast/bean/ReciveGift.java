/*
 * Records one received gift with values set once in the constructor. There are no setters, so a
 * changed gift needs a new object; the getters expose the picture and the sender's id and name.
 */
package com.meltabex.bglast.bean;

/**
 * A received gift: its picture and who sent it.
 */
public class ReciveGift {

    private String giftId;
    private String url;
    private String sendID;
    private String sendName;

    public ReciveGift(String giftId, String url, String sendID, String sendName) {
        this.giftId = giftId;
        this.url = url;
        this.sendID = sendID;
        this.sendName = sendName;
    }

    public String getUrl() {
        return url;
    }

    public String getSendID() {
        return sendID;
    }

    public String getSendName() {
        return sendName;
    }
}
