/*
 * Carries one user row of the online list as values fixed in the constructor and read back through
 * getters, with no setters. NearbyInfo extends it and passes the distance through the address
 * slot, so the same row layout serves both lists.
 */
package com.meltabex.bglast.bean;

/**
 * A row of the online users list. level is the membership (0, 1 diamond, 2 crown), loginstate is
 * 1 when the user is online.
 */
public class OnlineInfo {

    private String id;
    private String name;
    private String age;
    private String gender;
    /**
     * Holds the country for this class, but the distance text when the object is a NearbyInfo,
     * whose getDistance returns it.
     */
    private String address;
    private int level;
    private String iconUrl;
    private int loginstate;
    private String aboutmyself;

    public OnlineInfo(String id, String name, String age, String gender, String address, int level,
            String iconUrl, int loginstate, String aboutmyself) {
        this.id = id;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.address = address;
        this.level = level;
        this.iconUrl = iconUrl;
        this.loginstate = loginstate;
        this.aboutmyself = aboutmyself;
    }

    /**
     * Spelled getID, unlike getId of the other beans.
     */
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    /**
     * The country shown under the name.
     */
    public String getAddress() {
        return address;
    }

    public int getLevel() {
        return level;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getLoginstate() {
        return loginstate;
    }

    public String getAboutmyself() {
        return aboutmyself;
    }
}
