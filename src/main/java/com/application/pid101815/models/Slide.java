package com.application.pid101815.models;

/**
 * A home page slide of SlideJSONParser; type tells whether a tap opens link, catid or proid.
 */
public class Slide {
    private String img, text, link, type;
    /**
     * proid and catid are 0 when not set. Read link, catid or proid according to type, because
     * only the one that type names is meant for the tap.
     */
    private int proid, catid;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProid() {
        return proid;
    }

    public void setProid(int proid) {
        this.proid = proid;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }
}
