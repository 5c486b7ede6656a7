/*
 * Builds the JSON envelope exchanged with Unity and pushes messages into the Unity scene. Every
 * message is an object with a "Theme" naming the action and a "Data" object. formatCrossData
 * builds that string, NotifyUnityMessage sends it, and NotifyHeadDownload fills Data with an
 * avatar download result. The theme constants are the shared vocabulary that GoogleConnector
 * switches on.
 */
package com.ralnefen.zgdwf.mi;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleConnectDefine {
    public static final String Tag_Theme       = "Theme";
    public static final String Tag_Data        = "Data";
    public static final String Info            = "Info";

    public static final String SdkInit         = "SdkInit";
    public static final String Login           = "Login";
    public static final String Purchase         = "Purchase";
    public static final String PurchaseUp       = "PurchaseUp";
    public static final String CopyText       = "CopyText";
    public static final String ExitGame        = "ExitGame";
    public static final String ReportUserInfo     = "ReportUserInfo";
    public static final String NotifyOrder     = "NotifyOrder";

    public static final String HeadPhoto       = "HeadPhoto";
    public static final String HeadAlbum       = "HeadAlbum";
    public static final String HeadGet         = "HeadGet";
    public static final String HeadDownload    = "HeadDownload";
    public static final String OssInfo         = "OssInfo";
    public static final String OssUpload       = "OssUpload";

    public static final String StartGame      = "StartGame";

    /**
     * For theme "Login" and data {"x":1} this yields {"Theme":"Login","Data":{"x":1}}. If building
     * the JSON fails the result is the empty string, and callers forward that string as it is.
     */
    public static String formatCrossData(String theme, JSONObject data)
    {
        try
        {
            JSONObject root = new JSONObject();
            root.put(Tag_Theme, theme);
            root.put(Tag_Data, data);
            return root.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static void NotifyUnityMessage(String theme, JSONObject data)
    {
        String param = formatCrossData(theme, data);
        Log.d("=== a2u,NotifyUnityMessage: ", param);
        // Delivery is by name: the Unity scene needs an object called NativePlatformMessageManager
        // with a Communicate method that takes one string, or the message is not received.
        UnityPlayer.UnitySendMessage("NativePlatformMessageManager", "Communicate", param);
    }

    public static void NotifyHeadDownload(String md5, int result, int userID, String path)
    {
        try
        {
            JSONObject data = new JSONObject();
            data.put("md5", md5);
            // Result is 1 for a successful download and -1 for a failure, as GoogleCustomHeadListener
            // sends it.
            data.put("Result", result);
            data.put("userID", userID);
            data.put("headPath", path);
            NotifyUnityMessage(GoogleConnectDefine.HeadDownload, data);

        }
        catch (Exception e)
        {
            Log.e("=== a2u,NotifyHeadDownload: error", "");
        }
    }
}
