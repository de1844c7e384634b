/*
 * Lists the user's saved sticker packs, lets them create new packs through a dialog, and hands a
 * complete pack to an external app through an intent. All packs live in the one list stickerPacks.
 * restorePacks fills that list from Hawk storage and savePacks writes it back. reloadPacks and
 * onResume refill the list and start a LoadPacksTask, which sets each pack's imageDataVersion off
 * the main thread and then has the adapter redraw that same list. The adapter is created in
 * showPacks and reused afterwards, onPause cancels a running load, and views are bound in
 * onCreateView and unbound in onDestroyView.
 */
package com.lorronia.stickermaker.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.orhanobut.hawk.Hawk
import com.lorronia.stickermaker.R
import com.lorronia.stickermaker.callbacks.EventCallback
import com.lorronia.stickermaker.stickerdatalayer.StickerPack
import com.lorronia.stickermaker.stickerdatalayer.StickerPackAdapter
import com.lorronia.stickermaker.stickerdatalayer.StickerPackExporter
import com.lorronia.stickermaker.stickerdatalayer.StickerPackImageResolver
import com.lorronia.stickermaker.stickerdatalayer.StickerPackViewHolder
import com.lorronia.stickermaker.utils.AppConstants
import com.lorronia.stickermaker.utils.AppDialogs
import com.lorronia.stickermaker.utils.logging.Logger
import com.lorronia.stickermaker.utils.view.CustomRecyclerView

import kotlin.math.max
import kotlin.math.min

class MyStickersFragment : Fragment() {
    /**
     * Reshows the add button after scrolling stops; every scroll event cancels it, so only the
     * last idle period starts a countdown that can finish.
     */
    private var hideFabTimer: CountDownTimer? = null
    /**
     * Set by ButterKnife.bind in onCreateView; it is released in onDestroyView, after which the
     * bound view fields must not be used.
     */
    lateinit var unbinder: Unbinder
    @BindView(R.id.fabAddStickerPack)
    lateinit var fabAddStickerPack: FloatingActionButton
    @BindView(R.id.packRecyclerView)
    lateinit var packRecyclerView: CustomRecyclerView
    @BindView(R.id.llEmptyViewMain)
    lateinit var llEmptyViewMain: LinearLayout
    @BindView(R.id.error_message)
    lateinit var errorMessage: TextView

    /**
     * The most recently started load; it is replaced on each reload or resume and cancelled in
     * onPause.
     */
    private var loadTask: LoadPacksTask? = null
    /**
     * Shared with the adapter by reference, so both see the same edits. The order is newest first,
     * because createPack puts a new pack ahead of the existing ones.
     */
    private var stickerPacks = ArrayList<StickerPack>()
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Stays null until showPacks runs; onResume and displayPacks treat null as meaning the list
     * has never been shown.
     */
    private var adapter: StickerPackAdapter? = null
    /**
     * The adapter calls this when a pack's add action is tapped; addToWhatsApp runs only if
     * exportPack's checks pass and the export returns without throwing.
     */
    private val onAddListener = StickerPackAdapter.OnAddStickerListener { stickerPack: StickerPack ->
        exportPack(stickerPack) {
            addToWhatsApp(stickerPack)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_stickers, container, false)
        // Binding must come before any @BindView field is touched, including the empty-view setup
        // below.
        unbinder = ButterKnife.bind(this, view)
        packRecyclerView.setEmptyView(llEmptyViewMain)
        packRecyclerView.setEmptyMessage(getString(R.string.my_sticker_fragment_empty_alert), false)
        return view
    }


    /**
     * Refreshes from storage and needs the views to be bound, because showPacks uses them. If
     * storage yields no packs, nothing is redrawn and any existing adapter is left as it was.
     */
    fun reloadPacks() {
        AppConstants.isAllStickersTab = false
        // restorePacks appends, so the list is emptied first, as in onResume.
        stickerPacks.clear()
        restorePacks()
        if (stickerPacks.isNotEmpty()) {
            showPacks(stickerPacks)
            loadTask = LoadPacksTask()
            loadTask?.execute(*stickerPacks.toTypedArray())
        }
    }


    // Loads the saved sticker packs from Hawk storage into the list
    private fun restorePacks() {
        if (Hawk.contains(AppConstants.getStickerPacksKey()))
            stickerPacks.addAll(Hawk.get(AppConstants.getStickerPacksKey()))
    }


    fun hideFabOnScroll(view: RecyclerView, fabButton: FloatingActionButton?) {
        hideFabTimer = null
        // Scrolling down (dy > 0) hides the button, scrolling up shows it, and dy == 0 leaves it
        // unchanged.
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                hideFabTimer?.cancel()
                if (dy > 0) {
                    fabButton?.visibility = View.INVISIBLE
                } else if (dy < 0) {
                    fabButton?.visibility = View.VISIBLE
                }
                super.onScrolled(view, dx, dy)
            }

            override fun onScrollStateChanged(view: RecyclerView, scrollState: Int) {
                hideFabTimer?.cancel()
                // Four seconds after scrolling stops, the button is shown again.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only onFinish matters here; the one-second ticks do nothing.
                    hideFabTimer = object : CountDownTimer(4000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {}
                        override fun onFinish() {
                            fabButton?.visibility = View.VISIBLE
                        }

                    }.start()
                }
                super.onScrollStateChanged(view, scrollState)
            }
        })
    }

    private fun createPack() {
        AppDialogs.showCreatePackDialog(activity) { _, stickerPackNameEditText, authorNameEditText ->
            val stickerPackName = stickerPackNameEditText.text.toString()
            val authorName = authorNameEditText.text.toString()
            // Both fields are checked after trimming, so "  ab  " has length 2 and leads to the
            // validation toast instead of a new pack.
            if (stickerPackName.trim().length >= 3 && authorName.trim().length >= 3) {
                // The identifier is the current time in whole seconds as a decimal string; for
                // example, 12345678 ms gives "12345".
                val identifier = (System.currentTimeMillis() / 1000L).toInt().toString()
                // Trimming with it <= ' ' strips spaces and control characters from both ends,
                // like Java's String.trim.
                val name = stickerPackName.trim { it <= ' ' }
                // The old packs are kept here so that the new pack ends up at index 0, followed by
                // the earlier packs in their previous order.
                val tempList = ArrayList<StickerPack>()
                if (stickerPacks.isNotEmpty()) {
                    tempList.addAll(stickerPacks)
                    stickerPacks.clear()
                }

                // add with placeholder
                stickerPacks.add(
                        StickerPack(
                                identifier,
                                name, authorNameEditText.text.toString().trim { it <= ' ' },
                                "",
                                "",
                                "",
                                "",
                                "",
                                "https://play.google.com/store/apps/details?id=" + activity!!.packageName
                        )
                )

                if (tempList.isNotEmpty())
                    stickerPacks.addAll(tempList)

                // The list is saved before the UI is refreshed. When this is the first pack, no
                // adapter exists yet, so showPacks creates one.
                savePacks()
                if (adapter != null) {
                    adapter!!.setStickerPacks(stickerPacks)
                    adapter!!.notifyDataSetChanged()
                } else {
                    showPacks(stickerPacks)
                }
            } else {
                val validationToast = Toast.makeText(activity, getString(R.string.validation_author_name), Toast.LENGTH_SHORT)
                validationToast.setGravity(Gravity.CENTER, 0, 0)
                validationToast.show()
            }
        }
    }

    @OnClick(R.id.fabAddStickerPack)
    fun onViewClicked() {
        createPack()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }


    /**
     * Builds a new adapter and a vertical layout manager around the given list. It also registers
     * a layout listener that recomputes the preview image count on every layout pass.
     */
    private fun showPacks(stickerPacks: List<StickerPack>?) {
        hideFabOnScroll(packRecyclerView, fabAddStickerPack)
        packRecyclerView.setEmptyView(llEmptyViewMain)
        packRecyclerView.setEmptyMessage(getString(R.string.my_sticker_fragment_empty_alert), false)
        if (stickerPacks != null) {
            adapter = StickerPackAdapter(stickerPacks, onAddListener, true)
            packRecyclerView.adapter = adapter
            layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = RecyclerView.VERTICAL
            packRecyclerView.layoutManager = layoutManager

            packRecyclerView.viewTreeObserver.addOnGlobalLayoutListener { updateSpanCount() }
        }
    }

    /**
     * Sets the preview image count to the width of the first visible row's preview area divided by
     * one image's size, clamped to 1..5. With 120px images, a width of 700 gives 5, a width of 100
     * gives 0 which is raised to 1, and a width of 1000 gives 8 which is capped at 5.
     */
    private fun updateSpanCount() {
        val itemWidth = resources.getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size)
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // Don't update if there aren't any visible views
        val firstVisibleItem = packRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition) as StickerPackViewHolder? ?: return

        val width = firstVisibleItem.previewImagesLayout.measuredWidth
        val spanCount = min(5, max(width / itemWidth, 1))
        adapter!!.setPreviewImageCount(spanCount)
    }

    /**
     * Sends the pack's identifier, the content provider authority and the pack's name to the app
     * that handles the enable-sticker-pack action. If no installed app handles that action,
     * startActivityForResult throws, and the exception becomes a toast.
     */
    protected fun addToWhatsApp(stickerPack: StickerPack) {
        val intent = Intent()
        intent.action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
        intent.putExtra("sticker_pack_id", stickerPack.identifier)
        intent.putExtra("sticker_pack_authority", "com.lorronia.stickermaker.stickercontentprovider")
        intent.putExtra("sticker_pack_name", stickerPack.name)

        try {
            startActivityForResult(intent, 200)
        } catch (e: ActivityNotFoundException) {
            val errorToast = Toast.makeText(activity, getString(R.string.error_adding_sticker_pack), Toast.LENGTH_SHORT)
            errorToast.setGravity(Gravity.CENTER, 0, 0)
            errorToast.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // When the list has already been shown, it is reloaded from storage before loading.
        // Otherwise the task runs on the current list, which may be empty, and its completion
        // redraws only if an adapter exists.
        if (adapter != null && stickerPacks.isNotEmpty()) {
            stickerPacks.clear()
            restorePacks()
            if (stickerPacks.isNotEmpty()) {
                loadTask = LoadPacksTask()
                loadTask?.execute(*stickerPacks.toTypedArray())
            }
        } else {
            loadTask = LoadPacksTask()
            loadTask?.execute(*stickerPacks.toTypedArray())
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. The returned
     * list is not read; because the packs are the same objects held in stickerPacks, their updated
     * imageDataVersion values reach the adapter through that list.
     */
    private inner class LoadPacksTask : AsyncTask<StickerPack, Void, List<StickerPack>>() {
        override fun doInBackground(vararg packsToFetch: StickerPack): List<StickerPack> {
            return fetchPackData(*packsToFetch)
        }

        override fun onPostExecute(packs: List<StickerPack>) {
            displayPacks()
        }

        /**
         * Updates each pack in place. If the fragment has no activity, the packs are returned
         * unchanged.
         */
        fun fetchPackData(vararg packsToFetch: StickerPack): List<StickerPack> {
            val loadedPacks = ArrayList<StickerPack>()
            val fragActivity = activity
            if (fragActivity == null) {
                loadedPacks.addAll(packsToFetch)
            } else {
                for (stickerPack in packsToFetch) {
                    stickerPack.imageDataVersion = StickerPackImageResolver
                            .resolveImageDataVersion(fragActivity, stickerPack.identifier)
                }
                loadedPacks.addAll(packsToFetch)
            }
            return loadedPacks
        }

        fun displayPacks() {
            val fragActivity = activity
            val currAdapter = adapter
            // The adapter is handed the fragment's own list, so that its deletions and the
            // fragment's creations work on one list. Nothing is shown when the fragment has no
            // activity or no adapter has been created yet.
            if (fragActivity != null && currAdapter != null) {
                currAdapter.setStickerPacks(stickerPacks)
                currAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Once an AsyncTask is cancelled, it calls onCancelled instead of onPostExecute, so a
        // cancelled load never redraws the list.
        if (loadTask != null && !loadTask!!.isCancelled) {
            loadTask!!.cancel(true)
        }
    }


    private fun savePacks() {
        // The map makes a separate copy of the list, which Hawk then stores under the sticker
        // packs key.
        val packsToJsonArray = stickerPacks.map { pack -> pack }.toList()
        Hawk.put(AppConstants.getStickerPacksKey(), packsToJsonArray)
    }


    /**
     * Requires at least 3 stickers and a tray image. A failed check is thrown as an Exception
     * carrying a localized message, which is shown as a toast. An exception thrown by the export
     * or by the callback is also shown as a toast, while non-Exception throwables are only logged.
     */
    private fun exportPack(stickerPack: StickerPack, callback: EventCallback) = try {
        if (stickerPack.stickers == null || stickerPack.stickers.size < 3) {
            throw Exception(getString(R.string.error_minimum_sticker_count))
        } else if (stickerPack.trayImageFile == null) {
            throw Exception(getString(R.string.error_tray_missing))
        }
        StickerPackExporter.exportPack(activity, stickerPack)
        callback.onEvent()
    } catch (exception: Exception) {
        showToast(exception.message)
    } catch (throwable: Throwable) {
        Logger.logWarning("Throwable", throwable.message)
    }

    /**
     * Shows a short toast centred on the screen, using the fragment's activity as its context.
     */
    fun showToast(message: String?) {
        val errorToast = Toast.makeText(activity, message, Toast.LENGTH_SHORT)
        errorToast.setGravity(Gravity.CENTER, 0, 0)
        errorToast.show()
    }


}
