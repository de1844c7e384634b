/*
 * Fragment that loads the sticker packs in the background, exports each one, and lists them in a
 * recycler view whose rows can hand a pack to another app through an enable-sticker-pack intent.
 * PackLoadTask runs once per created view; on success it shows the list, starts a StickerLoadTask
 * and fires the MainActivity event callback, otherwise it shows an error text. StickerLoadTask
 * resolves each pack's image data version and pushes the list to the adapter; it runs again on
 * every resume once packs exist and is cancelled on pause. The packs field and the adapter are
 * shared by both tasks.
 */
package com.lorronia.stickermaker.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorronia.stickermaker.R;
import com.lorronia.stickermaker.activities.MainActivity;
import com.lorronia.stickermaker.stickerdatalayer.StickerPack;
import com.lorronia.stickermaker.stickerdatalayer.StickerPackAdapter;
import com.lorronia.stickermaker.stickerdatalayer.StickerPackExporter;
import com.lorronia.stickermaker.stickerdatalayer.StickerPackImageResolver;
import com.lorronia.stickermaker.stickerdatalayer.StickerPackRepository;
import com.lorronia.stickermaker.stickerdatalayer.StickerPackViewHolder;
import com.lorronia.stickermaker.utils.AppConstants;
import com.lorronia.stickermaker.utils.view.CustomRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultStickerFragment extends Fragment {

    Unbinder unbinder;
    @BindView(R.id.packRecyclerView)
    CustomRecyclerView packRecyclerView;
    @BindView(R.id.error_message)
    TextView errorMessage;
    /**
     * Holds the last load result: empty before the first load finishes and null after a failed
     * one; onResume and StickerLoadTask both read it.
     */
    private ArrayList<StickerPack> packs = new ArrayList<>();
    /**
     * Adapter and layoutManager are created only in showPacks, so updateSpanCount and
     * updateAdapter rely on showPacks having run first.
     */
    private StickerPackAdapter adapter;
    private LinearLayoutManager layoutManager;
    private StickerLoadTask loadTask;
    private PackLoadTask packLoadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_sticker, container, false);
        unbinder = ButterKnife.bind(this, root);
        packRecyclerView.setEmptyMessage(getString(R.string.please_wait), true);
        // Static flag in AppConstants, set here and again before each add request from a row.
        AppConstants.isAllStickersTab = true;
        packLoadTask = new PackLoadTask();
        packLoadTask.execute();
        return root;
    }

    private void showPacks(List<StickerPack> stickerPacks) {

        if (stickerPacks != null) {
            adapter = new StickerPackAdapter(stickerPacks, adapterListener, false);
            packRecyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            packRecyclerView.setLayoutManager(layoutManager);
            // Added on each showPacks call and run on every layout pass, so the preview count
            // follows width changes.
            packRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateSpanCount());

        }
    }

    // Fits as many preview images (up to 5) as the first visible row has room for
    private void updateSpanCount() {
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        // Only the first visible row is measured; if it has no view holder yet, the preview count
        // is left as it was.
        StickerPackViewHolder stickerPackViewHolder = (StickerPackViewHolder) packRecyclerView.findViewHolderForAdapterPosition(firstVisible);
        if (stickerPackViewHolder != null) {
            // For example a 350 px preview area with 64 px images gives 5, which the cap keeps at
            // 5; an area narrower than one image gives 0, raised to 1.
            int max = Math.max(stickerPackViewHolder.previewImagesLayout.getMeasuredWidth() / itemWidth, 1);
            int previewImageCount = Math.min(5, max);
            adapter.setPreviewImageCount(previewImageCount);
        }
    }

    protected void addToWhatsApp(String stickerPackId, String stickerPackName) {
        Intent intent = new Intent();
        // The extras carry the pack id, the content provider authority and the pack name; 200 is
        // the request code for any result.
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPackId);
        intent.putExtra("sticker_pack_authority", "com.lorronia.stickermaker.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getActivity(), R.string.error_adding_sticker_pack, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Row callback from the adapter; it sets the tab flag, then requests adding the chosen pack.
     */
    private final StickerPackAdapter.OnAddStickerListener adapterListener = new StickerPackAdapter.OnAddStickerListener() {
        @Override
        public void onAddSticker(StickerPack stickerPack) {
            AppConstants.isAllStickersTab = true;
            addToWhatsApp(stickerPack.identifier, stickerPack.name);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running would deliver to the views released below; the next view starts
        // its own load.
        packLoadTask.cancel(true);
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first load completes, or after a failed one, there is nothing to refresh;
        // otherwise image versions are resolved again on each resume.
        if (packs != null && !packs.isEmpty()) {
            loadTask = new StickerLoadTask();
            loadTask.execute(packs.toArray(new StickerPack[packs.size()]));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask skips onPostExecute, so the adapter is not updated while the
        // fragment is paused.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);

        }
    }

    /**
     * On success first is null and second is the list; on failure second is null and first carries
     * the message, which may itself be null for an exception without one.
     */
    class PackLoadTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {
        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            Pair<String, ArrayList<StickerPack>> stickerPackList;
            try {
                // getActivity is null if the fragment has detached before the background work
                // runs.
                if (getActivity() != null) {
                    final ArrayList<StickerPack> stickerPacks = StickerPackRepository.loadStickerPacks(getActivity());

                    if (stickerPacks.size() == 0) {
                        stickerPackList = new Pair<>("could not find any packs", null);
                    } else {
                        for (StickerPack stickerPack : stickerPacks) {
                            // Each pack is exported before the list is returned, so one failing
                            // export fails the whole load through the catch below.
                            StickerPackExporter.exportPack(getActivity(), stickerPack);
                        }
                        stickerPackList = new Pair<>(null, stickerPacks);
                    }
                } else {
                    stickerPackList = new Pair<>("could not fetch sticker packs", null);
                }
            } catch (Exception e) {
                Log.e("EntryActivity", "error fetching sticker packs", e);
                stickerPackList = new Pair<>(e.getMessage(), null);
            }
            return stickerPackList;
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stickerPackListPair) {
            onPacksLoaded(stickerPackListPair);
        }

        protected void onPacksLoaded(Pair<String, ArrayList<StickerPack>> stickerPackListPair) {

            // On error, packs becomes null and the error side is shown in the error view.
            packs = stickerPackListPair.second;

            if (packs != null && !packs.isEmpty()) {
                showPacks(packs);
                // A fresh StickerLoadTask fills in image data versions for the packs just shown.
                loadTask = new StickerLoadTask();
                loadTask.execute(packs.toArray(new StickerPack[packs.size()]));
                // Any host other than MainActivity throws ClassCastException here; a detached
                // fragment simply skips the event.
                final MainActivity activity = (MainActivity) getActivity();
                if (activity != null)
                    activity.getEventCallback().onEvent();
            } else {
                errorMessage.setText(stickerPackListPair.first);
                errorMessage.setVisibility(View.VISIBLE);
            }

        }
    }

    class StickerLoadTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        @Override
        protected List<StickerPack> doInBackground(StickerPack... stickerPacks) {
            return loadStickers(stickerPacks);
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPacks) {
            updateAdapter(stickerPacks);
        }

        /**
         * The packs are changed in place, and Arrays.asList wraps the same array, so the objects
         * in the packs field also gain their image data version.
         */
        protected final List<StickerPack> loadStickers(StickerPack... stickerPacksList) {
            List<StickerPack> resultList;
            // Without an attached activity there is no context to resolve versions, so the packs
            // come back unchanged.
            if (getActivity() == null) {
                resultList = Arrays.asList(stickerPacksList);
            } else {
                for (StickerPack stickerPack : stickerPacksList) {
                    stickerPack.setImageDataVersion(StickerPackImageResolver.resolveImageDataVersion(getActivity(), stickerPack.identifier));
                }
                resultList = Arrays.asList(stickerPacksList);
            }
            return resultList;
        }

        protected void updateAdapter(List<StickerPack> stickerPacks) {
            if (getActivity() != null) {
                // The adapter receives the same pack objects, now with resolved versions, and
                // redraws every row.
                adapter.setStickerPacks(stickerPacks);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
