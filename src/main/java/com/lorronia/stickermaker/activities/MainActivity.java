/*
 * Home screen with two tabs, one for the bundled sticker packs and one for the user's own packs,
 * plus a toolbar with settings, remove-ads and rate icons and a native ad slot. On a launch where
 * the copy flag is not stored, setUpScreen copies the asset folders 1 to 9 into internal storage
 * on a background task and builds the pager only when that task ends; otherwise it builds the
 * pager at once. Ad visibility follows the consent and remove-ads preferences, checked in onResume
 * and again in markActivityStarted. A newer Play Store version brings up an update prompt that
 * closes this screen.
 */
package com.lorronia.stickermaker.activities;

import android.animation.LayoutTransition;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.callbacks.EventCallback;
import com.lorronia.stickermaker.callbacks.OnActionListener;
import com.lorronia.stickermaker.datalayers.storage.AppPref;
import com.lorronia.stickermaker.fragments.DefaultStickerFragment;
import com.lorronia.stickermaker.fragments.MyStickersFragment;
import com.lorronia.stickermaker.notification.service.NotificationService;
import com.lorronia.stickermaker.update.UpdateChecker;
import com.lorronia.stickermaker.utils.ActivityUtils;
import com.lorronia.stickermaker.utils.AppConstants;
import com.lorronia.stickermaker.utils.AppDialogs;
import com.lorronia.stickermaker.utils.AppInitializer;
import com.lorronia.stickermaker.utils.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends ConsentAdActivity implements OnActionListener {

    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.flNativeAd)
    FrameLayout flNativeAd;
    @BindView(R.id.btnStickers)
    AppCompatButton btnStickers;
    @BindView(R.id.btnMyStickers)
    AppCompatButton btnMyStickers;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.loadingIndicator)
    CardView loadingIndicator;
    @BindView(R.id.ivAds)
    AppCompatImageView ivAds;
    @BindView(R.id.ivRateApp)
    AppCompatImageView ivRateApp;
    /**
     * Holds the copy task, which is created only on launches where the copy flag is not yet
     * stored.
     */
    private CopyAssetsTask copyTask;
    /**
     * Written on the background thread by copyAssetFile and read in onCopyDone on the main thread;
     * it only ever turns true, so one failed file keeps the copy flag unset for the whole run.
     */
    private boolean assetCopyFailed;

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected OnActionListener getConsentCallback() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises Fresco's image pipeline before the screen and its fragments are set up.
        Fresco.initialize(this);
        // Assigned before setUpScreen because showToolbarIcons reads its preferences through
        // activeContext.
        activeContext = this;
        setUpScreen();
    }

    private MyStickersFragment myStickersFragment;
    private DefaultStickerFragment allStickersFragment;

    public MyStickersFragment getMyStickersFragment() {
        return myStickersFragment;
    }

    /**
     * Fired by DefaultStickerFragment once the bundled packs have loaded: My Stickers then reloads
     * the stored packs.
     */
    public EventCallback getEventCallback() {
        return () -> getMyStickersFragment().reloadPacks();
    }

    private void setupViewPager() {
        // Relies on the ViewPager already having a LayoutTransition; getLayoutTransition returns
        // null when none is set.
        viewPager.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        tabs.setupWithViewPager(viewPager);

        StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager());
        // These instances only set the page count and titles: getItem serves positions 0 and 1
        // from the lazily created allStickersFragment and myStickersFragment fields, which
        // getMyStickersFragment returns.
        adapter.addPage(new DefaultStickerFragment(), "All Stickers");
        adapter.addPage(new MyStickersFragment(), "My Stickers");
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Publishes the visible tab to a shared static flag: position 0 means All
                // Stickers, and any other position means My Stickers.
                if (position == 0) {
                    AppConstants.isAllStickersTab = true;

                } else {
                    AppConstants.isAllStickersTab = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setCurrentItem(0);
    }

    private void setUpScreen() {
        showToolbarIcons();
        // Starts the notification service unless the ActivityManager already reports it running.
        startServiceIfNotRunning(NotificationService.class);
        checkPlayStoreVersion();

        AppPref pref = AppPref.getInstance(this);
        // Defaults to false, so a fresh install always starts the copy task.
        boolean didCopyAssets = pref.getValue("STORE_ASSET_IMAGES", false);

        if (!didCopyAssets) {
            // The flag is marked once the copy has ended without a failed file (onCopyDone), so a
            // copy that is cut short or fails runs again on the next launch.
            copyTask = new CopyAssetsTask();

            copyTask.execute();
        } else {
            setupViewPager();
        }
    }

    @Override
    public void markActivityStarted() {
        // Uses the same visibility rules as onResume: the native ad shows only once ad consent is
        // stored, and the ads icon is hidden once ads have been removed.
        if (AppPref.getInstance(MainActivity.this).getValue("ADS_CONSENT_SET_KEY", false)) {
            ActivityUtils.showNativeAd(flNativeAd, false, this);
        } else {
            flNativeAd.setVisibility(View.GONE);
        }
        if (AppPref.getInstance(activeContext).getValue("REMOVE_ADS_KEY", false)) {
            ivAds.setVisibility(View.GONE);
        } else {
            ivAds.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Moves the copy off the main thread: onPreExecute shows the loading card, doInBackground
     * copies, and onPostExecute runs on the main thread to store the flag, hide the card and build
     * the pager.
     */
    private class CopyAssetsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The bound views may be null when this runs, so each use is checked.
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            copyBundledPacks();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            onCopyDone(result);
        }

        protected void onCopyDone(Void result) {
            // The flag is stored only when no file failed, but the pager is built either way, so
            // the tabs show whatever was copied.
            if (!assetCopyFailed) {
                AppPref.getInstance(MainActivity.this).setValue("STORE_ASSET_IMAGES", true);
            }
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }

            if (viewPager != null) {
                setupViewPager();
            }
        }
    }

    private void copyBundledPacks() {
        // Folders 1 to 9 must exist first, because copyAssetFile writes into filesDir/<folder>/
        // with a FileOutputStream, which does not create missing parent directories.
        createDirectory("1");
        createDirectory("2");
        createDirectory("3");
        createDirectory("4");
        createDirectory("5");
        createDirectory("6");
        createDirectory("7");
        createDirectory("8");
        createDirectory("9");
        // Starts the walk at the asset root with level 0.
        copyAssetsRecursive(getAssets(), "", 0);
    }

    private void createDirectory(String path) {
        // The result of mkdirs is not checked; a folder that cannot be made shows up later as
        // failed copies of its files.
        File outputDir = new File(getFilesDir().getPath(), path);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
    }

    private void showToolbarIcons() {

        ivEnd.setVisibility(View.VISIBLE);

        AppPref pref = AppPref.getInstance(activeContext);

        if (!pref.getValue("REMOVE_ADS_KEY", false)) {
            ivAds.setVisibility(View.VISIBLE);
        }
        ivRateApp.setVisibility(View.VISIBLE);
    }

    private void copyAssetFile(AssetManager assets, String filename) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = assets.open(filename);

            File baseDir = new File(getFilesDir().getPath());

            // The asset path is reused under filesDir, so asset 3/a.png becomes
            // <filesDir>/3/a.png, and an existing file there is overwritten.
            File outFile = new File(baseDir.getPath() + "/" + filename);
            out = new FileOutputStream(outFile);

            copyStream(in, out);
        } catch (IOException e) {
            // Any open, create or copy error marks the run as failed, and the walk moves on to the
            // next file.
            assetCopyFailed = true;
            Log.e("tag", "Failed to copy asset file: " + filename, e);
        } finally {
            // Each stream is closed on its own, so an error while closing one still leaves the
            // other to be closed; close errors are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    /**
     * Walks the asset tree and copies only the files sitting directly in a folder named 1 to 9.
     * Level 0 lists the root and recurses into each entry by name; deeper levels recurse into
     * path/child and, when path is one of the nine names, copy that child. Example: the root lists
     * 1, and level 1 lists 1 as [a.png]; recursing into 1/a.png lists nothing because it is a
     * file, and then 1/a.png is copied. Deeper files such as 1/sub/b.png are not copied.
     */
    void copyAssetsRecursive(AssetManager assetManager, String path, int level) {
        String LOG_TAG = "MainActivity";
        Log.e(LOG_TAG, "enter displayFiles(" + path + ")");
        try {
            String list[] = assetManager.list(path);
            Log.e(LOG_TAG, "L" + level + ": list:" + Arrays.asList(list));
            if (list != null) {


                for (int i = 0; i < list.length; ++i) {
                    if (level >= 1) {

                        copyAssetsRecursive(assetManager, path + "/" + list[i], level + 1);
                        // An exact name match, so only direct children of a top-level numbered
                        // folder qualify.
                        if (path.equals("1") || path.equals("2")
                                || path.equals("3")
                                || path.equals("4")
                                || path.equals("5")
                                || path.equals("6")
                                || path.equals("7")
                                || path.equals("8")
                                || path.equals("9")) {

                            //copy individual file to local storage
                            copyAssetFile(assetManager, path + "/" + list[i]);
                        }
                    } else {
                        copyAssetsRecursive(assetManager, list[i], level + 1);
                    }
                }
            }
        } catch (IOException e) {
            // A listing error is only logged and does not set assetCopyFailed, so the copy flag
            // can still be stored.
            Log.e(LOG_TAG, "List error: can't list" + path);
        }
    }

    private void copyStream(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;
        // Copies in 1024-byte chunks and writes only the bytes each read returned: a 2500-byte
        // file takes reads of 1024, 1024 and 452, then -1 ends the loop.
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * getItem creates each tab fragment once and keeps it in the activity's fields so other code
     * can reach it, while the two lists hold only what addPage added, for the count and the
     * titles.
     */
    class StickerPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();


        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (allStickersFragment == null) allStickersFragment = new DefaultStickerFragment();
                    return allStickersFragment;

                case 1:
                    if (myStickersFragment == null) myStickersFragment = new MyStickersFragment();
                    return myStickersFragment;

                default:
                    // Positions past 1 fall back to the instances added through addPage.
                    return fragments.get(position);
            }
        }

        @Override
        public int getCount() {
            // The count comes from the addPage calls, two of them in setupViewPager.
            return fragments.size();
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @OnClick({R.id.ivEnd, R.id.ivAds, R.id.ivRateApp})
    public void onViewClicked(View view) {
        // One handler serves the three toolbar icons and chooses the action by view id.
        switch (view.getId()) {
            case R.id.ivEnd:
                openSettings();
                break;
            case R.id.ivRateApp:
                AppDialogs.showExitRateDialog(MainActivity.this, true, v -> AppInitializer.openPlayStore(this));
                break;
            case R.id.ivAds:
                showAdPrompt();
                break;
        }
    }

    private void showAdPrompt() {
        // The purchase offer needs a network; when offline, only the connection dialog appears.
        if (AppInitializer.isNetworkAvailable(this)) {
            AppDialogs.showBuyAdFreeDialog(this, v -> launchRemoveAdsPurchase());
        } else {
            AppDialogs.showInternetConnectionDialog(MainActivity.this);
        }
    }

    @Override
    protected void onResume() {
        // Placed before super.onResume so that the ad slot and the icon reflect preferences that
        // changed while another screen was on top.
        if (AppPref.getInstance(MainActivity.this).getValue("ADS_CONSENT_SET_KEY", false)) {
            ActivityUtils.showNativeAd(flNativeAd, false, MainActivity.this);
        } else {
            flNativeAd.setVisibility(View.GONE);
        }
        if (AppPref.getInstance(activeContext).getValue("REMOVE_ADS_KEY", false)) {
            ivAds.setVisibility(View.GONE);
        } else {
            ivAds.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    public void startServiceIfNotRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;

        // Check if the activity manager is available
        if (manager != null) {
            // Scans every running service, with Integer.MAX_VALUE as the limit, for a matching
            // class name; when there is no ActivityManager, nothing is started.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }

            // Start the service if it's not running
            if (!isRunning) {
                Intent serviceIntent = new Intent(this, serviceClass);
                startService(serviceIntent);
            }
        }
    }

    private void checkPlayStoreVersion() {

        UpdateChecker updateChecker = new UpdateChecker(this);
        // Stays null if the package lookup fails, and is passed to the checker as it is.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The callback logs the store version and date, and when an update is available it shows a
        // dialog whose action opens the Play Store and finishes this activity.
        updateChecker.checkForUpdate(pInfo, (packageInfo, storeVersion, storeDate, isUpdateAvailable) -> {

            Logger.logMessage("playStoreVersion", storeVersion);
            Logger.logMessage("playStoreDate", storeDate);
            Logger.logMessage("isPublish", isUpdateAvailable + "");

            if (isUpdateAvailable) {
                AppDialogs.showAppUpdateDialog(this, storeVersion, v -> {
                    AppInitializer.openPlayStore(MainActivity.this);
                    MainActivity.this.finish();
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit/rate dialog, whose action opens the Play
        // Store.
        AppDialogs.showExitRateDialog(MainActivity.this, false, v -> AppInitializer.openPlayStore(this));
    }

    private void openSettings() {
        launchActivity(new Intent(this, SettingActivity.class));
    }
}
