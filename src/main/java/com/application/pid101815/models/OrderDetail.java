package com.application.pid101815.models;

/**
 * One ordered item of OrderDetailJSONParser; every field is kept as the string the server sent.
 */
public class OrderDetail {
    /**
     * Every value, numbers and flags included, is a String exactly as sent, and nothing here
     * parses or checks it. A field the parser never sets stays null, so readers must handle null
     * as well as text that is not a number.
     */
    private String name, type, date_pay, shipping_type, shipping_price, is_old, order_id, status,
            quantity, price, off, detail_color, detail_custom, created_at, payment_id, payed,
            shiping_status, is_cod, cod_bill_no, cart_price, cart_price_no_tax, cod_tax, fname,
            lname, post_type, seller_detail, bank_name, image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate_pay() {
        return date_pay;
    }

    public void setDate_pay(String date_pay) {
        this.date_pay = date_pay;
    }

    public String getShipping_type() {
        return shipping_type;
    }

    public void setShipping_type(String shipping_type) {
        this.shipping_type = shipping_type;
    }

    public String getShipping_price() {
        return shipping_price;
    }

    public void setShipping_price(String shipping_price) {
        this.shipping_price = shipping_price;
    }

    public void setIs_old(String is_old) {
        this.is_old = is_old;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * price, off, quantity and the cart prices are text. Convert them before any arithmetic,
     * because joining two strings with + concatenates them instead of adding them.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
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

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayed() {
        return payed;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public String getShiping_status() {
        return shiping_status;
    }

    public void setShiping_status(String shiping_status) {
        this.shiping_status = shiping_status;
    }

    /**
     * is_cod and payed are flags kept as text, so compare them as strings, not as booleans.
     */
    public String getIs_cod() {
        return is_cod;
    }

    public void setIs_cod(String is_cod) {
        this.is_cod = is_cod;
    }

    public String getCod_bill_no() {
        return cod_bill_no;
    }

    public void setCod_bill_no(String cod_bill_no) {
        this.cod_bill_no = cod_bill_no;
    }

    /**
     * cart_price and cart_price_no_tax are two separate server values; nothing here derives one
     * from the other.
     */
    public String getCart_price() {
        return cart_price;
    }

    public void setCart_price(String cart_price) {
        this.cart_price = cart_price;
    }

    public String getCart_price_no_tax() {
        return cart_price_no_tax;
    }

    public void setCart_price_no_tax(String cart_price_no_tax) {
        this.cart_price_no_tax = cart_price_no_tax;
    }

    public void setCod_tax(String cod_tax) {
        this.cod_tax = cod_tax;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public String getSeller_detail() {
        return seller_detail;
    }

    public void setSeller_detail(String seller_detail) {
        this.seller_detail = seller_detail;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
