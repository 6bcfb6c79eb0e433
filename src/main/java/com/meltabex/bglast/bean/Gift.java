package com.meltabex.bglast.bean;

/**
 * A virtual gift: its price in gold as text and its picture. word is the name of the animation of
 * an advanced gift, null for common gifts.
 */
public class Gift {

    private String id;
    private String money;
    private String url;
    private String word;

    public Gift(String id, String money, String url) {
        this.id = id;
        this.money = money;
        this.url = url;
    }

    public Gift(String id, String money, String url, String word) {
        this(id, money, url);
        this.word = word;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getUrl() {
        return url;
    }

    public String getWord() {
        return word;
    }
}
