/*
 * Drives MainActivity under Robolectric and checks the list of bundled sticker packs shown by
 * DefaultStickerFragment. It covers each row's tray icon, previews and buttons, the enable-pack
 * intent the add button starts, the toast when nothing handles that intent, and the error logged
 * when pack files cannot be read. It also checks that a load ending after the screen has closed
 * does no harm. Host.prepare runs before every test and Host.runUntil waits on background loading.
 * startMainScreen and list are also used by MyStickersFragmentTest and UpdateCheckTest.
 */
package com.lorronia.stickermaker.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.activities.MainActivity;
import com.lorronia.stickermaker.datalayers.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultStickerFragmentTest {

    @Before
    public void setUp() {
        Host.prepare();
    }

    /**
     * Starts the main screen and waits until both bundled packs are listed.
     */
    public static ActivityController<MainActivity> startMainScreen() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two rows are awaited because the bundled contents hold two packs. list returns null
        // until the fragment has a view, so the null check must come first.
        Host.runUntil(() -> list(controller.get()) != null && list(controller.get()).getChildCount() == 2);
        return controller;
    }

    /**
     * Hands the activity back through the one-element array so callers get both it and the list.
     * It also waits for the first row's tray drawable, because images appear after the rows do.
     */
    private RecyclerView startAndLoad(MainActivity[] holder) throws InterruptedException {
        MainActivity activity = startMainScreen().get();
        holder[0] = activity;
        Host.runUntil(() -> ((ImageView) list(activity).getChildAt(0).findViewById(R.id.ivTrayIcon)).getDrawable() != null);
        return list(activity);
    }

    @Test
    public void listsEachBundledPackWithTrayIconAndPreviews() throws Exception {
        RecyclerView list = startAndLoad(new MainActivity[1]);

        View row = list.getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.ivTrayIcon)).getDrawable());
        LinearLayout previews = row.findViewById(R.id.sticker_packs_list_item_image_list);
        // Three previews, matching the three stickers of the first bundled pack.
        assertEquals(3, previews.getChildCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.add_button_on_list).getVisibility());
        // Bundled packs show the add button but never the delete button.
        assertEquals(View.GONE, row.findViewById(R.id.ivDelete).getVisibility());
    }

    @Test
    public void addButtonAsksWhatsAppToEnableThePack() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        RecyclerView list = startAndLoad(activity);

        // Row 1 is the second bundled pack, identifier 2, which the extras below must carry along
        // with the content provider authority.
        list.getChildAt(1).findViewById(R.id.add_button_on_list).performClick();

        Intent intent = shadowOf(activity[0]).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("2", intent.getStringExtra("sticker_pack_id"));
        assertEquals("com.lorronia.stickermaker.stickercontentprovider", intent.getStringExtra("sticker_pack_authority"));
        assertEquals("Bright Shapes", intent.getStringExtra("sticker_pack_name"));
    }

    @Test
    public void addButtonShowsTheErrorToastWhenNothingHandlesTheIntent() throws Exception {
        MainActivity[] activity = new MainActivity[1];
        RecyclerView list = startAndLoad(activity);
        // With checkActivities on, the shadow application refuses intents that no activity
        // resolves. Starting the enable intent therefore fails, and the fragment must fall back to
        // its error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        list.getChildAt(0).findViewById(R.id.add_button_on_list).performClick();

        assertEquals(activity[0].getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadablePackFilesEndInTheErrorResult() throws Exception {
        // The bundled files were never copied, so no pack's files can be read through the provider.
        AppPref.getInstance(RuntimeEnvironment.getApplication()).setValue("STORE_ASSET_IMAGES", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Waits until the load failure is logged under the EntryActivity tag. The first entry's
        // throwable names the first sticker file that could not be opened, and because of the
        // failure the list never gets an adapter.
        Host.runUntil(() -> !ShadowLog.getLogsForTag("EntryActivity").isEmpty());

        assertEquals("cannot open 1.webp", ShadowLog.getLogsForTag("EntryActivity").get(0).throwable.getMessage());
        assertNull(list(activity).getAdapter());
    }

    @Test
    public void packLoadEndingAfterTheScreenIsClosedLeavesItsViewAlone() throws Exception {
        // Background tasks are queued on a paused executor, so each runAll decides exactly when
        // pending loads run relative to the activity lifecycle.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first runAll runs the work queued during setup, so the fragment's list can appear.
        background.runAll();
        Host.runUntil(() -> list(controller.get()) != null);

        // The load ends while the list is there; its result comes after the screen has closed.
        background.runAll();
        // No assertions follow: the test passes as long as destroying the activity and then idling
        // the main looper throws nothing while the late result is delivered.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the packRecyclerView of the first DefaultStickerFragment that has a view. It returns
     * null while no such fragment is created, which the polling in startMainScreen depends on.
     */
    public static RecyclerView list(MainActivity activity) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DefaultStickerFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.packRecyclerView);
            }
        }
        return null;
    }
}
