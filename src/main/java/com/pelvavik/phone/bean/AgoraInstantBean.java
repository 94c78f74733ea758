package com.pelvavik.phone.bean;

import com.google.gson.Gson;

/**
 * An instant message between the phone and the robot over signalling, sent as its JSON form:
 * type 1 asks the robot to take a photo, type 2 is the robot's reply with content to show.
 */
public class AgoraInstantBean {
    private String content;
    private int type;

    public AgoraInstantBean(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
