package com.application.pid101815.models;

/**
 * One order of OrderListJSONParser; status2 keeps the status label OrderListAdapter
 * computed for the row.
 */
public class OrderList {
    /**
     * id is a long and payed an int, and both are 0 when never set. Every other field is a String
     * as sent and is null when never set.
     */
    private long id;
    /**
     * status2 does not come from the server: it holds the label OrderListAdapter computed, so it
     * stays null until that label is set.
     */
    private String date, price, status, bank_name, endate, payment_id, date_pay, shipping_type,
            shipping_price, shiping_status, is_cod, status2;
    private int payed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPayed() {
        return payed;
    }

    public void setPayed(int payed) {
        this.payed = payed;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setEndate(String endate) {
        this.endate = endate;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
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

    public void setShipping_price(String shipping_price) {
        this.shipping_price = shipping_price;
    }

    public String getShiping_status() {
        return shiping_status;
    }

    public void setShiping_status(String shiping_status) {
        this.shiping_status = shiping_status;
    }

    public String getIs_cod() {
        return is_cod;
    }

    public void setIs_cod(String is_cod) {
        this.is_cod = is_cod;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }
}
