package com.meltabex.bglast.bean;

/**
 * A friend; active is true while the friend is online (ListUtil.rankFriends puts those first).
 */
public class Friend {

    private boolean active;

    public Friend(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }
}
