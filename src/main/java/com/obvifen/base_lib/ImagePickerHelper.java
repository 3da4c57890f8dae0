package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery (request 1001) or takes one with the camera (request 1002), and
 * tells the game the path of the stored image.
 */
public class ImagePickerHelper {

    private static final String TAG = "ImagePickerHelper";
    public static final int REQUEST_PHOTO_LIBRARY = 1001;
    public static final int REQUEST_CAMERA = 1002;

    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void openPhotoLibrary() {
        openPhotoLibrary(sActivity);
    }

    public static void openCamera() {
        openCamera(sActivity);
    }

    static void openPhotoLibrary(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
    }

    /**
     * The camera writes to the capture file that onPickFinish then reads.
     */
    static void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureFile()));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private static File getCaptureFile() {
        File dir = new File(sActivity.getExternalFilesDir(null), "photo");
        dir.mkdirs();
        return new File(dir, "capture.jpg");
    }

    /**
     * On success the image (the picked one, or the one the camera returned or wrote) is stored as
     * photo/pick.jpg and its path goes to the game in "ImagePickerHelper_OnPickFinish"; otherwise
     * the game hears "ImagePickerHelper_OnPickCancel".
     */
    public static void onPickFinish(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            CallbackToGame.send("ImagePickerHelper_OnPickCancel", String.valueOf(requestCode));
            return;
        }
        Uri source = data != null && data.getData() != null ? data.getData() : Uri.fromFile(getCaptureFile());
        File picked = new File(getCaptureFile().getParentFile(), "pick.jpg");
        try (InputStream in = sActivity.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(picked)) {
            Unity3DHelper.copy(in, out);
        } catch (Exception e) {
            Log.e(TAG, "onPickFinish read " + source + " failed: " + e);
            CallbackToGame.send("ImagePickerHelper_OnPickCancel", String.valueOf(requestCode));
            return;
        }
        CallbackToGame.send("ImagePickerHelper_OnPickFinish", picked.getPath());
    }

    /**
     * Scales the image so its longer edge is at most maxEdge (an image that fits keeps its size) and
     * writes it as JPEG at quality. Nothing in the project gives genType's values a meaning, so it
     * changes nothing. False when the source can't be read or dst written.
     */
    public static boolean resizeJpegImage(String srcPath, String dstPath, int quality, int maxEdge, int genType) {
        // Robolectric's legacy graphics decode even a missing file, so its absence is checked too.
        Bitmap src = new File(srcPath).isFile() ? BitmapFactory.decodeFile(srcPath) : null;
        if (src == null) {
            Log.e(TAG, "resizeJpegImage can't read " + srcPath);
            return false;
        }
        int longer = Math.max(src.getWidth(), src.getHeight());
        Bitmap dst = src;
        if (longer > maxEdge) {
            float scale = (float) maxEdge / longer;
            dst = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale), Math.round(src.getHeight() * scale), true);
        }
        try (OutputStream out = new FileOutputStream(dstPath)) {
            return dst.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            Log.e(TAG, "resizeJpegImage write failed: " + e);
            return false;
        }
    }
}
