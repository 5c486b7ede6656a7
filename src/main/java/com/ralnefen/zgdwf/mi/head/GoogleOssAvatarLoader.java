/*
 * Carries out one Alibaba OSS avatar transfer described by a GoogleOssHD.OssOpEvent and reports
 * the outcome to Unity. DoEvent keeps the event in a field and starts an asynchronous upload or
 * download. The completion callbacks read that field later, so a new DoEvent on the same instance
 * before they run changes what they report. A successful upload copies the cropped file into
 * savePath under its ETag and sends an OssUpload message. A download writes the object to savePath
 * and reports through NotifyHeadDownload, and failures on either side send a Result of -1.
 */
package com.ralnefen.zgdwf.mi.head;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralnefen.zgdwf.mi.GoogleConnectDefine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class GoogleOssAvatarLoader {

    private GoogleOssHD.OssOpEvent ossOpEvent;

    public void DoEvent(GoogleOssHD.OssOpEvent ossOpEvent) {

        this.ossOpEvent = ossOpEvent;
        Log.d("jamqhead", " OssAvatarLoader DoEvent,type :  "+ossOpEvent.ossType +"   savepath : " + ossOpEvent.savePath);

        // Only the upload and download types start work; any other type is logged and ignored.
        switch (ossOpEvent.ossType) {
            case upload:
                UploadImage();
                break;
            case download:
                DownloadImage();
                break;
            default:
                break;
        }

    }

    private void UploadImage() {
        // cropPath is a local file path that the SDK uploads under objectKey in bucketName.
        PutObjectRequest request = new PutObjectRequest(ossOpEvent.bucketName, ossOpEvent.objectKey, ossOpEvent.cropPath);

        // 异步设置进度条回调。
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // The progress callback only logs byte counts; nothing reaches Unity until the request
            // completes.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d(" jamqhead PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // 异步发送网络请求。
        ossOpEvent.ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("jamqhead", "oss up success and notify ,md5 : "+result.getETag());
                // The ETag returned by the store becomes the avatar's md5 and the name of the
                // local copy.
                onUploadSuccess(result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("jamqhead ErrorCode",serviceException.getErrorCode());
                    Log.e("jamqhead RequestId",serviceException.getRequestId());
                    Log.e("jamqhead HostId",serviceException.getHostId());
                    Log.e("jamqhead RawMessage",serviceException.getRawMessage());
                }
                // Client and service errors alike end in a single Result -1 message to Unity;
                // their details are only logged.
                notifyUploadFailed();
            }
        });
    }

    /**
     * Sends OssUpload with only Result -1; a JSON error while building it is printed and nothing
     * is sent.
     */
    private void notifyUploadFailed(){
        try {
            JSONObject map = new JSONObject();
            map.put("Result", -1);
            GoogleConnectDefine.NotifyUnityMessage(GoogleConnectDefine.OssUpload, map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onUploadSuccess(PutObjectResult result){

        // objectMd5 is set on the shared event here, and the download callbacks later report
        // whatever value this field holds.
        ossOpEvent.objectMd5 = result.getETag();
        // 拷贝一份以ETag命名的头像
        try{
            // Here savePath is treated as a directory, and the copy takes the ETag as its file
            // name.
            File headfile = new File(ossOpEvent.savePath,result.getETag());
            // A name that resolves outside savePath, such as one containing .. or a separator, is
            // refused with an IOException, which the catch below turns into a failure message.
            if (!isInsideDir(new File(ossOpEvent.savePath), headfile)) {
                throw new IOException("invalid file name: " + result.getETag());
            }
            if (!headfile.exists()){
                headfile.createNewFile();
            }

            // Copies the cropped file 1024 bytes at a time; read returns -1 at end of file, which
            // ends the loop.
            FileInputStream in=new FileInputStream(ossOpEvent.cropPath);
            FileOutputStream out=new FileOutputStream(headfile);

            byte[] buffer=new byte[1024];
            int n=0;
            while(-1!=(n=in.read(buffer,0,buffer.length))){
                out.write(buffer,0,n);
            }
            in.close();
            out.flush();
            out.close();
            Log.d("jamq log >>> ", "copy head success , OssUploadNotify ");

            // The success message carries md5, Result 1, userID and the path of the copy; a JSON
            // error here is only printed, so Unity then hears nothing.
            try {
                JSONObject map = new JSONObject();
                map.put("md5", result.getETag());
                map.put("Result", 1);
                map.put("userID", ossOpEvent.platformId);
                map.put("headpath",headfile.getPath());
                GoogleConnectDefine.NotifyUnityMessage(GoogleConnectDefine.OssUpload, map);
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Log.e("jamqhead copyerr1 :",e1.getMessage());
            // A missing crop file or a failed copy is reported to Unity as an upload failure.
            notifyUploadFailed();
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e("jamqhead copyerr2 :",e1.getMessage());
            notifyUploadFailed();
        }

    }



    private void DownloadImage() {

        // The object key is built from the platform id rather than taken from objectKey.
        String objectid = getRequestURLWithUID(ossOpEvent.platformId);
        // savepath is captured now, but the callback still reads objectMd5 and platformId from the
        // field when it runs.
        final String savepath = ossOpEvent.savePath;
        Log.d("jamqhead ", " DownloadImage objectKey : "+objectid);
        GetObjectRequest get = new GetObjectRequest(ossOpEvent.bucketName, objectid);
        ossOpEvent.ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                // 请求成功
                Log.d("jamqhead", "oss up download success  : ");
                InputStream inputStream = null;
                FileOutputStream outputStream = null;

                byte[] buffer = new byte[2048];
                int ret = 0;
                try {
                    inputStream = result.getObjectContent();
                    // In a download, savePath names the target file itself, and an existing file
                    // is overwritten from its start.
                    File savefile= new File(savepath);
                    if (!savefile.exists()){
                        savefile.createNewFile();
                    }
                    outputStream = new FileOutputStream(savefile);
                    while ((ret = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, ret);
                    }
                    // Once the whole object is flushed, Unity gets Result 1 with the numeric user
                    // id and the saved path, so platformId has to parse as an int.
                    outputStream.flush();
                    // 保存到本地
                    GoogleConnectDefine.NotifyHeadDownload(ossOpEvent.objectMd5, 1, Integer.parseInt(ossOpEvent.platformId), savefile.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IO error the partial file is deleted, and the failure is reported with
                    // user 0 and an empty path.
                    new File(savepath).delete();
                    GoogleConnectDefine.NotifyHeadDownload(ossOpEvent.objectMd5, -1, 0, "");
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    Log.e("jamqhead clientError","HelloMoonFragment--ErrorCode--clientException"+clientException.getMessage());
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("jamqhead ErrorCode", serviceException.getErrorCode());
                    Log.e("jamqhead RequestId", serviceException.getRequestId());
                    Log.e("jamqhead HostId", serviceException.getHostId());
                    Log.e("jamqhead RawMessage", serviceException.getRawMessage());
                }
                // A failed request also reports -1 with user 0; objectMd5 is whatever the event
                // carries, and this class sets it only after an upload.
                GoogleConnectDefine.NotifyHeadDownload(ossOpEvent.objectMd5, -1, 0, "");
            }
        });
    }

    /**
     * Appending the separator before the prefix test keeps a sibling such as /data/heads2 from
     * passing as inside /data/heads; canonical paths resolve .. and links first.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Left-pads the id with zeros to 11 characters and splits it 3/3/3/rest. For 42, 00000000042
     * becomes 000/000/000/42 and then avatar/asia/000/000/000/42_avatar_large. An id longer than
     * 11 characters gets no padding, so its last part is longer.
     */
    private String getRequestURLWithUID(String userID) {

        int diff = 11 - userID.length();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < diff; i++) {
            sb.append("0");
        }
        sb.append(userID);
        sb.insert(3, "/");
        sb.insert(7, "/");
        sb.insert(11, "/");
        sb.append("_avatar_large");
        sb.insert(0, "avatar/asia/");

        return sb.toString();
    }
}
