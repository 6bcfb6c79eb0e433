package com.meltabex.bglast.bean;

import java.util.List;

/**
 * A note of the feed. type "1" is a text post, "2" an icon change, anything else a photo post.
 * photos holds picture URLs, total is the number of comments and praisetotal the number of
 * praises, both as text. trans holds the translation of the content once it is asked for.
 */
public class Note {

    private String id;
    private String type;
    private String content;
    private List<String> photos;
    private String time;
    private Encounter user;
    private String trans;
    private String praisetotal;
    private List<PraisesBean> praises;
    private String total;
    private List<CommentBean> comments;

    public Note(String id, String type, String content, List<String> photos, String time, Encounter user,
            String trans, String praisetotal, List<PraisesBean> praises, String total,
            List<CommentBean> comments) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.photos = photos;
        this.time = time;
        this.user = user;
        this.trans = trans;
        this.praisetotal = praisetotal;
        this.praises = praises;
        this.total = total;
        this.comments = comments;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getTime() {
        return time;
    }

    public Encounter getUser() {
        return user;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getPraisetotal() {
        return praisetotal;
    }

    public void setPraisetotal(String praisetotal) {
        this.praisetotal = praisetotal;
    }

    public List<PraisesBean> getPraises() {
        return praises;
    }

    public String getTotal() {
        return total;
    }

    public List<CommentBean> getComments() {
        return comments;
    }
}
