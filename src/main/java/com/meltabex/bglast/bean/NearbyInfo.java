package com.meltabex.bglast.bean;

/**
 * A row of the nearby users list: an online-list row whose place is the distance (e.g. "3.2km")
 * instead of the country.
 */
public class NearbyInfo extends OnlineInfo {

    public NearbyInfo(String id, String name, String age, String gender, String distance, int level,
            String iconUrl, int loginstate, String aboutmyself) {
        super(id, name, age, gender, distance, level, iconUrl, loginstate, aboutmyself);
    }

    public String getDistance() {
        return getAddress();
    }
}
