package com.ralnefen.zgdwf.mi.head;

import java.util.Map;

/**
 * Callback pair through which avatar helpers report upload and download result codes.
 */
public interface GoogleIHeadListener {
    void OnAvatarUploadResult(int nResult, Map<String, String> customParams);

    void OnAvatarDownloadResult(int nResult, int nUserID, Map<String, String> customParams);
}
