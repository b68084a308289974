/*
 * Shows the list of audio entries delivered by AudioManagerTask and lets the user preview one
 * entry at a time in an in-page MediaPlayer, search the list, or pick a file through the system
 * picker. A chosen entry is reported to the host activity through Listener. onAttach binds the
 * host as Listener, and onViewCreated sets up the player and search before starting the load,
 * whose callback builds LocalAudioAdapter and wires the row clicks. Row taps and the bottom play
 * button both go into togglePlayer, which keeps mCurrentPlayingPos, audioID, the actionFl tag and
 * the adapter rows in step. mMediaSeekRunnable polls the player every 100 ms to move the seek bar,
 * and onDetach stops and releases the player and removes the poll.
 */
package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.AudioManagerTask
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.adapter.LocalAudioAdapter

import java.io.File
import java.io.IOException

/**
 * The host must implement Listener; the fragment owns one MediaPlayer, created in
 * initializeMediaPlayer and released in onDetach.
 */
class AudioPickerFragment : BaseFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so a selection made after detach is dropped by the
     * ?. calls.
     */
    private var listener: Listener? = null
    var adapter: LocalAudioAdapter? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Id of the audio currently loaded into mediaPlayer; 0 means nothing is loaded, and
     * togglePlayer sets it back to 0 when loading fails so the next tap prepares the file again.
     */
    private var audioID: Long = 0
    private var rootView: View? = null
    /**
     * Play/pause icon of the bottom player bar; togglePlayer swaps its drawable and padding.
     */
    private var actionIconIv: AppCompatImageView? = null
    /**
     * Drives mMediaSeekRunnable; its callbacks are removed in onDetach.
     */
    private var mMediaHandler: Handler? = null
    /**
     * Adapter position of the row last started; -1 means none, which also keeps the completion
     * listener from touching the adapter.
     */
    var mCurrentPlayingPos = -1
    /**
     * Holds the list-loading task so it can be disposed when the fragment detaches or is
     * destroyed.
     */
    private var appDisposable = AppDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_audio_picker, container, false)
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionIconIv = view.findViewById(com.kukufm.audiobook.R.id.actionIconIv)
        // The player must exist before the load callback builds rows whose taps call togglePlayer,
        // so it is set up here, before the load starts.
        initializeMediaPlayer()
        initializeSearch()
        appDisposable.add(
            AudioManagerTask(context!!)
                .callable {
                    // The callback may run after the fragment has left its activity, when
                    // requireView would throw, so isAdded is checked first.
                    if (isAdded) {
                        requireView().findViewById<FrameLayout>(R.id.preLoader).visibility = View.GONE
                        requireView().findViewById<View>(R.id.cardBottomSeparator).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.fileManagerLl).visibility =
                            View.VISIBLE
                        // Search is offered only for more than five entries: 5 entries leave the
                        // icon INVISIBLE and 6 make it VISIBLE, which also decides what
                        // toggleAudioSearch does on its first call.
                        if (it.size > 5) requireView().findViewById<AppCompatImageView>(R.id.searchIconIv).visibility =
                            View.VISIBLE else requireView().findViewById<AppCompatImageView>(R.id.searchIconIv).visibility =
                            View.INVISIBLE

                        EventsManager.setEventName("upload_screen_viewed")
                            .addProperty("files_count", it.size)
                            .send()

                        // With an empty list no adapter is created, so adapter stays null and
                        // every adapter?. call elsewhere does nothing; only noAudioTv is shown.
                        if (it.size > 0) {
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            val layoutManager = LinearLayoutManager(activity)
                            // Change animations are turned off just below so that
                            // notifyItemChanged from togglePlayer redraws a row in place instead
                            // of cross-fading it.
                            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                                layoutManager
                            (requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                                false

                            // Row clicks arrive with the item, its position and the tapped view;
                            // the view id separates the play button (actionFl) from the row body
                            // (parentLocalAudio).
                            adapter = LocalAudioAdapter(
                                context, it
                            ) { data: Any, position: Int, callerView: View? ->
                                when (callerView?.id) {
                                    com.kukufm.audiobook.R.id.actionFl -> {
                                        // Tapping a different row while another is marked playing
                                        // first resets the old one. For example, with row 2
                                        // playing, tapping row 4 resets row 2, marks row 4 playing
                                        // and highlighted, and sets mCurrentPlayingPos to 4.
                                        if (mCurrentPlayingPos != position && mCurrentPlayingPos > -1) adapter?.resetPreviouslyPlayedAudio(
                                            mCurrentPlayingPos
                                        )
                                        if (data is LocalAudio) {
                                            // Tapping the playing row only clears isPlay, so
                                            // togglePlayer takes its pause branch, and
                                            // mCurrentPlayingPos still points at that row for the
                                            // bottom button to resume.
                                            if (data.isPlay) data.isPlay =
                                                false else {
                                                data.isPlay = true
                                                data.isHighlight = true
                                                mCurrentPlayingPos =
                                                    position
                                            }
                                            togglePlayer(position, data)
                                        }
                                    }
                                    com.kukufm.audiobook.R.id.parentLocalAudio -> {
                                        if (data is LocalAudio) {
                                            EventsManager.setEventName("upload_screen_file_clicked")
                                                .addProperty("file_name", data.audioTitle)
                                                .addProperty("file_size", data.mediaSize)
                                                .addProperty(
                                                    "file_format",
                                                    FileUtils.getExtension("${data.audioUri}")
                                                )
                                                .addProperty("file_index", position)
                                                .addProperty("file_path", "${data.audioUri}")
                                                .send()

                                            // Choosing the row body hands the item to the host and
                                            // leaves playback as it is.
                                            listener?.onAudioSelected(data)
                                        }
                                    }
                                }
                            }

                            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

                            // Hides the file manager button while scrolling down and shows it again on scrolling up
                            var scrollDist = 0
                            // scrollDist adds dy only when it moves toward a change of visibility,
                            // and the check runs before adding, so the switch happens on the event
                            // after the threshold is passed. For example, dy of 40, 40 and 30
                            // brings scrollDist to 110, and the fourth event hides the bar. After
                            // that only upward dy counts: -30 and -30 reach -60, which is below
                            // -50, so the next event shows the bar again.
                            var isVisible = true
                            val HIDE_THRESHOLD = 100f
                            val SHOW_THRESHOLD = 50f
                            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object :
                                RecyclerView.OnScrollListener() {
                                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                    super.onScrolled(recyclerView, dx, dy)
                                    // scrollDist is reset to 0 at each switch so that the opposite
                                    // threshold is counted from the switch point.
                                    if (isVisible && scrollDist > HIDE_THRESHOLD) {
                                        requireView().findViewById<LinearLayout>(R.id.fileManagerLl).visibility =
                                            View.GONE
                                        scrollDist = 0
                                        isVisible = false
                                    } else if (!isVisible && scrollDist < -SHOW_THRESHOLD) {
                                        requireView().findViewById<LinearLayout>(R.id.fileManagerLl).visibility =
                                            View.VISIBLE
                                        scrollDist = 0
                                        isVisible = true
                                    }
                                    if (isVisible && dy > 0 || !isVisible && dy < 0) {
                                        scrollDist += dy
                                    }
                                }
                            })
                        } else requireView().findViewById<AppCompatTextView>(R.id.noAudioTv).visibility =
                            View.VISIBLE
                    }
                }
        )

        // The back arrow casts the host to InitiateNewEpisodeActivity, so any other host throws
        // here.
        requireView().findViewById<AppCompatImageView>(R.id.backArrowFl).setOnClickListener {
            (activity as InitiateNewEpisodeActivity).onBackPressed()
        }

        requireView().findViewById<LinearLayout>(R.id.fileManagerLl).setOnClickListener {
            val intent: Intent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent(Intent.ACTION_GET_CONTENT)
            } else {
                Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
            }
            EventsManager.setEventName("upload_screen_all_files_clicked")
                .send()
            intent.type = "audio/*"
            startActivityForResult(intent, RC_AUDIO)
        }
    }

    /**
     * Keeps the toolbar SearchView expanded but unfocused, so the keyboard opens only when the
     * search icon is tapped. It also restyles the inner text field and close button and filters
     * the adapter as the query changes.
     */
    private fun initializeSearch() {
        requireView().findViewById<AppCompatImageView>(R.id.searchIconIv).setOnClickListener {
            EventsManager.setEventName("upload_screen_search_clicked")
                .addProperty("files_count", adapter?.itemCount).send()
            toggleAudioSearch()
            requireView().findViewById<SearchView>(R.id.searchView).requestFocus()
            CommonUtil.showKeyboard(context)
        }
        requireView().findViewById<SearchView>(R.id.searchView).isActivated = false
        requireView().findViewById<SearchView>(R.id.searchView).queryHint =
            getString(R.string.type_your_filename_here)
        // onActionViewExpanded together with isIconified false keeps the field open instead of
        // collapsing it to an icon; clearFocus then stops the keyboard from opening when the
        // screen appears.
        requireView().findViewById<SearchView>(R.id.searchView).onActionViewExpanded()

        requireView().findViewById<SearchView>(R.id.searchView).isIconified = false
        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
        // SearchView's inner views are found by the appcompat ids search_src_text,
        // search_close_btn and submit_area so they can be restyled.
        val searchEditText: TextView =
            requireView().findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_src_text)
        val myCustomFont = ResourcesCompat.getFont(activity!!, R.font.roboto_regular)
        searchEditText.setHintTextColor(CommonUtil.getColorFromAttr(R.attr.textSearch))
        searchEditText.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
        searchEditText.typeface = myCustomFont
        searchEditText.textSize = 18f

        val searchCloseIcon: ImageView = requireView().findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_close_btn)
        searchCloseIcon.setColorFilter(Color.parseColor("#BAB5C6"))

        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // An empty query is not passed to the filter, so deleting the text by hand keeps
                // the last filter; only the close button resets the list, by filtering with an
                // empty string.
                if (!TextUtils.isEmpty(newText)) {
                    EventsManager.setEventName("upload_screen_audio_searched")
                        .addProperty("files_count", adapter?.itemCount)
                        .addProperty("search_query", newText).send()
                    adapter?.filter?.filter(newText)
                }
                // Returning false leaves SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                if (!TextUtils.isEmpty(query)) {
                    EventsManager.setEventName("upload_screen_audio_searched")
                        .addProperty("files_count", adapter?.itemCount)
                        .addProperty("search_query", query).send()
                    adapter?.filter?.filter(query)
                }
                return false
            }
        })
        val searchPlate: LinearLayout =
            requireView().findViewById<SearchView>(R.id.searchView).findViewById(R.id.submit_area)
        searchPlate.background = null

        val searchClose: ImageView =
            requireView().findViewById<SearchView>(R.id.searchView).findViewById(R.id.search_close_btn)
        // This replaces the close button's own listener. It hides the search field, brings back
        // the title and icon, clears the query, and filters with "" so that all rows show again.
        searchClose.setOnClickListener {
            toggleAudioSearch()
            requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
            adapter?.filter?.filter("")
        }
    }

    /**
     * Creates the single MediaPlayer and its handler, and wires the two ways playback changes
     * without a row tap: the bottom play button and the end of a track.
     */
    private fun initializeMediaPlayer() {
        mediaPlayer = MediaPlayer()
        mMediaHandler = Handler()
        // The actionFl tag holds the isPlay value that togglePlayer last applied, so negating it
        // gives the new state: a tag of true pauses and a tag of false plays. It acts on the row
        // at mCurrentPlayingPos.
        requireView().findViewById<FrameLayout>(R.id.actionFl)?.setOnClickListener { view ->
            val data = adapter?.getCurrentPlayingAudio(mCurrentPlayingPos)
            data!!.isPlay = !(view?.tag?.equals(true)!!)
            togglePlayer(mCurrentPlayingPos, data)
        }
        // When a track ends, the row is marked not playing and togglePlayer shows the play icon.
        // mCurrentPlayingPos and audioID are kept, so the next tap on the same entry calls start
        // on the loaded player instead of preparing it again.
        mediaPlayer!!.setOnCompletionListener {
            mediaPlayer!!.pause()
            if (mCurrentPlayingPos > -1) {
                val data = adapter?.getCurrentPlayingAudio(mCurrentPlayingPos)
                data!!.isPlay = false
                togglePlayer(mCurrentPlayingPos, data)
            }
        }
    }

    /**
     * The search icon's visibility serves as the state flag: visible means search is closed, so
     * the call opens it; otherwise it closes it.
     */
    private fun toggleAudioSearch() {
        if (requireView().findViewById<AppCompatImageView>(R.id.searchIconIv).visibility == View.VISIBLE) {
            requireView().findViewById<SearchView>(R.id.searchView)
                .visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.toolbarTitleTv)
                .visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.searchIconIv)
                .visibility = View.GONE
        } else {
            requireView().findViewById<SearchView>(R.id.searchView).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.toolbarTitleTv)
                .visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.searchIconIv)
                .visibility = View.VISIBLE
        }
    }

    /**
     * Applies audio.isPlay, which callers set before the call: true starts or resumes playback and
     * shows pause, false pauses and shows play. The actionFl tag and the adapter row are updated
     * first so that the bottom button and the list agree with the new state.
     */
    fun togglePlayer(pos: Int, audio: LocalAudio) {
        if (!isAdded) return
        // MusicPlayer is paused if it reports playing, so it does not sound together with the
        // preview.
        if (MusicPlayer.isPlaying()) MusicPlayer.pause("audio_picker")
        requireView().findViewById<LinearLayout>(R.id.mediaPlayerLayout).visibility = View.VISIBLE

        requireView().findViewById<FrameLayout>(R.id.actionFl)?.tag = audio.isPlay
        adapter?.notifyItemChanged(pos, audio)

        if (audio.isPlay) {
            EventsManager.setEventName("upload_screen_file_played")
                .addProperty("file_name", audio.audioTitle)
                .addProperty("file_size", audio.mediaSize)
                .addProperty("file_format", FileUtils.getExtension("${audio.audioUri}"))
                .addProperty("file_index", pos)
                .send()
            actionIconIv?.setImageResource(R.drawable.ic_pause_picker_player)
            actionIconIv?.setPadding(0, 0, 0, 0)
            // This is the resume path: the same audio is already loaded and paused, so start
            // continues from the current position. Every other case, meaning a different id or a
            // player that is still playing, loads the file from the start.
            if (!mediaPlayer!!.isPlaying && audio.audioId == audioID) {
                mediaPlayer!!.start()
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.total_time)
                    .text =
                    (TimeUtils.milliSecondsToTimer(
                        audio.audioDuration
                    ))
                requireView().findViewById<AppCompatTextView>(R.id.current_time)
                    .text =
                    "00:00"
                requireView().findViewById<AppCompatTextView>(R.id.titleTv).text =
                    audio.audioTitle
                // The seek bar max is the duration in milliseconds, the same unit as
                // currentPosition and seekTo; for example, a 180000 ms track gives a range of
                // 0..180000.
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).max =
                    audio.audioDuration.toInt()
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar)
                    .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            // Only user drags seek. The progress set by mMediaSeekRunnable arrives
                            // with fromUser false, so it does not seek back into the player.
                            if (fromUser) {
                                requireView().findViewById<AppCompatTextView>(R.id.current_time)
                                    .text =
                                    TimeUtils.milliSecondsToTimer(progress)
                                mediaPlayer!!.seekTo(progress)
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {}
                        override fun onStopTrackingTouch(seekBar: SeekBar) {}
                    })
                // audioID is set before loading so that the resume check matches this file next
                // time; the catch block clears it to 0 if loading fails.
                audioID = audio.audioId

                // stop and reset return the player to the idle state that setDataSource requires,
                // whatever file it held before.
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
                try {
                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer!!.setDataSource(activity!!, Uri.parse(audio.audioUri))
                    // prepare runs synchronously on the calling thread. On IOException the row,
                    // the tag and the icon are put back into the play state and a toast is shown.
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                    // Starts the 100 ms poll that moves the seek bar and current_time.
                    mMediaHandler!!.postDelayed(mMediaSeekRunnable, 100)
                } catch (e: IOException) {
                    e.printStackTrace()
                    audio.isPlay = false
                    audioID = 0
                    requireView().findViewById<FrameLayout>(R.id.actionFl)?.tag = false
                    adapter?.notifyItemChanged(pos, audio)
                    actionIconIv?.setImageResource(R.drawable.ic_play_picker_player)
                    actionIconIv?.setPadding(CommonUtil.dpToPx(5), 0, 0, 0)
                    showToast(getString(R.string.file_is_not_valid), Toast.LENGTH_LONG)
                }
            }
        } else {
            EventsManager.setEventName("upload_screen_file_paused")
                .addProperty("file_name", audio.audioTitle)
                .addProperty("file_size", audio.mediaSize)
                .addProperty("file_format", FileUtils.getExtension("${audio.audioUri}"))
                .addProperty("file_index", pos)
                .send()
            actionIconIv?.setImageResource(R.drawable.ic_play_picker_player)
            actionIconIv?.setPadding(CommonUtil.dpToPx(5), 0, 0, 0)
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.pause()
        }
        // Keeps the affected row on screen, including when the call came from the bottom button.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(pos)
    }

    /**
     * A null Intent does nothing. A different request code, a result other than RESULT_OK, a
     * missing URI or a missing activity shows the invalid-file toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == RC_AUDIO && resultCode == Activity.RESULT_OK
                && data.data != null
                && activity != null
            ) {
                var result: String? = data.data.toString()
                // From KitKat on, FileUtils.getPath turns the content URI into a file path using
                // AuthManager.activity; below KitKat the URI string itself is treated as the path.
                // A null path, or a path with no existing file, gives the toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    result = FileUtils.getPath(AuthManager.activity as Context, data.data!!)
                }
                if (result != null) {
                    val file = File(result)
                    if (file.exists()) {
                        val length = file.length()
                        // The picked file is passed on as a new LocalAudio built from the path,
                        // the file name and its byte length, with 0 and empty strings for the
                        // other fields.
                        listener?.onFileManagerAudioSelected(
                            LocalAudio(
                                0,
                                file.name,
                                "",
                                0,
                                result,
                                "",
                                length
                            )
                        )
                    } else showToast(getString(R.string.file_is_not_valid), Toast.LENGTH_LONG)
                } else {
                    showToast(getString(R.string.file_is_not_valid), Toast.LENGTH_LONG)
                }
            } else {
                showToast(getString(R.string.file_is_not_valid), Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * Disposes the load task and releases the player, which cannot be used after release. The seek
     * poll is removed so that it stops reading the player, and the listener is cleared.
     */
    override fun onDetach() {
        super.onDetach()
        appDisposable.dispose()
        mediaPlayer!!.stop()
        mediaPlayer!!.release()
        mMediaHandler!!.removeCallbacks(mMediaSeekRunnable)
        EventsManager.setEventName("upload_screen_dismissed").send()
        listener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host cannot receive selections.
        if (context is Listener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement Listener")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        appDisposable.dispose()
    }

    /**
     * Every 100 ms, copies currentPosition to the seek bar and current_time, then reposts itself
     * while mMediaHandler is non-null; removeCallbacks in onDetach ends the loop.
     */
    private val mMediaSeekRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mMediaHandler != null) {
                activity!!.runOnUiThread {
                    requireView().findViewById<AppCompatSeekBar>(R.id.seekBar)
                        .progress =
                        mediaPlayer!!.currentPosition
                    val duration = TimeUtils.milliSecondsToTimer(
                        mediaPlayer!!.currentPosition
                    )
                    requireView().findViewById<AppCompatTextView>(R.id.current_time)
                        .text = duration
                }
                mMediaHandler!!.postDelayed(this, 100)
            }
        }
    }

    private fun getAudioTitle(filePath: String, title: String): String {
        var audioTitle: String = filePath.split("/").toTypedArray()[filePath.split("/").toTypedArray().size - 1]
        val extension = audioTitle.split(".").toTypedArray()
        if (!audioTitle.contains("$title.${extension[extension.size - 1]}", true)) {
            audioTitle = "$title - $audioTitle"
        }
        return audioTitle
    }

    /**
     * Implemented by the host: onAudioSelected receives a row from the list, and
     * onFileManagerAudioSelected receives a file chosen in the system picker.
     */
    interface Listener {
        fun onAudioSelected(localAudio: LocalAudio)
        fun onFileManagerAudioSelected(localAudio: LocalAudio)
    }

    companion object {
        val TAG: String = AudioPickerFragment::class.java.simpleName
        /**
         * Request code that links the picker started from fileManagerLl to its result in
         * onActivityResult.
         */
        var RC_AUDIO = 125
            private set
        fun newInstance(): AudioPickerFragment {
            return AudioPickerFragment()
        }
    }
}
