/*
 * Stand-in for the Xiaomi game-centre SDK, which no registry here serves: only the members that
 * this project calls, enough for its code to run. It is not the real SDK.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
