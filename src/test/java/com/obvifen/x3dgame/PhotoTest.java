/*
 * Tests picking photos from the library or the camera, resizing to JPEG, saving to the gallery and
 * capturing the screen, all through a freshly started activity. Results reach the game as
 * UnitySendMessage lines that StartTest.heard() records in order, so the assertions index into
 * that list by position. Test images are blank ARGB bitmaps of chosen sizes, compressed into the
 * cache dir.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.obvifen.base_lib.ImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Photos, save to gallery and screen capture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private X3DGameActivity activity;

    @Before
    public void start() {
        // Log lines from start-up are cleared so that each test starts with an empty log.
        activity = StartTest.start();
        ShadowLog.clear();
    }

    private File image(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        File f = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank bitmap at quality 90; only its size and format matter to the tests.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return f;
    }

    private static void assertJpeg(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        // Checks only the two-byte JPEG start-of-image marker FF D8, not the rest of the file.
        assertTrue(b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
    }

    @Test
    public void pickFromLibraryAndCameraReachesGame() throws Exception {
        // Read permission is granted before openPhotoLibrary is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File src = image("src.jpg", 40, 20, Bitmap.CompressFormat.JPEG);
        activity.openPhotoLibrary();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick must use request code 1001, which also appears in the cancel message.
        assertEquals(1001, pick.requestCode);
        // Two results are fed in, first OK with the source file's URI and then a cancel. Their
        // messages arrive in that order as entries 0 and 1.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // The finish message ends with the path of the copy made for the game, and that copy must
        // match the source bytes.
        String path = StartTest.heard().get(0).replace("UnitySendMessage GameMain ImagePickerHelper_OnPickFinish ", "");
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals("UnitySendMessage GameMain ImagePickerHelper_OnPickCancel 1001", StartTest.heard().get(1));

        // TakePhoto runs the ImagePicker activity, whose camera writes to the file it was given.
        activity.TakePhoto("camera");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePicker.class.getName(), started.getComponent().getClassName());
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, started).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera intent names an output URI, and the test writes the photo there as a camera
        // app would.
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        byte[] photo = Files.readAllBytes(image("cam.jpg", 20, 30, Bitmap.CompressFormat.JPEG).toPath());
        Files.write(new File(out.getPath()).toPath(), photo);
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // The camera result is reported with the same path as the library pick and overwrites that
        // copy.
        assertEquals("UnitySendMessage GameMain ImagePickerHelper_OnPickFinish " + path, StartTest.heard().get(2));
        assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void resizeJpegImage() throws Exception {
        File src = image("big.jpg", 400, 200, Bitmap.CompressFormat.JPEG);
        File dst = new File(activity.getCacheDir(), "dst.jpg");
        // With these arguments the 400x200 image comes out 100x50, keeping its 2:1 ratio.
        assertTrue(activity.resizeJpegImage(src.getPath(), dst.getPath(), 80, 100, 0));
        Bitmap b = BitmapFactory.decodeFile(dst.getPath());
        assertEquals(100, b.getWidth());
        assertEquals(50, b.getHeight());
        assertJpeg(dst);
        // An image that fits keeps its size, still written as JPEG.
        File small = image("small.png", 80, 40, Bitmap.CompressFormat.PNG);
        // An 80x40 PNG keeps its width of 80, but is still re-encoded as JPEG.
        assertTrue(activity.resizeJpegImage(small.getPath(), dst.getPath(), 80, 100, 0));
        assertEquals(80, BitmapFactory.decodeFile(dst.getPath()).getWidth());
        assertJpeg(dst);
        // A missing source file makes the call return false.
        assertFalse(activity.resizeJpegImage(new File(activity.getCacheDir(), "none.jpg").getPath(), dst.getPath(), 80, 100, 0));
    }

    @Test
    public void updatePhotoSavesToGallery() throws Exception {
        File png = image("shot.png", 30, 30, Bitmap.CompressFormat.PNG);
        // Without WRITE_EXTERNAL_STORAGE, the call through CallPlatformFunc reports false to the
        // named script function.
        activity.CallPlatformFunc("UpdatePhoto", png.getPath(), "onSaved");
        ShadowLooper.idleMainLooper();
        assertEquals("UnitySendMessage GameMain CallScriptFunc {\"func\":\"onSaved\",\"param\":\"false\"}", StartTest.heard().get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.updatePhoto(png.getPath());
        ShadowLooper.idleMainLooper();
        // With the permission granted, the direct call shows this toast.
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
        activity.CallPlatformFunc("UpdatePhoto", png.getPath(), "onSaved");
        ShadowLooper.idleMainLooper();
        assertEquals("UnitySendMessage GameMain CallScriptFunc {\"func\":\"onSaved\",\"param\":\"true\"}", StartTest.heard().get(1));
        // The old way inserts the image itself and uses up the source file.
        activity.updatePhoto_old(png.getPath());
        // The count is 2: one toast from updatePhoto and one from updatePhoto_old. The
        // CallPlatformFunc call in between added none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(png.exists());
    }

    @Test
    public void screenCaptureWritesJpeg() throws Exception {
        File shot = new File(activity.getCacheDir(), "screen.jpg");
        // The looper is idled after init, and isScreenCaptureReady must be true before
        // ScreenCapture writes the JPEG to the given path.
        activity.ScreenCaptureInit();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isScreenCaptureReady());
        activity.ScreenCapture(shot.getPath(), 70);
        ShadowLooper.idleMainLooper();
        assertJpeg(shot);
    }
}
