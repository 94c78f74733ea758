/*
 * Carries one connection status, as one of the three int constants, for posting on the event bus.
 * setAgoraStatus returns this, so a message can be built and posted in one expression.
 */
package com.pelvavik.phone.bean;

public class AgoraMessage {

    public static final int AGORA_OFFLINE = 0;
    public static final int AGORA_LOGINING = 1;
    public static final int AGORA_ONLINE = 2;

    public @interface AgoraMsgStatus {
    }

    private int agoraStatus;

    public int getAgoraStatus() {
        return agoraStatus;
    }

    public AgoraMessage setAgoraStatus(@AgoraMsgStatus int status) {
        this.agoraStatus = status;
        return this;
    }
}
