/*
 * Bridges Unity requests to native Android features. Communicate takes a JSON string with "Theme"
 * and "Data" and switches on the theme. Info and HeadGet return a reply string at once; the other
 * themes start an action such as login, payment, avatar picking or a clipboard copy, whose result
 * may reach Unity later through GoogleConnectDefine.NotifyUnityMessage. Init must run first to
 * store the activity and initialise XiaoMiPlatform, and the avatar and OSS themes work only after
 * an SdkInit message has created the helpers.
 */
package com.ralnefen.zgdwf.mi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.ralnefen.zgdwf.mi.head.GoogleCustomHeadListener;
import com.ralnefen.zgdwf.mi.head.GoogleImagePicker;
import com.ralnefen.zgdwf.mi.head.GoogleOssHD;
import com.ralnefen.zgdwf.mi.head.GooglePicHD;
import com.ralnefen.zgdwf.mi.utils.GoogleDeviceUtil;
import com.ralnefen.zgdwf.mi.xiaoMi.XiaoMiPlatform;

import org.json.JSONObject;

public class GoogleConnector
{
    public Activity mainActivity;

    public GooglePicHD GooglePicHD;
    public GoogleImagePicker imagePickerCtl;
    public GoogleOssHD GoogleOssHD;
    private static GoogleConnector instance;

    /**
     * Created on the first call; every later call returns the same object, which holds the
     * activity and helpers for the whole process.
     */
    public static GoogleConnector getInstance()
    {
        if (instance == null) {
            instance = new GoogleConnector();
        }
        return instance;
    }

    public void Init(Activity mainActivity){
        this.mainActivity = mainActivity;
        XiaoMiPlatform.getInstance().init(this.mainActivity);
    }
    /**
     * Only the SdkInit branch calls this. Until then the three helper fields are null, so the
     * avatar and OSS branches throw, and Communicate catches that and returns "".
     */
    private void InitSdk(){
        GooglePicHD = new GooglePicHD();
        imagePickerCtl = new GoogleImagePicker();
        GoogleOssHD = new GoogleOssHD(this.mainActivity);
    }

    private void NotifyUnityStartGame() {
        try
        {
            JSONObject root = new JSONObject();
            root.put("Result", 1);
            GoogleConnectDefine.NotifyUnityMessage(GoogleConnectDefine.StartGame, root);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the reply for Info and HeadGet, and "" for every other theme, for an unknown theme,
     * and whenever parsing or a handler throws, because every exception is logged and swallowed. A
     * missing "Theme" or "Data" key makes getString or getJSONObject throw, which also ends in "".
     */
    public String Communicate(String msgIn) {
        try {
            JSONObject jsonSrc = new JSONObject(msgIn);
            String Theme = jsonSrc.getString(GoogleConnectDefine.Tag_Theme);
            JSONObject data;
            switch (Theme) {
                case GoogleConnectDefine.Info:
                    data = new JSONObject();
                    data.put("uuid",GoogleDeviceUtil.GGgetUUID(mainActivity));
                    data.put("model",GoogleDeviceUtil.GGgetDeviceType());
                    data.put("source","a_21");
                    PackageInfo packageInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                    data.put("ver",packageInfo.versionName);
                    data.put("vercode",packageInfo.versionCode);
                    return GoogleConnectDefine.formatCrossData(Theme, data);
                case GoogleConnectDefine.OssInfo:
                {
                    // The credentials sit one level deeper, under Data.object. All six keys must
                    // be present, or getString throws before init runs.
                    data = jsonSrc.getJSONObject(GoogleConnectDefine.Tag_Data).getJSONObject("object");
                    GoogleOssHD.init(data.getString("endpoint"),data.getString("AccessKeyId"),data.getString("AccessKeySecret"),
                            data.getString("SecurityToken"),data.getString("bucket"),data.getString("bucketurl"));
                    break;
                }

                case GoogleConnectDefine.HeadAlbum:
                {
                    imagePickerCtl.ChooseAvatarFromPhotoAlbum();
                    break;
                }
                case GoogleConnectDefine.HeadPhoto:
                {
                    imagePickerCtl.ChooseAvatarFromTakePhoto();
                    break;
                }
                case GoogleConnectDefine.HeadGet:
                {
                    data = jsonSrc.getJSONObject(GoogleConnectDefine.Tag_Data);
                    // The reply is whatever the download helper returns right away. The download
                    // outcome reaches Unity later as a HeadDownload message through
                    // GoogleCustomHeadListener. The key must be spelled "paltformID" exactly as here.
                    return GooglePicHD.downloadCustomHeadImageWithUserID(data.getString("paltformID"),data.getString("md5"),data.getString("url"),new GoogleCustomHeadListener());
                }
                case GoogleConnectDefine.SdkInit:
                {
                    // The helpers are created first. The user agreement is shown next, and
                    // StartGame is sent as soon as that call returns.
                    InitSdk();
                    XiaoMiPlatform.getInstance().alertUserAgreement();
                    NotifyUnityStartGame();
                    break;
                }
                case GoogleConnectDefine.Login:
                {
                    XiaoMiPlatform.getInstance().Login();
                    break;
                }
                case GoogleConnectDefine.Purchase:
                {
                    data = jsonSrc.getJSONObject(GoogleConnectDefine.Tag_Data);
                    XiaoMiPlatform.getInstance().Pay(data);
                    break;
                }
                case GoogleConnectDefine.ExitGame:
                {
                    XiaoMiPlatform.getInstance().ExitGame();
                    break;
                }
                case GoogleConnectDefine.CopyText:
                {
                    JSONObject jsonData = jsonSrc.getJSONObject(GoogleConnectDefine.Tag_Data);
                    String CopyContent = jsonData.getString("content");
                    Log.d(GoogleConnectDefine.CopyText, "tlor log>>>复制内容。。" + CopyContent);
                    // 获取剪贴板管理器：
                    ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("Label", CopyContent);
                    // 将ClipData内容放到系统剪贴板里。
                    clipboardManager.setPrimaryClip(mClipData);
                    break;
                }
            }

            return "";

        } catch (Exception e) {
            Log.e("<<<===Communicate: ", e.toString());
        }
        return "";
    }
}
