/*
 * Stand-in for the Xiaomi game-centre SDK, which no registry here serves: only the members that
 * this project calls, enough for its code to run. It is not the real SDK.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

/**
 * Init ends its splash at once; a login always succeeds with a new account; a payment answers
 * unpaid unless a test has set the code of the next one; the exit dialog answers EXIT when the
 * player chooses to leave.
 */
public class MiCommplatform {

    private static final String TAG = "MiCommplatform";
    public static final int EXIT = 10001;
    public static final int EXIT_CANCELLED = -1;
    public static final int PAY_FAILED = -1;

    private static final MiCommplatform instance = new MiCommplatform();
    private static int nextPayCode = PAY_FAILED;
    private final Random random = new Random();

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        listener.finishInitProcess(new ArrayList<String>(), 0);
        listener.onMiSplashEnd();
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** Sets the code that the next payment answers; for tests only. */
    public static void setNextPayCode(int code) {
        nextPayCode = code;
    }

    public void requestPermission(Activity activity) {
        // the stand-in needs no permission
    }

    public void onUserAgreed(Activity activity) {
        // the stand-in collects nothing that needs consent
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        // Every login invents a new nine-digit uid (100000000 to 999999999) and session id, so no
        // two logins share an account, unlike the real SDK, which returns the signed-in account's
        // own uid.
        String uid = String.valueOf(100000000 + random.nextInt(900000000));
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString().replace("-", "")));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        int code = nextPayCode;
        nextPayCode = PAY_FAILED;
        listener.finishPayProcess(code);
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CANCELLED);
                    }
                })
                .show();
    }
}
