package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs one pick for the extra "type" ("camera" takes a photo, anything else picks from the
 * gallery), hands the result to ImagePickerHelper and finishes.
 */
public class ImagePicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if ("camera".equals(getIntent().getStringExtra("type"))) {
            ImagePickerHelper.openCamera(this);
        } else {
            ImagePickerHelper.openPhotoLibrary(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        finish();
    }
}
