/*
 * Manages avatar images cached in the app's files directory under the head folder, each named by
 * an MD5 or a user id. A download request returns a cached path at once, or starts a background
 * fetch and returns an empty string. URLs containing "avatar.center." go to the OSS handler held
 * by GoogleConnector; others are fetched over HTTP on a two-thread pool. Uploads either go to OSS
 * as an upload event or are posted as multipart form data on a new thread, and on success a copy
 * named by the returned user id is stored in the cache. Results reach the caller through the
 * single avatarListener field, which each HTTP download and upload call overwrites.
 */
package com.ralnefen.zgdwf.mi.head;

import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.ralnefen.zgdwf.mi.GoogleComDefine;
import com.ralnefen.zgdwf.mi.GoogleConnector;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

public class GooglePicHD {

    /**
     * Shared by HTTP downloads and uploads; only the listener from the most recent such call
     * receives results, including results for earlier calls still running.
     */
    private GoogleIHeadListener avatarListener;

    private static final String HEAD_IMAGE_PREFERENCE_NAME = "headimage_preference";
    private static final String LASTMODIFIED_PREFERENCE_NAME = "lastModifiedDate_preference";

    // head server uploading parameters
    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Multipart framing: each part opens with PREFIX + BOUNDARY, and the body ends with PREFIX +
     * BOUNDARY + PREFIX. BOUNDARY is drawn once when the class loads, so every upload in the
     * process uses the same one.
     */
    private static final String PREFIX = "--",
            LINE_END = "\r\n",
            CONTENT_TYPE = "multipart/form-data",
            BOUNDARY = UUID.randomUUID().toString();

    private static File getHeadPath(){
        return new File(UnityPlayer.currentActivity.getFilesDir(), GoogleComDefine.PATH_HEAD);
    }

    /**
     * Appending the separator before the prefix test means the directory itself does not count as
     * inside, and a sibling such as head2 does not match head. Canonical paths resolve .. segments
     * first, so a name like ../x is rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns the cached file's path, or an empty string when no file with that name exists;
     * creates the head folder as a side effect.
     */
    public String getHeadPathByFileName(String fileName){
        String path =  "";

        File unityHeadPath =getHeadPath();
        if (! unityHeadPath.exists()){
            unityHeadPath.mkdirs();
        }

        File headImgFile = new File(unityHeadPath, fileName);

        if (headImgFile.exists()){
            path = headImgFile.getPath();
        }

        return path;
    }

    /**
     * Only the crop path and save folder are set here. The object key is filled from GoogleOssHD's
     * own key when the event runs, and the event waits in GoogleOssHD's queue until that client
     * has been initialised recently enough.
     */
    protected void GetUploadOssInfo(String croppedPath){

        final File savePath =getHeadPath();
        if (! savePath.exists()){
            savePath.mkdirs();
        }

        GoogleOssHD.OssOpEvent ossOpEvent = new GoogleOssHD.OssOpEvent();
        ossOpEvent.ossType = GoogleOssHD.OssType.upload;
        ossOpEvent.cropPath = croppedPath;
        ossOpEvent.savePath = savePath.getPath();
        GoogleConnector.getInstance().GoogleOssHD.addOssEvent(ossOpEvent);

    }

    // 头像下载线程池
    private ScheduledExecutorService executor;


    public GooglePicHD() {
        // 下载固定2个线程的线程池
        executor = new ScheduledThreadPoolExecutor(2);
    }
    /**
     * download avatar image, through OSS when the url points to the avatar center, otherwise over http
     *
     * @param userid        userid
     * @param iconMd5UserID file name of the cached avatar image
     * @param requestURL    downloaded url
     * @param listener      listener of download result
     * @return the path of avatar image, if it has not finished downloading or there is not avatar image it will return ""; if userid is empty it will return null
     */
    public String downloadCustomHeadImageWithUserID(final String userid, final String iconMd5UserID,
                                                    final String requestURL, final GoogleIHeadListener listener) {

        // An empty or null userid returns null, which differs from the empty string returned while
        // a download is in progress.
        if (TextUtils.isEmpty(userid)) return null;

        File unityHeadPath =getHeadPath();
        if (! unityHeadPath.exists()){
            unityHeadPath.mkdirs();
        }

        String headPicPath = "";
        // If mkdirs failed, the folder still does not exist and the method falls through to return
        // an empty string without downloading.
        if (unityHeadPath.exists() && unityHeadPath.isDirectory()) {

            File headImgFile = new File(unityHeadPath, iconMd5UserID);
            // A cached file short-circuits the download, and no listener call is made in this
            // case.
            if (headImgFile.exists()) {
                return headImgFile.getPath();
            } else {
                // download avatar image from server

                if ( !TextUtils.isEmpty(requestURL) &&
                        requestURL.contains("avatar.center.")){

                    GoogleOssHD.OssOpEvent ossOpEvent = new GoogleOssHD.OssOpEvent();
                    ossOpEvent.ossType = GoogleOssHD.OssType.download;
                    ossOpEvent.savePath = headImgFile.getPath();
                    ossOpEvent.platformId = userid;
                    ossOpEvent.objectMd5 = iconMd5UserID;

                    GoogleConnector.getInstance().GoogleOssHD.addOssEvent(ossOpEvent);

                }else{
                    this.avatarListener = listener;

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadImageWithUID(userid, iconMd5UserID, requestURL);
                        }
                    });
                }
                // Both branches report that the image is not ready yet; on the HTTP path the
                // result later arrives through the listener.
                return "";
            }

        }

        return "";

    }


    /**
     * Runs on a pool thread. Only a 200 response writes the file and reports SUCCESS; other status
     * codes end without a listener call, and any exception reports FAILURE. The user id is handed
     * to the listener as an int via Integer.parseInt.
     */
    private void downloadImageWithUID(String userid, String iconMd5UserID, String requestURL) {

        InputStream is = null;
        FileOutputStream fos = null;
        File headPicFile = null;
        try {
            // 未传入url时按userid拼接地址
            if (TextUtils.isEmpty(requestURL)) {
                requestURL = getRequestURLWithUID(userid);
            }
            // 创建链接
            URL url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);

            conn.setRequestProperty("accept","*/*");
            conn.setRequestProperty("connection","Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            conn.connect();

            int code = conn.getResponseCode();
            if (code == 200) {
                is = conn.getInputStream();

                // 保存到本地
                File unityHeadPath =getHeadPath();
                // The file is written directly under its final name, which is why the error path
                // must delete it.
                headPicFile = new File(unityHeadPath,iconMd5UserID);
                fos = new FileOutputStream(headPicFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                fos.close();
                // Clearing fos marks the write as complete, so an exception thrown later, for
                // instance by the listener, does not delete the finished image.
                fos = null;
                if (null != avatarListener) {
                    Map<String, String> userMap = new HashMap<String, String>();
                    userMap.put("platformid", userid);
                    userMap.put("md5", iconMd5UserID);
                    userMap.put("headpath", headPicFile.getPath());
                    avatarListener.OnAvatarDownloadResult(GoogleComDefine.SUCCESS, Integer.parseInt(userid), userMap);
                }

            }

        } catch (Exception e) {
            Log.e("downloadImageWithUID: ", e.toString());
            // 下载中断：不留下不完整的头像
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                }
                // fos is non-null only between opening and closing the output file, so headPicFile
                // is always set when this runs.
                headPicFile.delete();
            }
            if (null != avatarListener) {
                avatarListener.OnAvatarDownloadResult(GoogleComDefine.FAILURE, Integer.parseInt(userid), null);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("downloadImageWithUID: ", e.toString());
                }
            }
        }
    }

    /**
     * Builds the default avatar URL from a numeric user id: left-pad with zeros to 11 characters,
     * then split it with slashes. For "12345": diff is 6, giving 00000012345; slashes at indexes
     * 3, 7 and 11 give 000/000/123/45; _avatar_large is appended and the host prefix is inserted
     * at the front. Ids longer than 11 characters make diff negative, so the loop adds no padding.
     */
    private String getRequestURLWithUID(String userID) {

        int diff = 11 - userID.length();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < diff; i++) {
            sb.append("0");
        }
        sb.append(userID);
        // Each insert shifts later characters by one, hence indexes 3, 7 and 11 to put a slash
        // after every third digit.
        sb.insert(3, "/");
        sb.insert(7, "/");
        sb.insert(11, "/");
        sb.append("_avatar_large");

        sb.insert(0, "http://icon.avatar-host.example/avatar/");

        return sb.toString();
    }


    /**
     * @param url local path of avatar image
     */
    protected void uploadFile(String url, String key, Map<String, String> params, GoogleIHeadListener headListener) {
        // A null path returns before the listener is replaced, so the previous listener stays in
        // place.
        if (url == null) {
            return;
        }

        this.avatarListener = headListener;
        try {
            // Errors here are only logged; the overload below runs the transfer on its own thread
            // and reports through the listener.
            uploadFile(new File(url), key, "http://icon.avatar-host.example/set_avatar.php", params);
        } catch (Exception e) {
            Log.e("uploadFile: ", e.toString());
        }

    }

    protected void uploadFile(final File file, final String mkey, final String RequestURL, Map<String, String> param) {
        // A missing file returns without any listener call.
        if (file == null || !file.exists()) {
            return;
        }
        // Each upload gets a new thread, unlike downloads, which share the pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    toUploadFile(file, mkey, RequestURL, param);
                } catch (Exception e) {
                    Log.e("run: ", e.toString());
                }
            }
        }).start();

    }

    /**
     * Called from the thread started in uploadFile. Outcome mapping: code 1000 in the JSON reply
     * reports SUCCESS with md5 and userID; another code, an unparsable reply or a failed local
     * copy reports FAILURE; a non-200 status or another IOException reports ERROR; a malformed URL
     * is only logged.
     */
    private void toUploadFile(File file, String mkey, String RequestURL, Map<String, String> param) {

        String result = null;
        URL url = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;

        InputStream is = null;

        try {
            url = new URL(RequestURL);
            conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("connection","keep-alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            dos = new DataOutputStream(conn.getOutputStream());

            StringBuffer sb = null;
            String params = "";
            // Each form field becomes its own part: boundary line, Content-Disposition with the
            // field name, a blank line, then the value. The map's iteration order decides the
            // order of the parts.
            if (param != null && param.size() > 0) {

                Iterator<String> it = param.keySet().iterator();
                String key = null;
                String value = null;
                while (it.hasNext()) {
                    sb = new StringBuffer();
                    key = it.next();
                    value = param.get(key);
                    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(key)
                            .append("\"").append(LINE_END).append(LINE_END);
                    sb.append(value).append(LINE_END);
                    params = sb.toString();

                    // getBytes uses the platform default charset, which on Android is UTF-8.
                    dos.write(params.getBytes());
                }
            }

            sb = new StringBuffer();
            sb.append(PREFIX).append(BOUNDARY).append(LINE_END);

            // The file part uses mkey as its field name and the fixed filename avatar_large,
            // whatever the local file is called.
            sb.append("Content-Disposition:form-data; name=\"" + mkey + "\"; filename=\""
                    + "avatar_large\"" + LINE_END)
                    .append("Content-Type:image/pjpeg" + LINE_END).append(LINE_END);

            dos.write(sb.toString().getBytes());
            InputStream in = new FileInputStream(file);
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytes = in.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, bytes);
            }
            in.close();
            // The CRLF ends the file data; the closing delimiter adds a trailing -- after the
            // boundary.
            dos.write(LINE_END.getBytes());
            byte[] endData = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(endData);
            dos.flush();

            // getResponseCode completes the request and waits for the server's status.
            int res = conn.getResponseCode();

            if (res == 200) {
                is = conn.getInputStream();
                int ch;
                StringBuffer resSb = new StringBuffer();
                // Bytes are appended one at a time as chars, so only single-byte characters come
                // through unchanged.
                while ((ch = is.read()) != -1) {
                    resSb.append((char) ch);
                }
                result = resSb.toString();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1000".equals(jsonObject.getString("code"))) {

                        String userID = jsonObject.getString("userid");
                        // 拷贝一份以userid命名的头像
                        InputStream in1 = new FileInputStream(file);

                        File headPath = getHeadPath();
                        if (! headPath.exists()){
                            headPath.mkdirs();
                        }

                        File headfile = new File(headPath,userID);
                        // The returned user id becomes a file name, so a value that resolves
                        // outside the head folder is refused; the IOException is caught by the
                        // inner catch and reported as FAILURE.
                        if (!isInsideDir(headPath, headfile)) {
                            in1.close();
                            throw new IOException("invalid userid: " + userID);
                        }
                        FileOutputStream out=new FileOutputStream(headfile);
                        int bytes1 = 0;
                        while ((bytes1 = in1.read(bufferOut)) != -1) {
                            out.write(bufferOut, 0, bytes1);
                        }
                        out.flush();
                        out.close();
                        in1.close();

                        if (null != avatarListener) {
                            Map<String, String> map = new HashMap<String, String>();

                            map.put("md5", jsonObject.getString("avatar_md5"));
                            map.put("userID", userID);
                            avatarListener.OnAvatarUploadResult(GoogleComDefine.SUCCESS, map);
                        }

                    } else {
                        if (null != avatarListener) {
                            Log.d("toUploadFile: ", new String(jsonObject.getString("msg").getBytes("utf-8"), "utf-8"));
                            avatarListener.OnAvatarUploadResult(GoogleComDefine.FAILURE, null); //上传头像失败
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != avatarListener) {
                        avatarListener.OnAvatarUploadResult(GoogleComDefine.FAILURE, null); //上传头像失败
                    }
                }
                // Logged after the listener call, whatever the outcome of the JSON handling.
                Log.d("toUploadFile: ", result);
            } else {
                if (null != avatarListener) {
                    avatarListener.OnAvatarUploadResult(GoogleComDefine.ERROR, null); //上传头像失败
                }
            }

        } catch (MalformedURLException e) {
            Log.e("toUploadFile: ", e.toString());
        } catch (IOException e) {
            Log.e("toUploadFile: ", e.toString());
            if (null != avatarListener) {
                avatarListener.OnAvatarUploadResult(GoogleComDefine.ERROR, null); //上传头像失败
            }
        }
    }
}
