package com.ralnefen.zgdwf.mi.head;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralnefen.zgdwf.mi.GameTestBase;
import com.ralnefen.zgdwf.mi.utils.GoogleStringUtil;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ossserver.OssServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends GameTestBase {
    /**
     * Object key these tests expect the game to fetch for platform ID 42; it is stored under
     * heads/, the bucket that sendOssInfo names.
     */
    private static final String OBJECT_42 = "avatar/asia/000/000/000/42_avatar_large";
    private static final byte[] PICTURE = "picture bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private OssServer server;
    private File store;
    private String endpoint;

    @Before
    public void startOssServer() throws Exception {
        store = temp.newFolder("oss");
        // Port 0 lets the server take a free port; each object is a file at its request path under
        // store, so a key k in bucket heads ends up at store/heads/k.
        server = new OssServer(0, store);
        server.start();
        endpoint = "http://" + server.getHostname() + ":" + server.getListeningPort();
        send("SdkInit", "{}");
    }

    @After
    public void stopOssServer() {
        server.stop();
    }

    /**
     * Hands the game OSS credentials aimed at the local server; bucketurl is the key uploads go
     * to, which assertUploaded reads back as heads/avatar/upload/7.
     */
    private void sendOssInfo() {
        send("OssInfo", "{\"object\":{\"endpoint\":\"" + endpoint + "\",\"AccessKeyId\":\"id\",\"AccessKeySecret\":\"secret\","
                + "\"SecurityToken\":\"token\",\"bucket\":\"heads\",\"bucketurl\":\"avatar/upload/7\"}}");
    }

    /**
     * Head images are cached under the app's files folder, named by the md5 given to HeadGet or by
     * the ETag of an upload.
     */
    private File headFile(String name) {
        return new File(activity.getFilesDir(), ".cyplatform/headimage/" + name);
    }

    private void storeObject(String path, byte[] data) throws Exception {
        File file = new File(store, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    @Test
    public void headGetFromOssSavesTheObject() throws Exception {
        storeObject("heads/" + OBJECT_42, PICTURE);
        sendOssInfo();

        // HeadGet answers an empty string when nothing is cached and downloads in the background;
        // the avatar-center URL is never reachable here, so the bytes must come from the OSS
        // object for ID 42.
        assertEquals("", send("HeadGet", "{\"paltformID\":\"42\",\"md5\":\"m42\",\"url\":\"http://avatar.center.example/42\"}"));

        JSONObject data = awaitUnity("HeadDownload");
        assertEquals(1, data.getInt("Result"));
        assertEquals(42, data.getInt("userID"));
        assertEquals(headFile("m42").getPath(), data.getString("headPath"));
        assertArrayEquals(PICTURE, Files.readAllBytes(headFile("m42").toPath()));
    }

    /** UCrop's screen answers the game with its own result, once the player has cropped. */
    private void acceptCrop() throws Exception {
        // The game starts UCrop for a result with REQUEST_CROP; the real crop screen runs on that
        // intent, and its result is fed back to the game as Android would.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        UCropActivity screen = pressCrop(crop.intent);
        shadowOf(activity).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A 400x300 PNG, as a gallery or camera gives it. */
    private static void writePicture(OutputStream out) throws Exception {
        // Not square on purpose: assertUploaded expects 200x200, so the 400x300 source shows the
        // crop both squares and scales the picture.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    private void assertOnlyPermissionDialog(int requestCode) {
        // Robolectric records a permission request as an activity started with
        // ACTION_REQUEST_PERMISSIONS; the null check proves nothing else was opened before
        // permission.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.intent.getAction());
        assertEquals(requestCode, dialog.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** What was uploaded is the crop: a JPEG of 200x200, its MD5 the ETag, also kept as headimage/<ETag>. */
    private void assertUploaded() throws Exception {
        JSONObject data = awaitUnity("OssUpload");
        assertEquals(1, data.getInt("Result"));
        String etag = data.getString("md5");
        assertEquals(headFile(etag).getPath(), data.getString("headpath"));
        byte[] uploaded = Files.readAllBytes(new File(store, "heads/avatar/upload/7").toPath());
        // bin2hex gives lower-case hex while the server's ETag is upper-case, hence toUpperCase
        // before comparing.
        assertEquals(GoogleStringUtil.bin2hex(MessageDigest.getInstance("MD5").digest(uploaded)).toUpperCase(), etag);
        assertArrayEquals(uploaded, Files.readAllBytes(headFile(etag).toPath()));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertEquals(200, jpeg.outWidth);
        assertEquals(200, jpeg.outHeight);
    }

    @Test
    public void headAlbumAsksPermissionThenUploadsTheCroppedPicture() throws Exception {
        sendOssInfo();
        send("HeadAlbum", "{}");
        // Without storage permissions the first HeadAlbum only asks for them; the grant is not fed
        // back, so chooseFromAlbum sends HeadAlbum again.
        assertOnlyPermissionDialog(10003);

        chooseFromAlbum();
        acceptCrop();

        assertUploaded();
    }

    /** With storage permissions, HeadAlbum opens the gallery, which answers with a picture. */
    private void chooseFromAlbum() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("HeadAlbum", "{}");
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3024, gallery.requestCode);
        File picture = temp.newFile("gallery.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            writePicture(out);
        }
        // The gallery answers with a file Uri in the result data, which the game passes on to
        // UCrop.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void failedUploadReportsToUnity() throws Exception {
        sendOssInfo();
        chooseFromAlbum();
        // Stopped after the pick and before the crop, so the upload after the crop has no server
        // to reach and Unity gets -1.
        server.stop();
        acceptCrop();

        assertEquals(-1, awaitUnity("OssUpload").getInt("Result"));
    }

    @Test
    public void headPhotoAsksPermissionThenUploadsTheCroppedPhoto() throws Exception {
        sendOssInfo();
        send("HeadPhoto", "{}");
        assertOnlyPermissionDialog(10004);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("HeadPhoto", "{}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3022, camera.requestCode);
        // The game names where the camera writes through EXTRA_OUTPUT, a Uri of its own provider;
        // the test writes the picture there as a camera app would.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ralnefen.zgdwf.mi.provider", photo.getAuthority());
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            writePicture(out);
        }
        // Result data is null, as camera apps give with EXTRA_OUTPUT, so the game has to read back
        // the Uri it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        acceptCrop();

        assertUploaded();
    }

    @Test
    public void headGetOverHttpSavesTheFile() throws Exception {
        storeObject("plain/9.jpg", PICTURE);
        // No OssInfo is sent here: a URL on the local server is fetched over plain HTTP, and the
        // md5 is echoed back in HeadDownload.
        send("HeadGet", "{\"paltformID\":\"9\",\"md5\":\"m9\",\"url\":\"" + endpoint + "/plain/9.jpg\"}");

        JSONObject data = awaitUnity("HeadDownload");
        assertEquals(1, data.getInt("Result"));
        assertEquals(9, data.getInt("userID"));
        assertEquals("m9", data.getString("md5"));
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(data.getString("headPath")).toPath()));
    }

    @Test
    public void headGetCutOffMidwayKeepsNoFile() throws Exception {
        try (ServerSocket cutOff = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = cutOff.accept()) {
                    // Declares chunked encoding, announces a chunk of 0x64 = 100 bytes, sends only
                    // the 4 bytes of part and closes, so the download breaks midway.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\npart".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                }
            }).start();
            send("HeadGet", "{\"paltformID\":\"9\",\"md5\":\"m9\",\"url\":\"http://"
                    + cutOff.getInetAddress().getHostAddress() + ":" + cutOff.getLocalPort() + "/9.jpg\"}");

            assertEquals(-1, awaitUnity("HeadDownload").getInt("Result"));
        }
        // Checked after the socket is closed: a broken download must leave no partial file under
        // the md5's name.
        assertFalse(headFile("m9").exists());
    }

    @Test
    public void headGetOfACachedFileAnswersItsPath() throws Exception {
        headFile("m5").getParentFile().mkdirs();
        Files.write(headFile("m5").toPath(), PICTURE);
        // With the file already under headimage/<md5>, HeadGet answers its path at once instead of
        // an empty string.
        assertEquals(headFile("m5").getPath(),
                send("HeadGet", "{\"paltformID\":\"5\",\"md5\":\"m5\",\"url\":\"http://avatar.center.example/5\"}"));
    }

    @Test
    public void ossEventsWaitForOssInfoAndReportMissingObjects() throws Exception {
        storeObject("heads/" + OBJECT_42, PICTURE);
        send("HeadGet", "{\"paltformID\":\"42\",\"md5\":\"m42\",\"url\":\"http://avatar.center.example/42\"}");
        // Without OssInfo the game asks Unity for it and holds the download; no HeadDownload comes
        // until sendOssInfo.
        awaitUnity("OssInfo");
        assertNull(unityGot("HeadDownload"));
        sendOssInfo();
        assertEquals(1, awaitUnity("HeadDownload").getInt("Result"));

        // Cleared so awaitUnity, which reads the first message of a theme, cannot find the earlier
        // HeadDownload.
        UnityPlayer.messages.clear();
        send("HeadGet", "{\"paltformID\":\"43\",\"md5\":\"m43\",\"url\":\"http://avatar.center.example/43\"}");
        // Object 43 was never stored, so the server answers 404 NoSuchKey and Unity gets -1 with
        // no file kept.
        assertEquals(-1, awaitUnity("HeadDownload").getInt("Result"));
        assertFalse(headFile("m43").exists());
    }

    @Test
    public void cancelledGalleryOrCropUploadsNothing() throws Exception {
        sendOssInfo();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("HeadAlbum", "{}");
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        send("HeadAlbum", "{}");
        gallery = shadowOf(activity).getNextStartedActivityForResult();
        File picture = temp.newFile("gallery.jpg");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // An absence cannot be awaited, so background work gets half a second before the checks
        // that nothing was reported or stored.
        Thread.sleep(500);
        assertNull(unityGot("OssUpload"));
        assertFalse(new File(store, "heads").exists());
    }
}
