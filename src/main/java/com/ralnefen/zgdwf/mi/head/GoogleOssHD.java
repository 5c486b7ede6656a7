/*
 * Holds one Alibaba OSS client for avatar transfers and runs transfer events on a two-thread pool.
 * Callers submit events through addOssEvent. Before the first init, and again once the last init
 * is more than 3000 seconds old, events are queued and an OssInfo message is sent to Unity. Each
 * init rebuilds the client from the endpoint, STS credentials, bucket and object key, then replays
 * the queue in submission order.
 */
package com.ralnefen.zgdwf.mi.head;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.ralnefen.zgdwf.mi.GoogleConnectDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class GoogleOssHD {

    private OSSClient oss;
    private Context context;

    private boolean isOssInit = false;
    private String bucketName;
    private String selfObjectKey;

    /**
     * Seconds since the epoch at the last init; 0 means never initialised, which makes the age
     * check in addOssEvent treat the client as expired.
     */
    private long lastOssInitTime = 0;

    private OssStatus ossStatus;

    private ScheduledExecutorService executor;
    private List<OssOpEvent> eList;

    public GoogleOssHD(Context ctx) {

        context = ctx;

        ossStatus = OssStatus.UnInit;
        eList = new ArrayList<>();
        executor = new ScheduledThreadPoolExecutor(2);
    }

    public void addOssEvent(OssOpEvent e) {
        // Age is compared in seconds. With lastOssInitTime at 0 the difference is the whole epoch
        // time, so every event before the first init is queued; after init, events run directly
        // for 3000 s (50 minutes) and are then queued again.
        if ((System.currentTimeMillis() / 1000) - lastOssInitTime > 3000) {
            eList.add(e);
            GoogleConnectDefine.NotifyUnityMessage(GoogleConnectDefine.OssInfo, null);
        } else {
            doOssEvent(e);
        }
    }

    public void init(String ep, String id, String secret, String token, String bucket, String objKey) {
        ossStatus = OssStatus.Inited;
        bucketName = bucket;
        selfObjectKey = objKey;

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(id, secret, token);
        ClientConfiguration conf = new ClientConfiguration();
        // Timeouts are in milliseconds: 15 s to connect and 15 s to read, with at most 5
        // concurrent requests and 2 retries per failed request.
        conf.setConnectionTimeout(15000);
        conf.setSocketTimeout(15000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        oss = new OSSClient(context, ep, credentialProvider, conf);

        Log.d(" jamqhead oss", String.format("id:%s  objeckkey:%s", id, objKey));

        isOssInit = true;
        // Stamped only after the client exists, so events run directly after this point get the
        // new client.
        lastOssInitTime = System.currentTimeMillis() / 1000;

        // Queued events are replayed in the order they were added, then the list is emptied so
        // none is run twice.
        for (int i = 0; i < eList.size(); i++) {
            doOssEvent(eList.get(i));
        }
        eList.clear();

    }

    private void doOssEvent(final OssOpEvent event) {

        // The client and bucket are copied onto the event on the caller's thread, so a later init
        // does not change an event already handed to the pool.
        event.ossClient = oss;
        event.bucketName = bucketName;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                GoogleOssAvatarLoader loader = new GoogleOssAvatarLoader();
                // Upload events get this instance's object key; download events keep the objectKey
                // they carry.
                if (event.ossType == OssType.upload) {
                    event.objectKey = selfObjectKey;
                }
                loader.DoEvent(event);
            }
        });

    }

    private static enum OssStatus {
        UnInit, GetInfo, Inited
    }


    public static enum OssType {upload, download}

    public static class OssOpEvent {
        public OssType ossType;
        public String bucketName;
        public String objectKey;
        public String cropPath;
        public String savePath;

        public String objectMd5;
        public String platformId;

        public OSSClient ossClient;

    }

}
