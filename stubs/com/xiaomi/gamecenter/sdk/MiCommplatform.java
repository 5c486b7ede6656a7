/*
 * Stand-in for the Xiaomi game SDK's MiCommplatform: the SDK and its sign-in and billing services
 * can't be had here. Only the members that the game calls. Login succeeds (0) with an account
 * that the stand-in makes; payment answers -102 before a login and unpaid (-18003) after it;
 * exit answers 10001; onUserAgreed only records the agreement.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    private static MiCommplatform instance;

    private boolean userAgreed;
    private MiAccountInfo account;

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String uid = String.valueOf(100000000L + new Random().nextInt(900000000));
        account = new MiAccountInfo(uid, UUID.randomUUID().toString(), "player" + uid);
        listener.finishLoginProcess(0, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        System.out.println("miUniPay amount=" + buyInfo.getAmount() + " cpOrderId=" + buyInfo.getCpOrderId()
                + " cpUserInfo=" + buyInfo.getCpUserInfo());
        listener.finishPayProcess(account == null ? -102 : -18003);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
