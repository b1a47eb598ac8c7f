/*
 * Holds one product list entry, filled by ProductJSONParser and read back through getters. It
 * checks nothing itself, so each field holds whatever the parser stored. Most flags are ints
 * rather than booleans, and price_type holds a numeric code that the parser derives from a text
 * value.
 */
package com.application.pid101815.models;

import android.graphics.Bitmap;

public class Product {
    private int product_id, off;

    /**
     * Filled from the feed key "shipping_free", while post_free below comes from "post_free"; the
     * two are stored and read separately.
     */
    private int shipping_free;

    public int getOff() {
        return off;
    }

    public int getMojoodi() {
        return mojoodi;
    }

    /**
     * Like mojoodi and infinite, this value arrives as a numeric string and is parsed to an int by
     * ProductJSONParser.
     */
    private int mojoodi_val;

    public int getShow_off() {
        return show_off;
    }

    public void setShow_off(int show_off) {
        this.show_off = show_off;
    }

    private int show_off;

    public int getOrderable() {
        return orderable;
    }

    public void setOrderable(int orderable) {
        this.orderable = orderable;
    }

    private int orderable;

    public int getPrice_type() {
        return price_type;
    }

    public void setPrice_type(int price_type) {
        this.price_type = price_type;
    }

    /**
     * Holds the code ProductJSONParser derives from text: 2 for "hasPrice", 1 for "freePrice", 3
     * for "tamasBegirid", and 4 for "noPrice" or any other value.
     */
    private int price_type;

    private int mojoodi;
    private int infinite;

    public void setMojoodi(int mojoodi) {
        this.mojoodi = mojoodi;
    }

    public int getMojoodi_val() {
        return mojoodi_val;
    }

    public void setMojoodi_val(int mojoodi_val) {
        this.mojoodi_val = mojoodi_val;
    }

    public int getInfinite() {
        return infinite;
    }

    public void setInfinite(int infinite) {
        this.infinite = infinite;
    }

    public int getPost_free() {
        return post_free;
    }

    public void setPost_free(int post_free) {
        this.post_free = post_free;
    }

    private int post_free;

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    private int featured;

    private String name, cid;
    private int price;
    /**
     * Holds the feed's "img" value as text; a decoded image belongs in bitmap.
     */
    private String photo;
    /**
     * ProductJSONParser sets neither this nor cid, so both stay null until their setters are
     * called.
     */
    private Bitmap bitmap;

    public void setOff(int off) {
        this.off = off;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getShipping_free() {
        return shipping_free;
    }

    public void setShipping_free(int shipping_free) {
        this.shipping_free = shipping_free;
    }
}
