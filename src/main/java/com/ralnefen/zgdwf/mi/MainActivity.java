/*
 * Hosts the Unity player, initialises GoogleConnector with itself on creation, and routes the
 * avatar flow's activity results by request code to the shared GoogleImagePicker.
 */
package com.ralnefen.zgdwf.mi;

import android.content.Intent;
import android.os.Bundle;

import com.ralnefen.zgdwf.mi.head.GoogleImagePicker;
import com.unity3d.player.UnityPlayerActivity;
import com.yalantis.ucrop.UCrop;

public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleConnector.getInstance().Init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled gallery, camera or crop screen,
        // ends the flow here.
        if (resultCode != RESULT_OK) {
            return;
        }
        GoogleImagePicker imagePickerCtl = GoogleConnector.getInstance().imagePickerCtl;
        if (requestCode == 3024) {
            imagePickerCtl.OnPhotoAlbumReturn(data);
        } else if (requestCode == 3022) {
            imagePickerCtl.OnCropPhoto(data);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // OnPhotoComplete uploads from imgUriCrop, so the crop output must be stored before
            // that call.
            GoogleImagePicker.imgUriCrop = UCrop.getOutput(data);
            imagePickerCtl.OnPhotoComplete(data);
        }
    }
}
