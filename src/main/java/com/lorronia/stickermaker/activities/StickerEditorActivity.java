/*
 * Lets the user pick a photo from the gallery or camera, rotate it, trace a selection over it, and
 * save the selected part as one sticker slot of a pack, then record the pack in Hawk storage. The
 * Launcher puts a pack identifier and slot index into the Intent, and setupEditor reads them and
 * loads the matching StickerPack. Permission checks lead to the picker or camera.
 * handleActivityResult resolves a file path, and setSourceImage decodes it into originalBitmap
 * behind a rotate panel. Closing that panel shows the drawing view, and each finished selection
 * becomes previewBitmap, which saveSticker writes to disk before persistStickerPack updates
 * storage. originalBitmap, previewBitmap, stickerPack and stickerIndex are the state these steps
 * share.
 */
package com.lorronia.stickermaker.activities;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.callbacks.OnActionListener;
import com.lorronia.stickermaker.stickerdatalayer.StickerEntry;
import com.lorronia.stickermaker.stickerdatalayer.StickerPack;
import com.lorronia.stickermaker.utils.AppConstants;
import com.lorronia.stickermaker.utils.AppDialogs;
import com.lorronia.stickermaker.utils.AppInitializer;
import com.lorronia.stickermaker.utils.ActivityUtils;
import com.lorronia.stickermaker.utils.PermissionUtils;
import com.lorronia.stickermaker.utils.WebpUtils;
import com.lorronia.stickermaker.utils.logging.Logger;
import com.lorronia.stickermaker.utils.view.SelectView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * getConsentCallback hands this activity to the base class as its OnActionListener, and
 * markActivityStarted is the callback that repeats the setup and native-ad load done in onCreate.
 */
public class StickerEditorActivity extends ConsentAdActivity implements OnActionListener {

    @Override
    public void markActivityStarted() {
        ActivityUtils.setUp(this);
        ActivityUtils.loadNativeAd(flNativeAd, true, this);
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_sticker_editor;
    }

    @Override
    protected OnActionListener getConsentCallback() {
        return this;
    }


    @BindView(R.id.llCameraGalleryLayout)
    LinearLayout llCameraGalleryLayout;
    @BindView(R.id.editorView)
    SelectView editorView;
    @BindView(R.id.ivImage)
    AppCompatImageView ivImage;
    @BindView(R.id.rlImage)
    RelativeLayout rlImage;
    @BindView(R.id.loadingIndicator)
    CardView loadingIndicator;
    @BindView(R.id.ivRotate)
    AppCompatImageView ivRotate;
    @BindView(R.id.tvDoneRotation)
    AppCompatTextView tvDoneRotation;
    @BindView(R.id.rlRotate)
    RelativeLayout rlRotate;
    @BindView(R.id.rlRotateView)
    RelativeLayout rlRotateView;
    @BindView(R.id.rlCamera)
    RelativeLayout rlCamera;
    @BindView(R.id.rlGallery)
    RelativeLayout rlGallery;
    /**
     * The file decoded into originalBitmap. setSourceImage sets it either from a direct path or
     * from a path resolved from a content Uri.
     */
    private File selectedFile;
    @BindView(R.id.preview)
    AppCompatImageView preview;
    @BindView(R.id.saveButton)
    AppCompatButton saveButton;
    @BindView(R.id.resetButton)
    AppCompatButton resetButton;
    @BindView(R.id.previewFrame)
    RelativeLayout previewFrame;
    @BindView(R.id.flNativeAd)
    FrameLayout flNativeAd;
    @BindView(R.id.tvRotate)
    AppCompatTextView tvRotate;

    /**
     * These are checked before the gallery picker opens. A permission result counts as granted
     * only when every entry in it was granted.
     */
    private final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * These are checked before the camera opens. Storage permissions are included because the
     * photo is written to the public DCIM/Camera folder.
     */
    private final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * These request codes tell results apart in handleActivityResult and
     * onRequestPermissionsResult. The camera uses the literal 10 instead of REQUEST_CAMERA_CAPTURE
     * on SDK M and below.
     */
    private final int REQUEST_GALLERY = 45;
    private final int REQUEST_STORAGE_PERMISSION = 46;
    private final int REQUEST_STORAGE_PERMISSION_SAVE = 49;
    private final int REQUEST_CAMERA_CAPTURE = 47;
    private final int REQUEST_CAMERA_PERMISSION = 48;
    /**
     * Holds the last toast shown so that onBackPressed can cancel it.
     */
    private Toast toast;
    /**
     * The decoded source image at full resolution. Rotation replaces it, and the editor sizes its
     * views and stretches the selection mask to its dimensions.
     */
    private Bitmap originalBitmap;
    /**
     * The result of the latest selection. It is shown in preview, handed to saveSticker, and
     * recycled on reset and after a successful save.
     */
    private Bitmap previewBitmap;
    /**
     * Codes for two further picker flows in handleActivityResult. Each one resolves a filesystem
     * path from the Uri it returns.
     */
    final int REQUEST_PICK_DOCUMENT = 100;
    final int REQUEST_PICK_CONTENT = 101;
    /**
     * Holds "file:" plus the absolute path of the camera's target file, so that
     * Uri.parse(cameraFilePath).getPath() later yields the plain path.
     */
    String cameraFilePath = "";
    /**
     * A filesystem path produced by the camera or document flows and consumed by handlePickedPath.
     * Null or empty means no usable path was found.
     */
    private String imagePath = "";

    /**
     * The slot being edited, taken from the launch Intent. 0 is the tray icon, n >= 1 is sticker
     * n, and -1 means the extra was missing. persistStickerPack decrements this field in place.
     */
    private int stickerIndex = -1;
    /**
     * Sticker slots are fitted into an outputSize square, while the tray icon is refitted to 96x96
     * in saveSticker.
     */
    private int outputSize = 512; // output sticker width/height
    /**
     * Names both the pack's folder under getFilesDir and the pack entry matched in Hawk storage.
     */
    private String stickerPackIdentifier = "";
    /**
     * Set by findStickerPack, and null when no stored pack has the identifier. persistStickerPack
     * and updateStickerPacksInStore write its changes back to storage.
     */
    private StickerPack stickerPack;


    /**
     * Callers start the editor through this instance, so the extra keys written by start are the
     * same ones setupEditor reads back.
     */
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final String getPackIdentifierKey() {
            return "EXTRA_STICKER_PACK_IDENTIFIER";
        }

        public final String getIndexKey() {
            return "EXTRA_STICKER_INDEX";
        }

        /**
         * Stores the index and the identifier under the launcher's keys. An index of 0 makes
         * saveSticker write the tray icon instead of a sticker.
         */
        public final void start(Context context, String stickerPackIdentifier, int stickerIndex) {
            Intent starter = new Intent(context, StickerEditorActivity.class);
            starter.putExtra(StickerEditorActivity.launcher.getIndexKey(), stickerIndex);
            starter.putExtra(StickerEditorActivity.launcher.getPackIdentifierKey(), stickerPackIdentifier);
            context.startActivity(starter);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must bind before any view field is used, and the native library named webp
        // is loaded here, ahead of any save. The CHANGING transition animates previewFrame's size
        // as its children switch visibility.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        System.loadLibrary("webp");
        ActivityUtils.setUp(this);
        ActivityUtils.loadNativeAd(flNativeAd, true, this);
        previewFrame.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        setupEditor();
    }


    /**
     * Reads the launch extras, loads the pack and registers the drawing-finished listener. The
     * drawing view stays hidden until an image has been decoded and the rotate panel dismissed.
     */
    private void setupEditor() {
        startEntranceAnimations();
        editorView.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getString with a default returns "" when the key is absent. In that case the
                // identifier is empty and the camera/gallery chooser is hidden.
                String stickerPackIdentifier = extras.getString(launcher.getPackIdentifierKey(), "");
                stickerIndex = extras.getInt(launcher.getIndexKey(), -1);
                if (stickerPackIdentifier != null) {
                    this.stickerPackIdentifier = stickerPackIdentifier;
                    stickerPack = findStickerPack();
                    if (!TextUtils.isEmpty(this.stickerPackIdentifier)) {
                        llCameraGalleryLayout.setVisibility(View.VISIBLE);
                    } else {
                        llCameraGalleryLayout.setVisibility(View.GONE);
                    }
                }
            }
        }


        // Runs each time the user finishes a selection. The Path argument is not read;
        // buildEditedBitmap takes the mask from editorView.getDrawnBitmap instead.
        editorView.setOnDrawingFinishedListener((Path path) -> {
            showLoading();

            previewBitmap = buildEditedBitmap();

            // Fall back to the whole image when nothing usable was selected
            if (previewBitmap == null) {
                previewBitmap = trimTransparentBorders(originalBitmap);
                previewBitmap = fitBitmap(previewBitmap, outputSize, outputSize);
            } else {
                // A newly created bitmap of the same size and config has all pixels zero. sameAs
                // is therefore true only when the masked result is fully transparent, that is,
                // when the selection covered none of the image. That case also falls back to the
                // whole image.
                Bitmap bitmap = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(),
                        previewBitmap.getConfig());
                if (previewBitmap.sameAs(bitmap)) {
                    previewBitmap = trimTransparentBorders(originalBitmap);
                    previewBitmap = fitBitmap(previewBitmap, outputSize, outputSize);
                }
            }

            previewFrame.setVisibility(View.VISIBLE);
            editorView.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            hideLoading();
            preview.setImageBitmap(previewBitmap);

            // Both listeners are replaced on every finished selection. The save lambda reads
            // previewBitmap when it is clicked, so it writes the latest preview.
            saveButton.setOnClickListener(v -> saveSticker(previewBitmap));
            // Goes back to drawing with a cleared selection and frees the preview's pixels.
            resetButton.setOnClickListener(v -> {
                previewFrame.setVisibility(View.GONE);
                editorView.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.VISIBLE);
                editorView.clear();
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    previewBitmap.recycle();
                }

            });
        });

    }

    /**
     * Slides the camera and gallery buttons in from opposite sides. clearAnimation first drops any
     * animation still running on each view.
     */
    private void startEntranceAnimations() {
        Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.enter_from_left);
        rlCamera.clearAnimation();
        rlCamera.startAnimation(slideLeft);
        Animation popAnim = AnimationUtils.loadAnimation(this, R.anim.enter_from_right);
        rlGallery.clearAnimation();
        rlGallery.startAnimation(popAnim);
    }


    /**
     * rlGallery opens the image picker through startGalleryPick. rlRotateView rotates the
     * current bitmap.
     */
    @OnClick({R.id.tvDoneRotation, R.id.rlRotateView, R.id.rlGallery, R.id.rlCamera})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvDoneRotation:
                hideRotatePanel();
                break;
            case R.id.rlRotateView:
                rotateOriginalBitmap(originalBitmap);
                break;
            case R.id.rlGallery:
                startGalleryPick();
                break;
            case R.id.rlCamera:
                startCameraCapture();
                break;
            default:
                break;

        }
    }

    /**
     * This is the only caller of showEditorView, so drawing becomes possible only after the user
     * confirms the rotation.
     */
    private void hideRotatePanel() {
        ivRotate.clearAnimation();
        rlRotate.setVisibility(View.GONE);
        showEditorView();
    }

    /**
     * Creates the target file first and passes its Uri as EXTRA_OUTPUT, so the camera app writes
     * the full photo into that file. On SDK M and below a file Uri is used with request code 10.
     * Newer versions get a FileProvider content Uri with REQUEST_CAMERA_CAPTURE, and
     * handleActivityResult reads the path differently for each.
     */
    public void launchCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraImageUri = createCameraUri();
        if (cameraImageUri == null) {
            toast = Toast.makeText(this, getString(R.string.no_image_path_found), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            startActivityForResult(intentCamera, 10);
        } else {
            startActivityForResult(intentCamera, REQUEST_CAMERA_CAPTURE);
        }
    }

    /**
     * The Uri given to the camera. For request code 10 its getPath() is the file path.
     */
    Uri cameraImageUri;

    /**
     * Returns null when no file could be created. Newer SDKs use a FileProvider content Uri for
     * the camera app to write into, and the authority string has to match the provider configured
     * for the app.
     */
    private Uri createCameraUri() {
        File image = createImageFile();
        if (image == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return Uri.fromFile(image);
        } else {
            return FileProvider.getUriForFile(this, "com.lorronia.stickermaker.provider", image);
        }
    }

    private File createImageFile() {
        // Create an image file name
        Date date = new Date();
        // The prefix is IMG_ followed by a yyyyMMdd_HHmmss timestamp and a trailing underscore.
        // createTempFile appends random characters and .jpg, so two captures in the same second
        // still get different names.
        String timeStamp = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date.getTime()) + "_";
        File storageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = null;
        // createTempFile throws IOException when DCIM/Camera is missing or not writable. The
        // exception is printed, null is returned, and launchCamera shows a toast.
        try {
            image = File.createTempFile(timeStamp, ".jpg", storageDirectory);
            cameraFilePath = "file:" + image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }


    /**
     * Hides the chooser and loads imagePath as a direct file path. A null or empty path only shows
     * a toast and leaves the screen unchanged.
     */
    private void handlePickedPath() {
        if (imagePath != null && !imagePath.isEmpty()) {
            llCameraGalleryLayout.setVisibility(View.GONE);
            setSourceImage(imagePath, null);
        } else {
            toast = Toast.makeText(this, getString(R.string.no_image_path_found), Toast.LENGTH_SHORT);
            toast.show();
        }


    }

    /**
     * Picks and captures are processed only for RESULT_OK. The two permission request codes at the
     * end are checked whatever the result code is.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_GALLERY) {
                Uri selectedImageUri = intent.getData();
                if (selectedImageUri == null) {
                    toast = Toast.makeText(this, getString(R.string.no_image_path_found), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // The empty path makes setSourceImage resolve selectedImageUri to a file path.
                llCameraGalleryLayout.setVisibility(View.GONE);
                setSourceImage("", selectedImageUri);
            }
            // The switch has no case for REQUEST_GALLERY, so gallery results are handled only by
            // the block above.
            switch (requestCode) {

                case 10: {
                    if (cameraImageUri != null) {
                        // Case 10 only comes from older SDKs, where cameraImageUri is a file Uri
                        // and its path is already the filesystem path.
                        imagePath = cameraImageUri.getPath();
                        handlePickedPath();
                    }
                }
                break;
                case REQUEST_CAMERA_CAPTURE: {
                    // Here the camera was given a content Uri, whose path is not a filesystem
                    // path. The file path is rebuilt from cameraFilePath recorded in
                    // createImageFile instead.
                    imagePath = (Uri.parse(cameraFilePath).getPath());
                    handlePickedPath();

                    break;
                }


                case REQUEST_PICK_DOCUMENT:
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // Queries the returned Uri for the MediaStore DATA column and uses the
                        // first row as the path. Read failures in the try block are swallowed, so
                        // nothing is loaded.
                        Cursor filePathCursor = getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
                        filePathCursor.moveToFirst();
                        try {
                            imagePath = filePathCursor.getString(0);
                            handlePickedPath();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                    break;


                case REQUEST_PICK_CONTENT:

                    uri = intent.getData();
                    // The document-id lookup is tried first and a direct DATA query second. When
                    // both give null, the chooser is shown again with a toast.
                    imagePath = getRealPathFromUri(uri);
                    if (imagePath == null) {
                        imagePath = getGalleryImagePath(uri);
                        if (imagePath == null) {
                            llCameraGalleryLayout.setVisibility(View.VISIBLE);
                            toast = Toast.makeText(this, R.string.please_choose_valid_image, Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        } else {
                            handlePickedPath();
                        }
                    } else {
                        handlePickedPath();
                    }


                    break;
            }

        }
        // A result carrying a permission request code re-checks those permissions and continues to
        // the picker or camera only if all of them are now held.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (PermissionUtils.hasPermissions(this, storagePermissions)) {
                launchImagePicker(REQUEST_GALLERY);
            }
        }
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (PermissionUtils.hasPermissions(this, cameraPermissions)) {
                launchCamera();
            }
        }
    }


    /**
     * A non-empty path is used as is. Otherwise the Uri goes through getRealPathFromUri, then
     * getGalleryImagePath, and the chooser returns if both yield null. The rotate panel is shown
     * before decoding and hidden again if decoding fails.
     */
    private void setSourceImage(String path, Uri selectedImageUri) {
        if (path != null && !path.isEmpty()) {
            selectedFile = new File(path);
        } else {
            String realImagePath = getRealPathFromUri(selectedImageUri);
            if (realImagePath == null) {

                String galleryImagePath = getGalleryImagePath(selectedImageUri);
                if (galleryImagePath == null) {
                    llCameraGalleryLayout.setVisibility(View.VISIBLE);
                    toast = Toast.makeText(this, R.string.please_choose_valid_image, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                selectedFile = new File(galleryImagePath);
            } else {
                selectedFile = new File(realImagePath);
            }
        }
        rlRotate.setVisibility(View.VISIBLE);
        Animation objectRotateReverse = AnimationUtils.loadAnimation(context, R.anim.object_rotate_reverse);
        ivRotate.clearAnimation();
        ivRotate.startAnimation(objectRotateReverse);
        // decodeFile reads the image at full resolution and returns null for a missing or
        // undecodable file, which sends the user back to the chooser.
        originalBitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
        if (originalBitmap == null) {
            rlRotate.setVisibility(View.GONE);
            llCameraGalleryLayout.setVisibility(View.VISIBLE);
            toast = Toast.makeText(this, R.string.please_choose_valid_image, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        Glide.with(this).load(originalBitmap).into(ivImage);
    }


    /**
     * On versions after KitKat the Uri is treated as a document Uri whose id has the form type:id.
     * For example, image:42 gives 42, which is looked up by _ID among external images. Older
     * versions query the Uri directly. Every exception, including a non-document Uri or an empty
     * cursor, ends in null, and callers then fall back to getGalleryImagePath.
     */
    public String getRealPathFromUri(Uri contentUri) {
        try {

            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    String wholeID = DocumentsContract.getDocumentId(contentUri);
                    String[] splits = wholeID.split(":");
                    String id = splits[1];
                    String sel = MediaStore.Images.Media._ID + "=?";
                    cursor = getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    proj, sel, new String[]{id}, null);
                } else {
                    cursor = getContentResolver().query(contentUri, proj, null, null, null);
                }
            } catch (Exception e) {
                Logger.logWarning("getRealPathFromURI", e.getMessage());
            }

            String path = null;
            try {
                // If the query threw, cursor is null and getColumnIndex throws
                // NullPointerException, which is caught below with path left null.
                assert cursor != null;
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);

            } catch (NullPointerException e) {
                Logger.logWarning("getRealPathFromURI", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return path;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Replaces originalBitmap with what AppInitializer.rotate returns. Later selections and the
     * editor's sizing therefore use the rotated dimensions.
     */
    private void rotateOriginalBitmap(Bitmap originalBitmap) {
        showLoading();
        this.originalBitmap = AppInitializer.rotate(originalBitmap);
        Glide.with(this).load(this.originalBitmap).into(ivImage);
        // The listener removes itself on the next global layout of ivImage, so the loading card is
        // hidden exactly once per rotation.
        ivImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hideLoading();
                    }
                }
        );
    }


    /**
     * The confirm action opens app settings with requestCode when the system would not show a
     * rationale for these permissions, and otherwise asks for them again. Cancelling only shows a
     * denial toast.
     */
    private void requestPermissionWithRationale(final String[] permissions, final int requestCode, String msg) {

        PermissionUtils permissionUtils = PermissionUtils.getInstance();
        permissionUtils.showPermissionDialog(this,
                msg,
                "",
                (view) -> {
                    if (!PermissionUtils.shouldShowRationale(this,
                            permissions)) {
                        AppInitializer.openAppSettings(this, requestCode);
                    } else {
                        PermissionUtils.requestPermissions(this,
                                permissions, requestCode);
                    }
                },
                (view1) -> {
                    toast = Toast.makeText(this, getString(R.string.permission_denied_alert), Toast.LENGTH_SHORT);
                    toast.show();
                });
    }

    /**
     * Continues only when the count of granted entries equals the length of grantResults. An empty
     * grantResults passes, since 0 equals 0. For REQUEST_STORAGE_PERMISSION_SAVE a full grant
     * triggers nothing further here.
     */
    private void handleStoragePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> grantedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            }
        }
        if (grantedPermissions.size() == grantResults.length) {
            if (requestCode == REQUEST_STORAGE_PERMISSION) {
                launchImagePicker(REQUEST_GALLERY);
            }

        } else {
            requestPermissionWithRationale(storagePermissions, requestCode, getString(R.string.storage_permission_msg));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            handleStoragePermissionResult(requestCode, permissions, grantResults);
        }
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            handleCameraPermissionResult(requestCode, permissions, grantResults);
        }

        if (requestCode == REQUEST_STORAGE_PERMISSION_SAVE) {
            handleStoragePermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the camera only when every requested permission was granted. Otherwise it shows the
     * rationale dialog for the full camera set.
     */
    private void handleCameraPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> grantedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            }
        }
        if (grantedPermissions.size() == grantResults.length) {
            launchCamera();
        } else {
            requestPermissionWithRationale(cameraPermissions, requestCode, getString(R.string.camera_permission_msg));
        }
    }

    private void launchImagePicker(int requestCode) {
        Intent intent = new Intent();
        intent.setTypeAndNormalize("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(
                Intent.createChooser(intent, "Select Picture"), requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        handleActivityResult(requestCode, resultCode, intent);

    }


    /**
     * Goes straight to the camera when all camera permissions are held. Otherwise it requests
     * them, and the answer arrives in onRequestPermissionsResult.
     */
    private void startCameraCapture() {
        if (PermissionUtils.hasPermissions(this, cameraPermissions)) {
            launchCamera();
        } else {
            PermissionUtils.requestPermissions(this, cameraPermissions, REQUEST_CAMERA_PERMISSION);
        }
    }

    public void startGalleryPick() {
        if (PermissionUtils.hasPermissions(this, storagePermissions)) {
            launchImagePicker(REQUEST_GALLERY);
        } else {
            PermissionUtils.requestPermissions(this,
                    storagePermissions, REQUEST_STORAGE_PERMISSION);
        }
    }

    public final int getStickerIndex() {
        return this.stickerIndex;
    }

    public final String getStickerPackIdentifier() {
        return this.stickerPackIdentifier;
    }


    /**
     * Writes into files/<identifier>/ with the slot as the file name: 0.png for the tray icon and
     * n.webp for sticker n. The file is written before persistStickerPack runs, which matters
     * because that method decrements stickerIndex. When the write fails, nothing is persisted and
     * the screen stays open.
     */
    private void saveSticker(Bitmap bitmap) {
        File packDirectory = new File(getFilesDir().getPath() + "/" + getStickerPackIdentifier());

        if (!packDirectory.isDirectory()) {
            packDirectory.mkdir();
        }
        boolean saved = false;

        // Index 0 is the tray icon, stored as a 96x96 PNG
        if (getStickerIndex() == 0) {
            saved = compressToFile(new File(packDirectory.getPath() + "/0.png"),
                    fitBitmap(bitmap, 96, 96), Bitmap.CompressFormat.PNG, 100);

            if (saved) {
                persistStickerPack();
                finish();
            }
        } else {
            // Sticker slots are written at the bitmap's current size, which the drawing flow has
            // already fitted to outputSize.
            saved = compressToFile(new File(packDirectory.getPath() + "/" + getStickerIndex() + ".webp"), bitmap, Bitmap.CompressFormat.WEBP, 75);
        }

        // On success the preview's pixels are freed, the pack record is updated and the screen is
        // closed.
        if (saved) {

            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewBitmap.recycle();
            }

            persistStickerPack();

            onBackPressed();
        }
    }


    /**
     * Scales the bitmap to fit inside reqWidth x reqHeight while keeping its aspect ratio, and
     * centres it. For example, a 1000x500 bitmap into 512x512 scales by 0.512 to 512x256, drawn
     * from y=128 to 384, with transparent bands above and below.
     */
    private final Bitmap fitBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        int calcWidth;
        int calcHeight;
        // True when the bitmap is relatively wider than the target, so width is the limiting side.
        // For 1000x500 into 512x512 this compares 1.95 and 0.98.
        boolean aspectBitmap = bitmap.getWidth() / ((float) reqWidth) >= bitmap.getHeight() / ((float) reqHeight);
        if (aspectBitmap) {
            calcWidth = reqWidth;
            calcHeight = (int) (reqWidth / (float) bitmap.getWidth() * bitmap.getHeight());
        } else {
            calcHeight = reqHeight;
            calcWidth = (int) (reqHeight / (float) bitmap.getHeight() * bitmap.getWidth());
        }
        // The output always has the requested size in ARGB_8888, and any area outside the scaled
        // image stays transparent.
        Bitmap resizedBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        float scaleX = calcWidth / (float) bitmap.getWidth();
        float scaleY = calcHeight / (float) bitmap.getHeight();
        float pivotX = reqWidth / 2.0F;
        float pivotY = reqHeight / 2.0F;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(matrix);
        // FILTER_BITMAP_FLAG gives bilinear filtering when scaling. The bitmap is drawn centred on
        // the pivot, so scaling about the pivot keeps it centred.
        canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth() / 2, pivotY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return resizedBitmap;
    }


    /**
     * Returns true unless encoding or writing throws. The quality argument is not read: PNG is
     * encoded at 100 and WebP at 75 by WebpUtils.encodeWebp.
     */
    public final boolean compressToFile(File file, Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        try {
            if (compressFormat == Bitmap.CompressFormat.PNG) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                WebpUtils.writeBytesToFile(file.getAbsolutePath(), bitmapdata);
            } else {
                Log.i("ABC", "Bitmap Compression started");
                byte[] byteArray = WebpUtils.encodeWebp(bitmap, 75);

                WebpUtils.writeBytesToFile(file.getAbsolutePath(), byteArray);
                Log.i("ABC", "Bitmap Compression complted");
            }
            return true;
        } catch (Exception e) {
            Logger.logWarning("bitmap compress", e.getMessage());
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels a pending toast so it does not stay on screen after the activity closes.
        if (toast != null) {
            toast.cancel();
        }
        ActivityUtils.onBackPressed(this);
        super.onBackPressed();
    }

    public final void showLoading() {
        this.loadingIndicator.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        this.loadingIndicator.setVisibility(View.GONE);
    }


    // Crops away the fully transparent borders of the bitmap
    private static Bitmap trimTransparentBorders(Bitmap bitmap) {
        // Finds the bounding box of pixels that are not 0 and returns a copy cropped to it. Any
        // exception, for example a null input, returns null.
        Bitmap resultBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int xMin = 0;
            rangeX:
            for (int i = 0; i < bitmap.getWidth(); i++) {
                for (int j = 0; j < bitmap.getHeight(); j++) {
                    // Only a pixel value of exactly 0 counts as empty, so a transparent pixel with
                    // colour bits set is kept.
                    if (!(pixels[i + (j * bitmap.getWidth())] == 0)) {
                        xMin = i;
                        break rangeX;
                    }
                }
            }
            int yMin = 0;
            rangeY:
            for (int i = 0; i < bitmap.getHeight(); i++) {
                // Each later scan starts from the bounds already found, because no non-zero pixel
                // can lie outside them.
                for (int j = xMin; j < bitmap.getWidth(); j++) {
                    if (!(pixels[j + (i * bitmap.getWidth())] == 0)) {
                        yMin = i;
                        break rangeY;
                    }
                }
            }
            // If every pixel is 0, all four scans find nothing. The bounds stay 0, 0, width and
            // height, and the full-size image is returned.
            int xMax = width;
            rangeX:
            for (int i = bitmap.getWidth() - 1; i >= xMin; i--) {
                for (int j = bitmap.getHeight() - 1; j >= yMin; j--) {
                    if (!(pixels[i + (j * bitmap.getWidth())] == 0)) {
                        xMax = i + 1;
                        break rangeX;
                    }
                }
            }
            int yMax = height;
            rangeY:
            for (int i = bitmap.getHeight() - 1; i >= yMin; i--) {
                for (int j = bitmap.getWidth() - 1; j >= xMin; j--) {
                    if (!(pixels[j + (i * bitmap.getWidth())] == 0)) {
                        yMax = i + 1;
                        break rangeY;
                    }
                }
            }
            // For a 10x10 bitmap whose only non-zero pixel is at (3,7), the bounds come out as
            // xMin=3, yMin=7, xMax=4, yMax=8, giving a 1x1 crop.
            resultBitmap = Bitmap.createBitmap(bitmap, xMin, yMin, xMax - xMin, yMax - yMin);
        } catch (Exception e) {
        }
        return resultBitmap;
    }

    /**
     * Queries the Uri for the DATA column. It returns "" for a null Uri, the column value or ""
     * when the query fails, and null only if something outside that query throws.
     */
    public String getGalleryImagePath(Uri data) {
        try {
            if (data != null) {
                String filePath = "";
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                try (Cursor cursor = getContentResolver().query(data,
                        filePathColumn, null, null, null)) {

                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                        return filePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return filePath;
                }
            }
            return "";

        } catch (Exception e) {
            Logger.logObject("getPathFromGallery", e.getMessage());
        }
        return null;
    }

    private void showEditorView() {
        hideLoading();
        editorView.setVisibility(View.VISIBLE);



        // Size the editor and image views to the bitmap's aspect ratio once the container is measured
        rlImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed at once so the sizing runs on the first draw only, after rlImage
                        // has been measured.
                        rlImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        int finalHeight = rlImage.getMeasuredHeight();
                        int finalWidth = rlImage.getMeasuredWidth();

                        // The scale is the smaller of container/width and container/height.
                        // For example, a 1080x1200 container and a 2000x1000 bitmap give 0.54
                        // and 1.2, so both views become 1080x540.
                        int bitmapWidth = originalBitmap.getWidth();
                        int bitmapHeight = originalBitmap.getHeight();

                        double widthRatio = (double) finalWidth / (double) bitmapWidth;
                        double heightRatio = (double) finalHeight / (double) bitmapHeight;

                        // Keeps the smaller ratio in widthRatio, so the whole bitmap fits in both
                        // directions.
                        if (widthRatio <= heightRatio) {

                        } else {
                            widthRatio = heightRatio;
                        }

                        int targetWidth = (int) (bitmapWidth * widthRatio);
                        int targetHeight = (int) (bitmapHeight * widthRatio);
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(targetWidth, targetHeight);
                        // Both views get the same centred params, so the drawing surface lies
                        // exactly over the displayed image, which buildEditedBitmap relies on when
                        // it stretches the mask.
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        editorView.setLayoutParams(params);
                        ivImage.setLayoutParams(params);
                        Log.i("ABC", "target Width, Height : " + targetWidth + "," + targetHeight);
                        return true;
                    }
                }
        );
        // Shown only while the pack's avoidCache flag is false. The answer is stored as the flag
        // and written to storage at once.
        if (!stickerPack.avoidCache) {
            AppDialogs.showGifDialog(this, view -> {
            }, response -> {
                if (response) {
                    stickerPack.setAvoidCache(true);
                } else {
                    stickerPack.setAvoidCache(false);
                }
                updateStickerPacksInStore();
            });
        }
    }


    // Masks the original image with the drawn selection, then trims and fits it to the output size
    private Bitmap buildEditedBitmap() {
        // Any exception leaves output null, and the drawing listener then uses the whole image.
        Bitmap output = null;
        try {

            Bitmap drawnBitmap = Bitmap.createBitmap(editorView.getDrawnBitmap());

            // copyToArgb draws into a new ARGB_8888 bitmap, so the recycle inside resizeBitmap
            // hits this copy and not a bitmap the editor view holds.
            drawnBitmap = copyToArgb(drawnBitmap, true);

            // The mask is drawn at the view's size. Stretching it to the original's dimensions
            // puts each mask pixel over the source pixel beneath it, because the view was sized to
            // the bitmap's aspect ratio.
            Bitmap resizedDrawnBitmap = resizeBitmap(drawnBitmap, originalBitmap.getWidth(), originalBitmap.getHeight());

            Bitmap masked = Bitmap.createBitmap(resizedDrawnBitmap.getWidth(), resizedDrawnBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(masked);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // With DST_IN the original's pixels are kept only where the mask has alpha, scaled by
            // that alpha. Unselected areas become fully transparent and are cropped by
            // trimTransparentBorders.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            canvas.drawBitmap(originalBitmap, 0f, 0f, null);
            canvas.drawBitmap(resizedDrawnBitmap, 0f, 0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Bitmap trimmed = trimTransparentBorders(masked);
            output = fitBitmap(trimmed, outputSize, outputSize);

        } catch (Exception e) {

        }
        return output;
    }

    /**
     * Redraws orig into an ARGB_8888 bitmap of the same size. The trim is skipped when skipTrim is
     * true.
     */
    private Bitmap copyToArgb(Bitmap orig, boolean skipTrim) {
        Bitmap result = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(orig, 0, 0, null);
        if (skipTrim) {
            return result;
        }
        return trimTransparentBorders(result);
    }


    /**
     * Scales each axis separately to exactly targetWidth x targetHeight. toTransform is recycled
     * here, so callers must not use it afterwards.
     */
    public Bitmap resizeBitmap(Bitmap toTransform, int targetWidth, int targetHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Matrix matrix = new Matrix();
        // Scales independently on each axis to exactly targetWidth x targetHeight. For example, a
        // 1080x1080 mask stretched to a 3000x4000 original uses factors of about 2.78 and 3.70.
        matrix.postScale(((float) targetWidth) / ((float) width), ((float) targetHeight) / ((float) height));
        Bitmap newMap = Bitmap.createBitmap(toTransform, 0, 0, width, height, matrix, false);
        toTransform.recycle();
        return newMap;
    }


    /**
     * Rebuilds the stored list with the edited pack first, one copy for each stored pack with the
     * same identifier, followed by all other non-null packs in their old order. The edited pack is
     * written only if its identifier is already stored.
     */
    private void updateStickerPacksInStore() {
        List<StickerPack> currentPacks = Hawk.get(AppConstants.getStickerPacksKey(), new ArrayList<StickerPack>());
        List<StickerPack> newPacks = new ArrayList<>();

        for (StickerPack pack : currentPacks) {
            if (pack.identifier.equals(stickerPackIdentifier)) {
                newPacks.add(stickerPack);
            }
        }
        if (Hawk.contains(AppConstants.getStickerPacksKey())) {
            for (StickerPack obj : currentPacks) {
                if (obj != null) {
                    if (obj.identifier.equals(stickerPackIdentifier)) {

                    } else {
                        newPacks.add(obj);
                    }
                }
            }
        }
        Hawk.put(AppConstants.getStickerPacksKey(), newPacks);
    }

    private void persistStickerPack() {
        // Slot 0 only sets the tray file name, while other slots update the sticker list. Both
        // then recompute the size and rewrite storage in the same way as
        // updateStickerPacksInStore.
        if (stickerIndex == 0) {
            stickerPack.trayImageFile = stickerIndex + ".png";
        } else {
            if (stickerPack.stickers == null) {
                stickerPack.stickers = new ArrayList<>();
            }
            int index = stickerIndex;
            List<StickerEntry> stickers = stickerPack.stickers;
            try {
                // Sticker n lives at list position n-1, and the pre-decrement leaves stickerIndex
                // at n-1. For index 3 in a two-sticker list, set(2) throws, and add(2) then
                // appends the entry, giving three. For index 5 in the same list both calls throw,
                // only a warning is logged, and no entry is added.
                stickers.set(--stickerIndex, new StickerEntry(index + ".webp", new ArrayList<>()));
            } catch (Exception e) {
                try {
                    if (e instanceof IndexOutOfBoundsException) {
                        stickers.add(stickerIndex, new StickerEntry(index + ".webp", new ArrayList<>()));
                    }
                } catch (IndexOutOfBoundsException exception) {
                    Logger.logWarning("OnActivityResult", e.getMessage());
                }
            }
            stickerPack.totalSize = stickerPack.stickers.size();
        }
        // totalSize is overwritten here with the byte sum of the tray file and every sticker path
        // as stored. A missing file adds 0, since File.length returns 0 for it.
        long total = new File(stickerPack.trayImageFile).length();

        if (stickerPack.stickers != null) {
            for (StickerEntry sticker : stickerPack.stickers) {
                sticker.setSize(new File(sticker.path).length());
                total = total + new File(sticker.path).length();
            }
        }
        stickerPack.totalSize = total;
        List<StickerPack> currentPacks = Hawk.get(AppConstants.getStickerPacksKey(), new ArrayList<StickerPack>());
        List<StickerPack> newPacks = new ArrayList<>();
        for (StickerPack pack : currentPacks) {
            if (pack.identifier.equals(stickerPackIdentifier)) {
                newPacks.add(stickerPack);
            }
        }
        if (Hawk.contains(AppConstants.getStickerPacksKey())) {
            for (StickerPack obj : currentPacks) {
                if (obj != null) {
                    if (obj.identifier.equals(stickerPackIdentifier)) {

                    } else {
                        newPacks.add(obj);
                    }
                }
            }
        }
        Hawk.put(AppConstants.getStickerPacksKey(), newPacks);
    }

    /**
     * Returns the first stored pack whose identifier equals the field, or null when there is none
     * or nothing has been stored.
     */
    private StickerPack findStickerPack() {
        StickerPack stickerPackUpdated = null;
        for (StickerPack pack : Hawk.get(AppConstants.getStickerPacksKey(), new ArrayList<StickerPack>())) {
            if (pack.identifier.equals(stickerPackIdentifier)) {
                stickerPackUpdated = pack;
                break;
            }
        }
        return stickerPackUpdated;
    }

}
