package com.meltabex.bglast.bean;

/**
 * A sticker pack of the face mall. The name is also the folder of its pictures, capacity is the
 * number of pictures and permission is "true" when the user owns the pack.
 */
public class FaceMall {

    private String id;
    private String name;
    private String des;
    private int price;
    private String permission;
    private int capacity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
