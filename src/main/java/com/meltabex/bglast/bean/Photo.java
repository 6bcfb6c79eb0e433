package com.meltabex.bglast.bean;

/**
 * One photo of an album. The photo id "20141314" marks the "add photo" cell of the owner's grid.
 */
public class Photo {

    private String photoId;
    private String description;
    private String url;
    private String ablumindex;

    public Photo(String photoId, String description, String url, String ablumindex) {
        this.photoId = photoId;
        this.description = description;
        this.url = url;
        this.ablumindex = ablumindex;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getUrl() {
        return url;
    }
}
