package com.application.pid101815.models;

/**
 * One customer-details field of the shop's formFields: key, type ("dl" or "post"), whether it
 * must be filled and whether it is shown.
 */
public class FormFields {
    private String key, type;
    /**
     * Both flags default to false, so a field whose need or enable is never set is neither
     * required nor shown.
     */
    private boolean need, enable;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNeed() {
        return need;
    }

    public void setNeed(boolean need) {
        this.need = need;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
