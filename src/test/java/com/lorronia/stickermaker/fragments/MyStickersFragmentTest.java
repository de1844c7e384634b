/*
 * Checks MyStickersFragment, the second page of MainActivity's ViewPager, which lists the user's
 * packs kept in Hawk under AppConstants.getStickerPacksKey. The start helper stores the given
 * packs, opens the main screen, switches to page 1 and waits for one row per stored pack. Tests
 * then act through the create dialog, the row buttons and the delete dialog, and check the screen
 * and the stored list, which must agree in order. The activity field is set by start and read by
 * list, createPack and the assertions, so start must run first in every test.
 */
package com.lorronia.stickermaker.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorronia.stickermaker.Host;
import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.activities.MainActivity;
import com.lorronia.stickermaker.activities.StickerEditorActivity;
import com.lorronia.stickermaker.stickerdatalayer.StickerEntry;
import com.lorronia.stickermaker.stickerdatalayer.StickerPack;
import com.lorronia.stickermaker.stickerdatalayer.StickerPackDetailsActivity;
import com.lorronia.stickermaker.utils.AppConstants;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyStickersFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.prepare();
    }

    /**
     * A stored pack with a tray icon when tray is set, and stickers 1..count.
     */
    static StickerPack pack(String id, String name, boolean tray, int count) {
        StickerPack pack = new StickerPack(id, name, "Author", tray ? "0.png" : "", "", "", "", "", "");
        // With a count of zero the stickers field is left unset rather than given an empty list;
        // the fragment treats such a pack as having no stickers.
        if (count > 0) {
            pack.stickers = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                pack.stickers.add(new StickerEntry(i + ".webp", new ArrayList<>()));
            }
        }
        return pack;
    }

    private RecyclerView start(StickerPack... stored) throws InterruptedException {
        // With no packs given nothing is written, so the key stays absent;
        // namesShorterThanThreeCharactersAreRefused relies on this.
        if (stored.length > 0) {
            Hawk.put(AppConstants.getStickerPacksKey(), new ArrayList<>(Arrays.asList(stored)));
        }
        activity = DefaultStickerFragmentTest.startMainScreen().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Waits for exactly one row per stored pack; with nothing stored, zero rows satisfy it at
        // once.
        Host.runUntil(() -> list().getChildCount() == stored.length);
        return list();
    }

    private RecyclerView list() {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyStickersFragment) {
                // Unlike DefaultStickerFragmentTest.list, there is no null check on the view, so
                // this is only called after the pager has created the fragment.
                return fragment.getView().findViewById(R.id.packRecyclerView);
            }
        }
        return null;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.sticker_pack_title)).getText().toString();
    }

    private void createPack(String name, String author) {
        // Opens the create dialog with the floating button, fills the name and author, and presses
        // create. The dialog is taken as the latest shown, so nothing else may open a dialog
        // between the click and the lookup.
        activity.findViewById(R.id.fabAddStickerPack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.packName)).setText(name);
        ((TextView) dialog.findViewById(R.id.stickerpackAuthor)).setText(author);
        dialog.findViewById(R.id.tvCreateNew).performClick();
    }

    @Test
    public void createdPackGoesOnTopAndIsStored() throws Exception {
        start(pack("100", "Older", true, 0));

        // The name is padded with spaces. It must be stored and shown trimmed as Cats, and the new
        // pack goes ahead of the existing one in both the list and the store.
        createPack("  Cats ", "Kim");
        Host.runUntil(() -> list().getChildCount() == 2);

        assertEquals("Cats", title(list().getChildAt(0)));
        List<StickerPack> stored = Hawk.get(AppConstants.getStickerPacksKey());
        assertEquals(Arrays.asList("Cats", "Older"), Arrays.asList(stored.get(0).name, stored.get(1).name));
        assertEquals("Kim", stored.get(0).publisher);
    }

    @Test
    public void namesShorterThanThreeCharactersAreRefused() throws Exception {
        start();

        // Ab trimmed is two characters, so it is refused with the validation toast. The author K
        // trimmed is one character, so the second attempt is refused as well.
        createPack("Ab ", "Kim");
        assertEquals(activity.getString(R.string.validation_author_name), ShadowToast.getTextOfLatestToast());
        createPack("Cats", " K ");

        // Neither pack was created, so the key was never written and the list never received an
        // adapter.
        assertFalse(Hawk.contains(AppConstants.getStickerPacksKey()));
        assertNull(list().getAdapter());
    }

    @Test
    public void newPackRowPromptsForATrayIconAndOpensTheEditor() throws Exception {
        // Row 0 has no tray and no stickers; row 1 has a tray and two stickers.
        View row = start(pack("100", "Fresh", false, 0), pack("200", "Started", true, 2)).getChildAt(0);

        assertEquals(activity.getString(R.string.tap_above_left_corner_button_to_add_tray_icon_for_stickerpack),
                ((TextView) row.findViewById(R.id.tvInfo)).getText().toString());
        // A pack without a tray icon hides the add-stickers button and shows the tray prompt
        // instead.
        assertEquals(View.GONE, row.findViewById(R.id.add_Stickers).getVisibility());
        row.findViewById(R.id.ivTrayIcon).performClick();
        Intent trayIcon = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerEditorActivity.class.getName(), trayIcon.getComponent().getClassName());
        // Tapping the tray icon opens the editor for pack 100 at index 0, the slot used for the
        // tray.
        assertEquals("100", trayIcon.getStringExtra(StickerEditorActivity.launcher.getPackIdentifierKey()));
        assertEquals(0, trayIcon.getIntExtra(StickerEditorActivity.launcher.getIndexKey(), -1));

        list().getChildAt(1).findViewById(R.id.add_Stickers).performClick();
        Intent sticker = shadowOf(activity).getNextStartedActivity();
        assertEquals("200", sticker.getStringExtra(StickerEditorActivity.launcher.getPackIdentifierKey()));
        // Pack 200 already holds stickers 1 and 2, so the next sticker index is the count plus
        // one: 2 + 1 = 3.
        assertEquals(3, sticker.getIntExtra(StickerEditorActivity.launcher.getIndexKey(), -1));
    }

    @Test
    public void deleteAsksThenRemovesThePackFromListAndStore() throws Exception {
        start(pack("100", "Keep", true, 0), pack("200", "Drop", true, 0));

        // Deleting needs two steps: the row's delete icon opens a dialog, and only its remove
        // button removes the pack.
        list().getChildAt(1).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRemove).performClick();
        Host.runUntil(() -> list().getChildCount() == 1);

        assertEquals("Keep", title(list().getChildAt(0)));
        List<StickerPack> stored = Hawk.get(AppConstants.getStickerPacksKey());
        assertEquals(1, stored.size());
        assertEquals("100", stored.get(0).identifier);
    }

    @Test
    public void packDeletedBeforeACreateStaysDeleted() throws Exception {
        // Row 0 (Pine Cones) is deleted and a pack is then created. The create must build on the
        // list without the deleted pack, so that pack cannot reappear.
        start(pack("200", "Pine Cones", true, 0), pack("100", "Kite Club", true, 0));

        list().getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRemove).performClick();
        Host.runUntil(() -> list().getChildCount() == 1);
        createPack("Sand Dunes", "Rosa Lind");
        // Waits for at least two rows, so a wrongly restored pack would show up as a third title
        // and fail the comparisons instead of stalling the wait.
        Host.runUntil(() -> list().getChildCount() >= 2);

        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            listed.add(title(list().getChildAt(i)));
        }
        List<String> stored = new ArrayList<>();
        for (StickerPack pack : Hawk.<List<StickerPack>>get(AppConstants.getStickerPacksKey())) {
            stored.add(pack.name);
        }
        assertEquals(Arrays.asList("Sand Dunes", "Kite Club"), listed);
        assertEquals(Arrays.asList("Sand Dunes", "Kite Club"), stored);
    }

    @Test
    public void reloadingAgainListsEachStoredPackOnce() throws Exception {
        start(pack("100", "Kite Club", true, 0));

        // Reloading an already loaded fragment must replace the adapter's items rather than append
        // to them, so one stored pack still gives one item.
        activity.getMyStickersFragment().reloadPacks();

        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void rowTapOpensDetailsOnlyForAPackWithStickers() throws Exception {
        start(pack("100", "Empty", true, 0), pack("200", "Full", true, 2));

        // Row 0 has no stickers, so tapping it must start nothing.
        list().getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        list().getChildAt(1).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the show_up_button flag and the whole pack as a Parcelable
        // extra.
        assertTrue(details.getBooleanExtra("show_up_button", false));
        assertEquals("Full", ((StickerPack) details.getParcelableExtra("sticker_pack")).name);
    }

    @Test
    public void addToWhatsAppChecksThePackFirst() throws Exception {
        // Only pack 300 gets a tray and three one-byte sticker files under its identifier in the
        // app's files folder, so it is the only pack whose files can be read when it is added.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "300");
        folder.mkdirs();
        for (String name : new String[]{"0.png", "1.webp", "2.webp", "3.webp"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(1);
            }
        }
        start(pack("100", "Two", true, 2), pack("200", "No tray", false, 3), pack("300", "Ready", true, 3));

        // Pack 100 has two stickers and fails the minimum count; pack 200 has three but no tray.
        // Each gets its own toast, and neither starts an activity.
        list().getChildAt(0).findViewById(R.id.add_button_on_list).performClick();
        assertEquals(activity.getString(R.string.error_minimum_sticker_count), ShadowToast.getTextOfLatestToast());
        list().getChildAt(1).findViewById(R.id.add_button_on_list).performClick();
        assertEquals(activity.getString(R.string.error_tray_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Pack 300 has a tray, three stickers and readable files, so the add button starts the
        // enable intent for it.
        list().getChildAt(2).findViewById(R.id.add_button_on_list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("300", intent.getStringExtra("sticker_pack_id"));
        assertEquals("Ready", intent.getStringExtra("sticker_pack_name"));
    }
}
