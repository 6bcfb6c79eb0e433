/*
 * Holds one praiser's name, id and icon, fixed by the constructor and only read afterwards; it is
 * the element type of Note's praises list.
 */
package com.meltabex.bglast.bean;

/**
 * A praise ("like") of a note: who gave it.
 */
public class PraisesBean {

    private String name;
    private String id;
    private String icon;

    public PraisesBean(String name, String id, String icon) {
        this.name = name;
        this.id = id;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
