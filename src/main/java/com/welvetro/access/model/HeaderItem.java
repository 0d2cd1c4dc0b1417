/*
 * Holds one header entry: a numeric id and a string id, a display name, an int drawable, an image
 * URL, a margin and a font size kept as strings, and a selected flag. It is a plain mutable holder
 * with getters and setters, and it is the type passed to MenuListener.headerFocused.
 */
package com.welvetro.access.model;

public class HeaderItem {

    int id;
    /**
     * name has no initializer, so it stays null after the no-argument constructor, while the other
     * strings start empty. margin and fontSize are held as text.
     */
    String name, strId = "", imgUrl = "", margin = "", fontSize = "";
    int drawable;
    boolean isSelected = false;

    public HeaderItem() {
    }

    /**
     * This constructor sets only id, name, drawable and the selected flag, so strId, imgUrl,
     * margin and fontSize keep their empty-string defaults.
     */
    public HeaderItem(int id, String name, int drawable, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
        this.isSelected = isSelected;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "HeaderItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", strId='" + strId + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", margin='" + margin + '\'' +
                ", fontSize='" + fontSize + '\'' +
                ", drawable=" + drawable +
                ", isSelected=" + isSelected +
                '}';
    }
}
