package com.meltabex.bglast.util;

/**
 * One emoji of a face panel: the drawable that shows it and the code that stands for it in text,
 * such as "[smile]". Empty cells and the delete key have no code.
 */
public class ChatEmoji {
    private int id;
    private String character;
    private String faceName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }
}
