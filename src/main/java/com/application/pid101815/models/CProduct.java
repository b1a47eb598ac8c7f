package com.application.pid101815.models;

/**
 * The full product of CProductJSONParser (the product page). price_type stays the server's string
 * ("hasPrice", "freePrice", "noPrice", "tamasBegirid"); cid is kept as a string.
 */
public class CProduct {
    /**
     * Every number is 0 until its setter runs, so a value the parser never fills reads as 0. For
     * example, orderable and infinite then both read 0.
     */
    private int product_id, orderable, price, no_tax, featured, forCod, codprice, has_off, off,
            mojoodi, mojoodi_val, infinite, weight, post_free, peyk_price, comment_open,
            comment_count, count_rates, sum_rates, rate, sell, sold, shipping_free, show_off,
            discounts, expire_discounts;
    /**
     * Every string is null until its setter runs, so a value the parser never fills reads as null.
     */
    private String name, details, details2, price_type, type, download_type, download_value,
            download_des, img2, img3, img4, image, comments, detail_color, detail_custom,
            item_properties, cid;

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getOrderable() {
        return orderable;
    }

    public void setOrderable(int orderable) {
        this.orderable = orderable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetails2() {
        return details2;
    }

    public void setDetails2(String details2) {
        this.details2 = details2;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * This is compared with the server's words listed above, not with the numeric price types used
     * elsewhere.
     */
    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public void setNo_tax(int no_tax) {
        this.no_tax = no_tax;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getForCod() {
        return forCod;
    }

    public void setForCod(int forCod) {
        this.forCod = forCod;
    }

    public int getCodprice() {
        return codprice;
    }

    public void setCodprice(int codprice) {
        this.codprice = codprice;
    }

    public void setDownload_type(String download_type) {
        this.download_type = download_type;
    }

    public void setDownload_value(String download_value) {
        this.download_value = download_value;
    }

    public void setDownload_des(String download_des) {
        this.download_des = download_des;
    }

    public void setHas_off(int has_off) {
        this.has_off = has_off;
    }

    public int getOff() {
        return off;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public int getMojoodi() {
        return mojoodi;
    }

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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setPost_free(int post_free) {
        this.post_free = post_free;
    }

    public void setPeyk_price(int peyk_price) {
        this.peyk_price = peyk_price;
    }

    public int getComment_open() {
        return comment_open;
    }

    public void setComment_open(int comment_open) {
        this.comment_open = comment_open;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getCount_rates() {
        return count_rates;
    }

    public void setCount_rates(int count_rates) {
        this.count_rates = count_rates;
    }

    public void setSum_rates(int sum_rates) {
        this.sum_rates = sum_rates;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSell(int sell) {
        this.sell = sell;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getImg4() {
        return img4;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDetail_color() {
        return detail_color;
    }

    public void setDetail_color(String detail_color) {
        this.detail_color = detail_color;
    }

    public String getDetail_custom() {
        return detail_custom;
    }

    public void setDetail_custom(String detail_custom) {
        this.detail_custom = detail_custom;
    }

    public String getItem_properties() {
        return item_properties;
    }

    public void setItem_properties(String item_properties) {
        this.item_properties = item_properties;
    }

    /**
     * This is a string, so it must be parsed before it can be used as a numeric category id.
     */
    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getShipping_free() {
        return shipping_free;
    }

    public void setShipping_free(int shipping_free) {
        this.shipping_free = shipping_free;
    }

    public void setShow_off(int show_off) {
        this.show_off = show_off;
    }

    public int getDiscounts() {
        return discounts;
    }

    public void setDiscounts(int discounts) {
        this.discounts = discounts;
    }

    public int getExpire_discounts() {
        return expire_discounts;
    }

    public void setExpire_discounts(int expire_discounts) {
        this.expire_discounts = expire_discounts;
    }
}
