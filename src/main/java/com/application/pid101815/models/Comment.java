package com.application.pid101815.models;

/**
 * A product comment of CommentJSONParser, with the shop's reply.
 */
public class Comment {
    /**
     * reply and replied_at stay null until their setters run, so callers should allow for a null
     * getReply(). created_at is kept as the server's text.
     */
    private String cm, created_at, fname, lname, replied_at, reply;

    public String getCm() {
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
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

    public void setReplied_at(String replied_at) {
        this.replied_at = replied_at;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
