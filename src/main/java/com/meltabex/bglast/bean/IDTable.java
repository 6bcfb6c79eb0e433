package com.meltabex.bglast.bean;

/**
 * A row of the registry in SysDao: the table names that hold one user's chat data.
 */
public class IDTable {

    private String id;
    private String tab_name;
    private String msg_name;

    public IDTable(String id, String tab_name, String msg_name) {
        this.id = id;
        this.tab_name = tab_name;
        this.msg_name = msg_name;
    }

    public String getId() {
        return id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public String getMsg_name() {
        return msg_name;
    }
}
