/*
 * Stand-in for the Xiaomi game-centre SDK, which no registry here serves: only the members that
 * this project calls, enough for its code to run. It is not the real SDK.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
