package com.application.pid101815.models;

/**
 * A category of CategoryJSONParser; pid is the parent category's id (0 for a top category).
 */
public class Category {
    /**
     * Ints default to 0 when their setter is never called, so a category whose pid is never set
     * reads as a top category.
     */
    private int id, old_id, order, pid;
    private String name, photo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOld_id() {
        return old_id;
    }

    public void setOld_id(int old_id) {
        this.old_id = old_id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
