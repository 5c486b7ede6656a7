/*
 * Receives avatar results and forwards download outcomes to Unity as HeadDownload messages; upload
 * results are ignored.
 */
package com.ralnefen.zgdwf.mi.head;

import android.util.Log;

import com.ralnefen.zgdwf.mi.GoogleConnectDefine;

import java.util.Map;

import org.json.JSONObject;

public class GoogleCustomHeadListener implements GoogleIHeadListener
{
    @Override
    public void OnAvatarUploadResult(int i, Map<String, String> map){

    }

    @Override
    public void OnAvatarDownloadResult(int i, int i1, Map<String, String> map){
        Log.d("onAvatarDownloadResult", Integer.toString(i));
        JSONObject data = new JSONObject();
        // 2 表示下载失败，其余结果按成功处理
        if (i != 2) {
            // A success for user 0 sends nothing; for example, result 1 for user 42 forwards md5
            // and headpath with Result 1.
            if (i1 != 0){
                GoogleConnectDefine.NotifyHeadDownload(map.get("md5"), 1, i1, map.get("headpath"));
            }
        } else {
            GoogleConnectDefine.NotifyHeadDownload("", -1, i1, "");
        }
    }
}
