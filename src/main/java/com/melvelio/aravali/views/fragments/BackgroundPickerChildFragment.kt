/*
 * Shows a list of LocalAudio items in a RecyclerView, or the empty-state text when the list is
 * null or empty. The list comes from the "LS" argument bundle, or from setItems, which only stores
 * it until UpdateAdapter runs. A tap on the play/pause control flips the item's play, highlight
 * and recorded flags and remembers the playing position. A tap on the row clears the play flag,
 * sends an analytics event and passes the item to the parent for download. Both paths go through
 * togglePlayer, which refreshes the row, scrolls to it and forwards to the parent's player, so the
 * fragment must be hosted inside a BackgroundPickerFragment, since parentFragment is cast to it.
 */
package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.adapter.BackgroundAudioAdapter

class BackgroundPickerChildFragment : BaseFragment() {

    private var rootView: View? = null
    /**
     * Holds the list shown by UpdateAdapter; a null list and an empty list both lead to the
     * empty-state text.
     */
    private var it: ArrayList<LocalAudio>? = null

    var adapter: BackgroundAudioAdapter? = null
        private set

    /**
     * This will hold the position of the currently played [LocalAudio]
     */
    var currentPlayingPos = -1
        /**
         * Stays at -1 until some item starts playing; pausing an item does not reset it.
         */
        private set

    var title = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_child_background_picker, container, false)
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are absent when the no-argument newInstance was used, so `it` keeps whatever
        // setItems stored.
        if (arguments != null) {
            if (arguments?.containsKey("LS") == true) {
                it = arguments?.getParcelableArrayList(
                    "LS"
                )
            }
        }

        UpdateAdapter()
    }

    /**
     * Builds a new layout manager, adapter and scroll listener on each call and uses requireView,
     * so it must run only after the view exists.
     */
    fun UpdateAdapter() {
        if (it != null) {
            if (it!!.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
                val mRecyclerViewLayoutManager = LinearLayoutManager(
                    activity
                )
                // Change animations are turned off so that payload updates from notifyItemChanged
                // do not cross-fade the row.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    mRecyclerViewLayoutManager
                (requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .itemAnimator as SimpleItemAnimator)?.supportsChangeAnimations = false

                // The callback receives the item, its position and the clicked view, and the view
                // id picks the branch.
                adapter = BackgroundAudioAdapter(context, it!!) { any, pos, view ->
                    when (view?.id) {
                        com.kukufm.audiobook.R.id.actionPlayPause -> {
                            // Example: if row 2 is playing and row 5 is tapped, row 2 is reset
                            // first; tapping row 2 again skips the reset.
                            if (currentPlayingPos != pos && currentPlayingPos > -1) {
                                adapter?.resetPreviouslyPlayedAudio(currentPlayingPos)
                            }
                            if (any is LocalAudio) {
                                if (any.isPlay) {
                                    any.isPlay = false
                                    any.isHighlight = false
                                    any.recorded = false
                                } else {
                                    any.isPlay = true
                                    any.isHighlight = true
                                    currentPlayingPos = pos
                                    any.recorded = true
                                }
                                togglePlayer(pos, any)
                            }
                        }

                        // A row tap only clears isPlay; highlight and recorded are left as they
                        // are.
                        com.kukufm.audiobook.R.id.parentLocalAudio -> {
                            if (any is LocalAudio) {
                                if (any.isPlay) {
                                    any.isPlay = false
                                }
                                togglePlayer(pos, any)
                                // The file format is the extension taken from the audio URI
                                // string.
                                EventsManager.setEventName("upload_screen_file_clicked")
                                    .addProperty(
                                        "file_name",
                                        any.audioTitle
                                    )
                                    .addProperty(
                                        "file_size",
                                        any.mediaSize
                                    )
                                    .addProperty(
                                        "file_format",
                                        FileUtils.getExtension(any.audioUri.toString())
                                    )
                                    .addProperty("file_index", pos)
                                    .addProperty(
                                        "file_path",
                                        any.audioUri.toString()
                                    )
                                    .send()

                                (parentFragment as BackgroundPickerFragment).downloadFile(any)
                            }
                        }
                    }
                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        // Only movement in the direction that would flip isVisible is added. The
                        // flip happens on the callback after the limit is passed. Example: while
                        // visible, two scrolls of dy 60 reach 120, and the next callback sets it
                        // hidden and resets the distance to 0.
                        var scrollDist = 0
                        var isVisible = true
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            if (isVisible && scrollDist > 100) {
                                //for hiding after dragging down
                                scrollDist = 0
                                isVisible = false
                            } else if (!isVisible && scrollDist < -50) {
                                scrollDist = 0
                                isVisible = true
                            }
                            if (isVisible && dy > 0 || !isVisible && dy < 0) {
                                scrollDist += dy
                            }
                        }
                    })
            } else {
                // Only the empty-state text is changed here; the RecyclerView's visibility is left
                // as it is.
                requireView().findViewById<AppCompatTextView>(R.id.noAudioTv).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.noAudioTv).visibility = View.VISIBLE
        }
    }

    private fun togglePlayer(pos: Int, localAudio: LocalAudio) {
        // Returns before touching the view or the parent when the fragment is not attached.
        if (!isAdded) return
        // The item is passed as the change payload for that row.
        adapter?.notifyItemChanged(pos, localAudio)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(pos)
        (parentFragment as BackgroundPickerFragment).togglePlayer(pos, localAudio)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        val TAG: String = BackgroundPickerChildFragment::class.java.simpleName
        fun newInstance() = BackgroundPickerChildFragment()
        /**
         * Stores the list under "LS", the same key that onViewCreated reads.
         */
        fun newInstance(ls: ArrayList<LocalAudio>) = BackgroundPickerChildFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(
                    "LS",
                    ls
                )
            }
        }
    }

    fun setItems(obj: ArrayList<LocalAudio>) {
        this.it = obj
    }

    fun UpdateItem(localAudio: LocalAudio) {
        // Refreshes the row at the last playing position, not a position looked up from
        // localAudio.
        adapter?.notifyItemChanged(currentPlayingPos, localAudio)
    }

}
