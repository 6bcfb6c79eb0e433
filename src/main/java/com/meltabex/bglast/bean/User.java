package com.meltabex.bglast.bean;

/**
 * A contact of the chat list, as stored by UserDao. online is "1" or "0", gender "1" for a man,
 * updateTime the time of the last message in milliseconds, msgCount the unread messages from
 * this contact. Values the sender of a message did not give stay null.
 */
public class User {

    private String id;
    private String name;
    private String gender;
    private String icon;
    private String online;
    private String lastContent;
    private String updateTime;
    private int msgCount;

    public User(String id, String name, String gender, String icon, String online, String lastContent,
            String updateTime) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.icon = icon;
        this.online = online;
        this.lastContent = lastContent;
        this.updateTime = updateTime;
    }

    public User(String id, String name, String gender, String icon, String online, String lastContent,
            String updateTime, int msgCount) {
        this(id, name, gender, icon, online, lastContent, updateTime);
        this.msgCount = msgCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getIcon() {
        return icon;
    }

    public String getOnline() {
        return online;
    }

    public String getLastContent() {
        return lastContent;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
