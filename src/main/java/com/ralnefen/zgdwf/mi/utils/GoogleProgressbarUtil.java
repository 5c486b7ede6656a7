/*
 * Shows and hides a single reused spinner dialog over Unity's current activity, routing both
 * requests through a static Handler so callers on any thread can trigger them.
 */
package com.ralnefen.zgdwf.mi.utils;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

public class GoogleProgressbarUtil {

    private static Handler handler;
    private static ProgressDialog progressDialog;

    static {
        init();
    }

    public static void init() {
        // The no-argument Handler binds to the Looper of the thread running this, first the thread
        // that loads the class, so that thread must have a Looper, and the dialog work runs there.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Code 1 hides and code 2 shows, matching the what values set by hideLoadingView
                // and showLoadingView.
                if (msg.what == 1) {
                    hideLoadingViewOnHandler();
                } else if (msg.what == 2) {
                    showLoadingViewOnHandler((String) msg.obj);
                }
            }
        };
    }

    public static void showLoadingView(String strMessage) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = strMessage;
        handler.sendMessage(msg);
    }

    public static void showLoadingViewOnHandler(String strMessage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(UnityPlayer.currentActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(strMessage);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public static void hideLoadingView() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public static void hideLoadingViewOnHandler() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
