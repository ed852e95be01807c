/*
 * Stand-in for the Xiaomi game-centre SDK, which no registry here serves: only the members that
 * this project calls, enough for its code to run. It is not the real SDK.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

    private String appId;
    private String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
