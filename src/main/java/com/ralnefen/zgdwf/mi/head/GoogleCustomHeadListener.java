/*
 * Receives avatar results and forwards download outcomes to Unity as HeadDownload messages; upload
 * results are ignored.
 */
package com.ralnefen.zgdwf.mi.head;

import android.util.Log;

import com.ralnefen.zgdwf.mi.GoogleComDefine;
import com.ralnefen.zgdwf.mi.GoogleConnectDefine;

import java.util.Map;

public class GoogleCustomHeadListener implements GoogleIHeadListener
{
    @Override
    public void OnAvatarUploadResult(int nResult, Map<String, String> customParams){

    }

    @Override
    public void OnAvatarDownloadResult(int nResult, int nUserID, Map<String, String> customParams){
        Log.d("onAvatarDownloadResult", Integer.toString(nResult));
        // 2 表示下载失败，其余结果按成功处理
        if (nResult != GoogleComDefine.FAILURE) {
            // A success for user 0 sends nothing; for example, result 1 for user 42 forwards md5
            // and headpath with Result 1.
            if (nUserID != 0){
                GoogleConnectDefine.NotifyHeadDownload(customParams.get("md5"), 1, nUserID, customParams.get("headpath"));
            }
        } else {
            GoogleConnectDefine.NotifyHeadDownload("", -1, nUserID, "");
        }
    }
}
