package com.meltabex.bglast.bean;

import java.io.Serializable;

/**
 * A user as shown on encounter cards, like/visitor/favourite lists, the wall and as the author of
 * notes. Every value is a String as the server sent it: active is "1"/"0" or "true"/"false"
 * depending on the list, time is in milliseconds. Passed between screens as a Serializable extra.
 */
public class Encounter implements Serializable {

    private String id;
    private String name;
    private String gender;
    private String iconUrl;
    private String age;
    private String country;
    private String city;
    private String membership;
    private String active;
    private String aboutmyself;
    private String bindId;
    private String time;

    /**
     * Wall and search results.
     */
    public Encounter(String id, String name, String gender, String iconUrl, String age, String country) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.iconUrl = iconUrl;
        this.age = age;
        this.country = country;
    }

    public Encounter(String id, String name, String gender, String iconUrl, String age, String country,
            String city) {
        this(id, name, gender, iconUrl, age, country);
        this.city = city;
    }

    /**
     * Author of a note. Note the order: the online flag comes before the gender.
     */
    public Encounter(String id, String name, String active, String gender, String iconUrl, String age,
            String country, String city) {
        this(id, name, gender, iconUrl, age, country, city);
        this.active = active;
    }

    /**
     * Rows of the like, visitor and favourite lists, which carry the relation id and its time.
     */
    public Encounter(String id, String name, String iconUrl, String gender, String age, String active,
            String aboutmyself, String bindId, String time) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.gender = gender;
        this.age = age;
        this.active = active;
        this.aboutmyself = aboutmyself;
        this.bindId = bindId;
        this.time = time;
    }

    /**
     * Encounter cards.
     */
    public Encounter(String id, String name, String iconUrl, String gender, String age, String membership,
            String country, String city, String active, String aboutmyself) {
        this(id, name, gender, iconUrl, age, country, city);
        this.membership = membership;
        this.active = active;
        this.aboutmyself = aboutmyself;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAge() {
        return age;
    }

    public String getCountry() {
        return country;
    }

    public String getActive() {
        return active;
    }

    public String getAboutmyself() {
        return aboutmyself;
    }

    public String getBindId() {
        return bindId;
    }

    public String getTime() {
        return time;
    }
}
