/*
 * Robolectric tests of StickerEditorActivity, from picking a source to saving. An image reaches
 * the editor either from the gallery, whose query the nested MediaProvider answers under the media
 * authority, or from a camera file the test writes itself. The test then leaves the rotate panel
 * and the tutorial, traces an outline on SelectView, and checks the preview, the saved PNG tray
 * icon or WebP sticker, and the pack stored in Hawk. Error paths cover a missing camera folder, a
 * file that is not an image, an empty gallery result and denied storage permission.
 */
package com.lorronia.stickermaker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.stickerdatalayer.StickerPack;
import com.lorronia.stickermaker.utils.AppConstants;
import com.lorronia.stickermaker.utils.view.SelectView;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerEditorActivityTest {
    /**
     * Both storage permissions; they are granted before any pick and passed back as denied in the
     * permission test.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Android's media provider, as the gallery answers: the picked image's path in the DATA column.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by pickFromGallery before the provider is registered; it is static because
         * Robolectric creates the provider instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns one row with only the DATA column, whatever the query asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private StickerEditorActivity activity;

    @Before
    public void storePacks() {
        // Pack 100 starts without a tray image and pack 200 with 0.png; each test replaces the
        // whole stored list.
        StickerPack fresh = new StickerPack("100", "Fresh", "Me", "", "", "", "", "", "");
        StickerPack withTray = new StickerPack("200", "With tray", "Me", "0.png", "", "", "", "", "");
        Hawk.put(AppConstants.getStickerPacksKey(), new ArrayList<>(Arrays.asList(fresh, withTray)));
    }

    /**
     * The extras name the pack and the slot: index 0 leads to the tray icon, saved as 0.png, and
     * index 1 to a sticker, saved as 1.webp.
     */
    private void open(String pack, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerEditorActivity.class)
                .putExtra(StickerEditorActivity.launcher.getPackIdentifierKey(), pack)
                .putExtra(StickerEditorActivity.launcher.getIndexKey(), index);
        activity = Robolectric.buildActivity(StickerEditorActivity.class, intent).setup().get();
    }

    /**
     * A picture whose left part is red and whose right part is blue.
     */
    private static Bitmap picture(int width, int height, int redWidth) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // Clipping to the first redWidth columns limits the red fill to the left part; when
        // redWidth equals width, the whole picture is red.
        canvas.clipRect(0, 0, redWidth, height);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    private static void write(Bitmap bitmap, OutputStream out) throws Exception {
        try (OutputStream stream = out) {
            // PNG is lossless, so the exact colours survive for the later pixel checks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * ButterKnife takes one click per frame, so the frame is let run after each.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickFromGallery(Bitmap picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        write(picture, new FileOutputStream(file));
        pickFromGallery(file);
    }

    private void pickFromGallery(File file) {
        // The provider's single DATA row will carry this path.
        MediaProvider.path = file.getAbsolutePath();
        // Registered under the media authority, which is the host of the content URI handed back
        // below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Granting storage first sends the gallery click straight to the picker instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        click(R.id.rlGallery);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent carries the actual get-content request in EXTRA_INTENT, so it is
        // unwrapped before its action and type are checked.
        Intent request = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // The result is delivered against the started intent, with a media URI that the registered
        // provider answers.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /**
     * Leaves the rotate panel, closes the tutorial (ticking "don't show again" when asked) and
     * waits for the drawing view to take the picture's size.
     */
    private SelectView startDrawing(boolean dontShowAgain) throws Exception {
        // Done on the rotate panel brings up the tutorial dialog.
        click(R.id.tvDoneRotation);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        if (dontShowAgain) {
            tutorial.findViewById(R.id.cbNotShowAgain).performClick();
        }
        tutorial.findViewById(R.id.tvGotIt).performClick();
        SelectView editor = activity.findViewById(R.id.editorView);
        // Waits until the editor is laid out smaller than the image area in width or height, taken
        // as the sign that it has been sized to the picture rather than filling its parent.
        Host.runUntil(() -> editor.getWidth() > 0 && editor.getWidth() < activity.findViewById(R.id.rlImage).getWidth()
                || editor.getHeight() > 0 && editor.getHeight() < activity.findViewById(R.id.rlImage).getHeight());
        return editor;
    }

    /**
     * Draws a closed outline through the given fractions of the view's size.
     */
    private static void outline(View view, float left, float top, float right, float bottom) {
        // Fractions are scaled by the current size, so 0.02 on a view 500 pixels wide lands at x
        // 10.
        float w = view.getWidth(), h = view.getHeight();
        // The last point repeats the first so that the path closes.
        float[][] points = {{left, top}, {right, top}, {right, bottom}, {left, bottom}, {left, top}};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN and the rest are MOVE; the UP below ends the gesture back at
            // the start point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points[i][0] * w, points[i][1] * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, left * w, top * h, 0));
    }

    private Bitmap saved(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        assertTrue(file.getPath(), file.exists());
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static StickerPack stored(String identifier) {
        List<StickerPack> packs = Hawk.get(AppConstants.getStickerPacksKey());
        for (StickerPack pack : packs) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        throw new AssertionError(identifier);
    }

    @Test
    public void trayIconFromTheGallery() throws Exception {
        open("100", 0);
        pickFromGallery(picture(300, 100, 300));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlRotate).getVisibility());
        // One tap on the rotate view turns the picture a quarter turn before drawing starts.
        click(R.id.rlRotateView);
        SelectView editor = startDrawing(true);

        // An outline just inside the edges encloses the whole picture.
        outline(editor, 0.02f, 0.02f, 0.98f, 0.98f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previewFrame).getVisibility());
        click(R.id.saveButton);

        byte[] png = Files.readAllBytes(new File(activity.getFilesDir(), "100/0.png").toPath());
        // The first two bytes match the PNG signature, so the tray icon was written as PNG.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Bitmap icon = saved("100/0.png");
        // The tray icon is 96x96 whatever the picture's size.
        assertEquals(96, icon.getWidth());
        assertEquals(96, icon.getHeight());
        // Turned upright, the 300x100 picture stands in the middle: clear at the sides, red inside.
        assertEquals(0, Color.alpha(icon.getPixel(5, 48)));
        // Column 48 is the centre of the 96-pixel icon, so it falls inside the upright picture,
        // while column 5 lies near the edge.
        assertEquals(Color.RED, icon.getPixel(48, 48));
        StickerPack pack = stored("100");
        assertEquals("0.png", pack.trayImageFile);
        // avoidCache is set on the pack once its tray icon changes.
        assertTrue(pack.avoidCache);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickerFromTheCamera() throws Exception {
        // Android keeps DCIM in the external storage directory, which Robolectric puts elsewhere.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Camera is created under DCIM; without it the camera click only shows a toast, as the
        // next test checks.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        open("200", 1);

        click(R.id.rlCamera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's own file provider authority, not from a raw file
        // path.
        assertEquals("com.lorronia.stickermaker.provider", output.getAuthority());
        // Opening the camera made exactly one file in Camera for the photo, and the test writes
        // the picture into it as a camera app would.
        File[] photos = camera.listFiles();
        assertEquals(1, photos.length);
        write(picture(400, 400, 200), new FileOutputStream(photos[0]));
        // The data intent is null, as camera apps return it after writing to EXTRA_OUTPUT, so the
        // activity has to read the file it created.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // false leaves the tutorial enabled, covering the other branch of startDrawing.
        SelectView editor = startDrawing(false);

        outline(editor, 0.02f, 0.02f, 0.98f, 0.98f);
        click(R.id.saveButton);

        byte[] webp = Files.readAllBytes(new File(activity.getFilesDir(), "200/1.webp").toPath());
        // Bytes 0 to 3 and 8 to 11 of a RIFF WebP file hold these tags, so the sticker was written
        // as WebP.
        assertEquals("RIFF", new String(webp, 0, 4, "US-ASCII"));
        assertEquals("WEBP", new String(webp, 8, 4, "US-ASCII"));
        Bitmap sticker = saved("200/1.webp");
        // Stickers come out at 512x512, while tray icons are 96x96.
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        StickerPack pack = stored("200");
        // Although the editor was opened with index 1, the sticker is the first entry in pack
        // 200's stored list.
        assertEquals("1.webp", pack.getStickers().get(0).imageFileName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraWithoutItsFolderShowsTheToastInsteadOfStarting() {
        // Same redirection as above, but Camera is not created, which the assertion confirms.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        open("200", 1);

        click(R.id.rlCamera);

        // No capture is started, and the toast says no image path was found.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.no_image_path_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFileThatIsNoImageShowsTheToastAndTheSourcesAgain() throws Exception {
        open("100", 0);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
        // The file has a .png name but text content, so only decoding can tell that it is not an
        // image.
        Files.write(file.toPath(), "not an image".getBytes("US-ASCII"));

        pickFromGallery(file);

        assertEquals(activity.getString(R.string.please_choose_valid_image), ShadowToast.getTextOfLatestToast());
        // The source choices come back and the rotate panel stays hidden, so the user can pick
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCameraGalleryLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlRotate).getVisibility());
    }

    private Bitmap preview() {
        // The preview ImageView holds a BitmapDrawable, whose bitmap is the cut-out result.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap();
    }

    @Test
    public void outlineKeepsOnlyTheEnclosedPartTrimmedAndFitted() throws Exception {
        open("200", 1);
        // 400x200, with the left half red and the right half blue.
        pickFromGallery(picture(400, 200, 200));
        SelectView editor = startDrawing(true);

        // The outline spans 2% to 45% of the width, inside the red half, so no blue should be
        // enclosed.
        outline(editor, 0.02f, 0.02f, 0.45f, 0.98f);

        Bitmap preview = preview();
        assertEquals(512, preview.getWidth());
        assertEquals(512, preview.getHeight());
        // Every fourth pixel is sampled; any blue of 128 or more would mean the cut leaked past
        // the outline.
        for (int x = 0; x < 512; x += 4) {
            for (int y = 0; y < 512; y += 4) {
                assertTrue("blue at " + x + "," + y, Color.blue(preview.getPixel(x, y)) < 128);
            }
        }
        // The red reaches near the top and bottom of the centre column, showing that the cut is
        // trimmed and scaled to fill the height.
        assertEquals(Color.RED, preview.getPixel(256, 12));
        assertEquals(Color.RED, preview.getPixel(256, 500));
        // The left edge at mid height is clear, because the narrow cut is centred with clear
        // margins.
        assertEquals(0, Color.alpha(preview.getPixel(2, 256)));
    }

    @Test
    public void outlineAroundNothingUsesTheWholePictureAndResetGoesBackToDrawing() throws Exception {
        open("200", 1);
        // The left half is red and the right half stays fully transparent, since a new ARGB_8888
        // bitmap starts clear.
        Bitmap halfClear = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(halfClear);
        canvas.clipRect(0, 0, 200, 200);
        canvas.drawColor(Color.RED);
        pickFromGallery(halfClear);
        SelectView editor = startDrawing(true);

        // The outline lies in the clear half, so it encloses no visible pixels.
        outline(editor, 0.6f, 0.1f, 0.95f, 0.9f);

        // With nothing enclosed, the whole picture is used, so its red shows at the centre of the
        // preview.
        assertEquals(Color.RED, preview().getPixel(256, 256));
        activity.findViewById(R.id.resetButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.previewFrame).getVisibility());
        assertEquals(View.VISIBLE, editor.getVisibility());
    }

    @Test
    public void deniedStoragePermissionShowsThePermissionDialog() {
        open("100", 0);
        click(R.id.rlGallery);
        // Without granted storage, the gallery click asks for permission with request code 46,
        // which the calls below reuse.
        assertEquals(46, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(46, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.storage_permission_msg),
                ((TextView) dialog.findViewById(R.id.tvPermissionMsg)).getText().toString());
        // Skip dismisses the dialog with a toast saying permission was denied.
        dialog.findViewById(R.id.tvSkip).performClick();
        assertEquals(activity.getString(R.string.permission_denied_alert), ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(46, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A second denial shows the dialog again, and Allow opens the app's system settings page
        // for a result under the same code.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(46, settings.requestCode);
    }

    @Test
    public void galleryResultWithoutAnImageShowsTheToast() {
        open("100", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        click(R.id.rlGallery);

        // An OK result whose intent has no data URI, so there is no image to load.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());

        assertEquals(activity.getString(R.string.no_image_path_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCameraGalleryLayout).getVisibility());
    }
}
