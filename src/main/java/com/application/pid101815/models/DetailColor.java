package com.application.pid101815.models;

/**
 * A colour, custom option or property row of DColorJSONParser: cn is the option's label, value its
 * text and value2 the colour code ("#rrggbb") or the property's second column.
 */
public class DetailColor {
    private int id;
    /**
     * value2 is a colour code for colour rows and a second column for property rows; the field
     * itself does not say which one it holds.
     */
    private String cn, type, value, value2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }
}
