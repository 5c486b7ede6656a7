/*
 * Lets the player pick an avatar from the gallery or the camera, crop it, and pass the cropped
 * file on for upload. The two Choose methods check runtime permissions and then launch an activity
 * for its result. The result handling must then call OnPhotoAlbumReturn or OnCropPhoto, which
 * start a square UCrop crop, and finally OnPhotoComplete, which gives the cropped path to
 * GooglePicHD.GetUploadOssInfo. The camera and crop URIs are kept in static fields so that they
 * survive between these separate calls.
 */
package com.ralnefen.zgdwf.mi.head;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.ralnefen.zgdwf.mi.GoogleConnector;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoogleImagePicker
{
    /**
     * Set when the camera is launched and read back by OnCropPhoto; a second launch before the
     * first result arrives replaces it.
     */
    private static Uri imgUriOri;
    /**
     * Read by OnPhotoComplete but never assigned in this class, so it must be non-null before that
     * call.
     */
    public static Uri imgUriCrop;

    private File mCurrentPhotoFile;

    private static final int REQUEST_CODE_SAVE_IMG = 0;// 请求保存图片路径码
    private Context mContext = null;

    /**
     * If read or write storage permission is missing, it requests only the missing permissions
     * with code 10003 and returns without opening the gallery. The request must then be repeated
     * after the user grants them.
     */
    public void ChooseAvatarFromPhotoAlbum()
    {
        List<String> permission =new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //权限均已授予
        if (permission.size() == 0) {
            Intent new_intent = getPhotoPickIntent();

            GoogleConnector.getInstance().mainActivity.startActivityForResult(new_intent, 3024);
        } else {
            //请求权限方法
            String[] permissionsArray = permission.toArray(new String[permission.size()]);//将List转为数组
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissionsArray, 10003);
        }
    }

    // 获取到的是原图
    public static Intent getPhotoPickIntent() {
        // On API 30 and above the gallery opens directly through ACTION_PICK. Below that, any app
        // offering image content can answer through an untitled chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            return new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }else{
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            return Intent.createChooser(intent, null);
        }
    }
    // 去拍照
    public void ChooseAvatarFromTakePhoto()
    {
        // Works like the album path, but camera permission is also required and the request code
        // is 10004.
        List<String> permission =new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //权限均已授予
        if (permission.size() == 0) {
            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photofile = null;
            try {
                // If the file cannot be created, the camera intent is never started and the tap
                // does nothing.
                photofile = createOriImageFile();
            }catch (IOException e){
                e.printStackTrace();
            }

            if (photofile != null)
            {
                if (Build.VERSION.SDK_INT < 24) {
                    imgUriOri = Uri.fromFile(photofile);
                } else {
                    imgUriOri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".provider", photofile);
                }

                //授权写入路径
                cameraintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                //创建临时的路径保存照片
                cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
                // Request code 3022 marks the camera result. The photo is stored at imgUriOri, not
                // in the returned intent, which is why OnCropPhoto ignores its argument.
                GoogleConnector.getInstance().mainActivity.startActivityForResult(cameraintent, 3022);
            }
        } else {
            //请求权限方法
            String[] permissionsArray = permission.toArray(new String[permission.size()]);//将List转为数组
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissionsArray, 10004);
        }
    }

    public void OnCropPhoto(Intent data){
        doCrop(imgUriOri);
    }

    public void OnPhotoAlbumReturn(Intent data){
        // A null intent means the user backed out of the gallery, so no crop starts.
        if (data == null) {
            return;
        }

        try {
            doCrop(data.getData());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The crop is forced to a 1:1 ratio, scaled down to at most 200 by 200 pixels and saved as
     * JPEG. It goes to a new cache file named from System.currentTimeMillis(), so each crop gets
     * its own file.
     */
    private static void doCrop(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        // 设置隐藏底部容器，默认显示
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // 设置自由调整裁剪框
        options.setFreeStyleCropEnabled(true);

        //设置默认不显示网格
        options.setShowCropGrid(false);
        Uri outputUri = Uri.fromFile(new File(GoogleConnector.getInstance().mainActivity.getCacheDir(), System.currentTimeMillis() + ".jpg"));
        try
        {
            UCrop.of(sourceUri, outputUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(200, 200)
                .withOptions(options)
                .start(GoogleConnector.getInstance().mainActivity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("第三方裁剪工具  err :",e.getMessage());
        }
    }

    public void OnPhotoComplete(Intent data) {
        // A null intent means the crop was cancelled, so nothing is uploaded.
        if (data == null) {
            return;
        }

        GoogleConnector.getInstance().GooglePicHD.GetUploadOssInfo(imgUriCrop.getPath());
    }

    /**
     * The file goes in OriPicture under the app's external Pictures folder. createTempFile adds a
     * unique number between the HomePic_ timestamp prefix and ".jpg", so two shots taken in the
     * same second do not collide.
     */
    private static File createOriImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        File storageDir;


        storageDir = new File(UnityPlayer.currentActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ "/OriPicture");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    private static File createCropImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        File storageDir;

        // The directory depends on the SDK level: on API 30 and above it is a path under the
        // external storage root, and below that it is CropPicture under the app's Pictures folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            storageDir = new File(Environment.getExternalStorageDirectory(), "/" + imageFileName+".jpg");
        } else
        {
            storageDir = new File(UnityPlayer.currentActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        }

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }
}
