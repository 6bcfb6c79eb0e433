package com.meltabex.bglast.bean;

import android.graphics.Bitmap;

/**
 * A contact of the phone book, offered for an SMS invitation. contactPhoto is null when the
 * contact has no picture.
 */
public class ContactsInfo {

    private String name;
    private String number;
    private Bitmap contactPhoto;

    public ContactsInfo(String name, String number, Bitmap contactPhoto) {
        this.name = name;
        this.number = number;
        this.contactPhoto = contactPhoto;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Bitmap getContactPhoto() {
        return contactPhoto;
    }
}
