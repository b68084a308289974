/*
 * Shows background tracks grouped into tabs, lets the user preview them in a MediaPlayer, and
 * hands the chosen track back to the hosting activity as a file in the app cache. A view model
 * fetches the genres, and its success or failure callback feeds updateTabs. updateTabs turns each
 * genre's music into LocalAudio items and builds an optional Used tab, an All tab and one tab per
 * genre. Play, pause, page changes, player completion and info events all go through togglePlayer,
 * which works on the child fragment and adapter of the current page, while a repeating runnable
 * keeps the seek bar and timer in step. Picking a track calls downloadFile, which downloads an
 * mp3, converts it to a pcm file and finishes the activity; cancelDownload stops that chain
 * through the shared isStopped flag.
 */
package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Background
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.model.Music
import com.melvelio.aravali.model.response.BackgroundResponse
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorderBuilder
import com.melvelio.aravali.utils.recorder.KuKuMediaRecorder
import com.melvelio.aravali.views.activities.PickBackgroundActivity
import com.melvelio.aravali.views.adapter.BackgroundAudioAdapter
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.module.BackgroundPickerFragmentModule
import com.melvelio.aravali.views.viewmodel.BackgroundPickerFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import java.io.File
import java.io.IOException

/**
 * Implements the module listener so the genre request can report back through onGenreApiSuccess
 * and onGenreApiFailure. Nearly every UI lookup goes through requireView(), so these methods and
 * listeners must only run while the fragment's view exists.
 */
class BackgroundPickerFragment : BaseFragment(),
    BackgroundPickerFragmentModule.IBackgroundPickerFragmentModuleListener {

    /**
     * Keeps the inflated layout that onCreateView returns.
     */
    private var rootView: View? = null
    /**
     * Assigned only in updateTabs when at least one genre arrives. The click, search, page and
     * player listeners all read it, so they need updateTabs to have run first.
     */
    lateinit var viewPagerAdapter: CommonViewStatePagerAdapter
    /**
     * Created in initializeMediaPlayer and released in onDetach. It is reused for every preview by
     * resetting it and giving it a new data source.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var homeFragmentViewModel: BackgroundPickerFragmentViewModel? = null
    /**
     * Bound to the thread that runs initializeMediaPlayer, which is the main thread during
     * onViewCreated. It runs the seek runnable and the delayed prepare in togglePlayer.
     */
    private var mMediaHandler: Handler? = null
    /**
     * Set by cancelDownload and cleared when a new download starts. The download-progress,
     * completion and conversion callbacks check it to stop updating or to cancel.
     */
    private var isStopped = false
    private val appDisposable = AppDisposable()
    /**
     * Id returned by PRDownloader for the running download; 0 means there is nothing to cancel.
     */
    private var downloadId = 0
    /**
     * Remembers which audio's partial mp3 cancelDownload deletes.
     */
    private var laaudioId: Long = 0
    /**
     * Play/pause icon in the player bar, swapped by togglePlayer.
     */
    private var actionIconIv: AppCompatImageView? = null

    /**
     * Runs every 100 ms once togglePlayer first posts it. It copies the player position into the
     * seek bar and the current-time label. After one second of playback it clears the recorded
     * flag that togglePlayer set on the playing item. It reposts itself for as long as the handler
     * exists, and only removeCallbacksAndMessages in onDetach stops it. A paused player just
     * leaves the seek bar still.
     */
    private val mMediaSeekRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mMediaHandler != null) {
                activity!!.runOnUiThread {
                    val seekbar: AppCompatSeekBar = requireView().findViewById(R.id.seekBar)
                    seekbar.progress = mediaPlayer!!.currentPosition
                    // For example, a position of 1500 ms clears the flag, while 800 ms leaves it
                    // set until a later tick.
                    if (mediaPlayer!!.currentPosition > 1000) {
                        val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                        val fragment: BackgroundPickerChildFragment =
                            viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                        val adapter: BackgroundAudioAdapter? = fragment.adapter
                        if (adapter != null) {
                            val lsAudioPlayerPos = fragment.currentPlayingPos
                            // -1 means no item on this page is marked as playing.
                            if (lsAudioPlayerPos > -1) {
                                val currentAudio: LocalAudio =
                                    adapter.getCurrentPlayingAudio(lsAudioPlayerPos)!!


                                // Clearing and redrawing only while the flag is still set means
                                // the item is redrawn once, not on every 100 ms tick.
                                if (currentAudio.recorded!!) {
                                    currentAudio.recorded = false
                                    fragment.UpdateItem(currentAudio)
                                }
                            }
                        }
                    }
                    val currentDuration: String =
                        TimeUtils.milliSecondsToTimer(mediaPlayer!!.currentPosition.toLong())
                    val tvTimerCurrent: AppCompatTextView =
                        requireView().findViewById(R.id.current_time)
                    tvTimerCurrent.text = "" + currentDuration
                }
                // Reposting from inside run keeps the loop going without any other caller.
                mMediaHandler!!.postDelayed(this, 100)
            }
        }
    }
    /**
     * The search icon is shown again after a cancel or a download error only when this is true.
     */
    private var hasSearch = false
    /**
     * Id of the audio last handed to the player. togglePlayer uses it to resume the same track
     * without preparing it again, and sets it back to 0 when preparing fails.
     */
    private var audioID: Long = 0

    companion object {
        val TAG: String = BackgroundPickerFragment::class.java.simpleName
        var RC_AUDIO = 125
            private set

        fun newInstance() = BackgroundPickerFragment()
    }

    /**
     * Inflates the picker layout and keeps it in rootView. All later lookups use requireView().
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_background_picker, container, false)
        return rootView!!
    }

    /**
     * The player and search setup come before the genre request, so their listeners are in place
     * by the time tabs exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionIconIv = view.findViewById(com.kukufm.audiobook.R.id.actionIconIv)
        // Both initializers call requireView(), so they must run here, after onCreateView has
        // returned, and not earlier.
        initializeMediaPlayer()
        initializeSearch()
        // The factory receives this fragment, which implements the listener interface whose genre
        // callbacks appear below. The request starts right after.
        homeFragmentViewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))
            .get(BackgroundPickerFragmentViewModel::class.java)
        homeFragmentViewModel?.getBackgroundEpisodeData()

        val download = requireView().findViewById<UIComponentEpisodeActions>(R.id.download)
        val episodeProgressCont = download.findViewById<FrameLayout>(R.id.episodeProgressCont)
        // Tapping the progress ring in the download overlay cancels the download and conversion,
        // hides the overlay and brings back the tabs.
        episodeProgressCont.setOnClickListener {
            cancelDownload()
            if (hasSearch) {
                (requireView().findViewById(R.id.searchIconIv) as AppCompatImageView).visibility =
                    View.VISIBLE
            }
            (requireView().findViewById(R.id.preDownloader) as FrameLayout).visibility = View.GONE
            (requireView().findViewById(R.id.tabs) as TabLayout).visibility = View.VISIBLE
        }
        val backFl = requireView().findViewById<AppCompatImageView>(R.id.backArrowFl)
        // Back is handed to the hosting activity; the cast needs PickBackgroundActivity as the
        // host.
        backFl.setOnClickListener {
            (activity as PickBackgroundActivity).onBackPressed()
        }

    }

    /**
     * The response can arrive after the fragment has left its activity, so the tabs are built only
     * while it is still attached. genres must not be null.
     */
    override fun onGenreApiSuccess(backgroundResponse: BackgroundResponse) {
        if ((activity != null) and isAdded) {
            val uploadList: ArrayList<LocalAudio> = ArrayList()
            updateTabs(
                backgroundResponse.genres!!
            )
        }
    }

    /**
     * A failure is logged and treated like an empty result, so updateTabs shows the no-audio text.
     */
    override fun onGenreApiFailure(message: String) {
        Log.e(TAG, "Error: $message")
        if ((activity != null) and isAdded) {
            updateTabs(
                ArrayList<Background>()
            )
        }
    }

    /**
     * Rebuilds the pager from the genre list and hides the loading overlay at the end in both
     * branches.
     */
    private fun updateTabs(result: ArrayList<Background>?) {
        // A null or empty list skips to the else branch, which only reveals the no-audio text.
        if (result != null && result.size > 0) {
            (requireView().findViewById(R.id.tabs) as TabLayout).visibility = View.VISIBLE
            (requireView().findViewById(R.id.profileViewPager) as ViewPager).visibility =
                View.VISIBLE
            (requireView().findViewById(R.id.cardTopSeparator) as View).visibility =
                View.VISIBLE
            // A fresh adapter on each call replaces any earlier pages.
            viewPagerAdapter =
                CommonViewStatePagerAdapter(
                    childFragmentManager
                )
            // The same LocalAudio instance goes into allAudio, its genre list and possibly
            // uploadsAudio. A flag changed through one tab is therefore seen by the others.
            val uploadsAudio: ArrayList<LocalAudio> = ArrayList<LocalAudio>()
            val allAudio: ArrayList<LocalAudio> = ArrayList<LocalAudio>()
            val categoriesFragment: ArrayList<BackgroundPickerChildFragment> =
                ArrayList<BackgroundPickerChildFragment>()
            for (genre: Background in result) {
                val audios: ArrayList<LocalAudio> = ArrayList<LocalAudio>()
                // musics, id, duration_s and content must not be null for any item, or the loop
                // throws.
                for (audio: Music in genre.musics!!) {
                    val localAudio: LocalAudio = LocalAudio()
                    localAudio.audioId = audio.id!!
                    localAudio.audioTitle = audio.title
                    // Seconds to milliseconds: a duration_s of 90 gives 90000. togglePlayer uses
                    // this as the seek bar maximum and for the total-time label.
                    localAudio.audioDuration = audio.duration_s!! * 1000
                    localAudio.audioUri = audio.content!!.url
                    localAudio.isPlay = false
                    localAudio.isFromFileManager = false
                    localAudio.recorded = false
                    localAudio.audioArtist = genre.title
                    allAudio.add(localAudio)
                    audios.add(localAudio)
                    // Cache path of the converted file, for example the cache directory plus
                    // Back_42.pcm for id 42. Only a non-empty pcm from an earlier finished
                    // conversion counts as used; a leftover mp3 does not.
                    val outputfile =
                        getTemporaryFileName() + "Back_" + localAudio.audioId + ".pcm"
                    val file = File(outputfile)
                    if (file.exists() and (file.length() > 0)) {
                        uploadsAudio.add(localAudio)
                    }
                }
                // Each genre gets its own page, titled with the genre title, which must not be
                // null.
                val categoryFragment: BackgroundPickerChildFragment =
                    BackgroundPickerChildFragment.newInstance(audios)
                categoryFragment.title = genre.title!!
                categoriesFragment.add(categoryFragment)
            }
            // The Used page is added first so it becomes index 0 whenever any cached pcm exists.
            if (uploadsAudio.size > 0) {
                val usedFragment: BackgroundPickerChildFragment =
                    BackgroundPickerChildFragment.newInstance(uploadsAudio)
                usedFragment.setItems(uploadsAudio)
                viewPagerAdapter.addItem(usedFragment, "Used")
            }
            // The All page comes next, followed by the genre pages in response order.
            val pages: BackgroundPickerChildFragment =
                BackgroundPickerChildFragment.newInstance(allAudio)
            viewPagerAdapter.addItem(pages, "All")
            pages.setItems(allAudio)
            for (fragment: BackgroundPickerChildFragment in categoriesFragment) {
                viewPagerAdapter.addItem(fragment, fragment.title)
            }
            (requireView().findViewById(R.id.profileViewPager) as ViewPager).adapter =
                viewPagerAdapter
            (requireView().findViewById(R.id.tabs) as TabLayout).setupWithViewPager(
                requireView().findViewById(
                    R.id.profileViewPager
                )
            )
            (requireView().findViewById(R.id.profileViewPager) as ViewPager).offscreenPageLimit =
                2
            // The swipe listener is attached only after the adapter is set, because it reads pages
            // from viewPagerAdapter.
            setSwipeListenerOnViewPager()
            // Without a Used page the order is All at 0 and the first genre at 1, so the pager
            // opens on the first genre. With a Used page it stays on the default index 0, which is
            // Used.
            if (uploadsAudio.size == 0) {
                (requireView().findViewById(R.id.profileViewPager) as ViewPager).currentItem = 1
            }
        } else {
            (requireView().findViewById(R.id.noAudioTv) as AppCompatTextView).visibility =
                View.VISIBLE
        }
        (requireView().findViewById(R.id.preLoader) as FrameLayout).visibility = View.GONE
    }

    /**
     * On every scroll frame and every selection, hides the player bar and stops whatever the
     * current page marks as playing. It looks up the page through viewPager.currentItem, not
     * through the position argument.
     */
    private fun setSwipeListenerOnViewPager() {
        (requireView().findViewById(R.id.profileViewPager) as ViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Runs many times during a swipe. Each call with a playing position clears all three
            // flags and goes through togglePlayer's pause branch.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

                (requireView().findViewById(R.id.mediaPlayerLayout) as LinearLayout?)!!.visibility =
                    View.GONE
                val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                val fragment: BackgroundPickerChildFragment =
                    viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                val adapter: BackgroundAudioAdapter? = fragment.adapter
                if (adapter != null) {
                    val lsAudioPlayerPos = fragment.currentPlayingPos
                    if (lsAudioPlayerPos > -1) {
                        val currentAudio: LocalAudio =
                            adapter.getCurrentPlayingAudio(lsAudioPlayerPos)!!
                        // isPlay is set to false first, then copied into isHighlight and recorded,
                        // so all three end up false.
                        currentAudio.isPlay = false
                        currentAudio.isHighlight = currentAudio.isPlay
                        currentAudio.recorded = currentAudio.isPlay
                        togglePlayer(lsAudioPlayerPos, currentAudio)
                    }
                }
            }

            // Same stop as onPageScrolled, so a selection made without scrolling also stops
            // playback.
            override fun onPageSelected(position: Int) {
                (requireView().findViewById(R.id.mediaPlayerLayout) as LinearLayout?)!!.visibility =
                    View.GONE
                val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                val fragment: BackgroundPickerChildFragment =
                    viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                val adapter: BackgroundAudioAdapter? = fragment.adapter
                if (adapter != null) {
                    val lsAudioPlayerPos = fragment.currentPlayingPos
                    if (lsAudioPlayerPos > -1) {
                        val currentAudio: LocalAudio =
                            adapter.getCurrentPlayingAudio(lsAudioPlayerPos)!!
                        currentAudio.isPlay = false
                        currentAudio.isHighlight = currentAudio.isPlay
                        currentAudio.recorded = currentAudio.isPlay
                        togglePlayer(lsAudioPlayerPos, currentAudio)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


    /**
     * Returns a background to the hosting activity. If a converted pcm already exists in the cache
     * it is returned at once. Otherwise the mp3 is downloaded into the cache and converted to pcm,
     * with a combined progress display, and the result is returned when conversion completes.
     * Either way the result intent carries the LocalAudio under "LocalAudio", with audioUri
     * rewritten to the pcm path.
     */
    fun downloadFile(la: LocalAudio) {
        val outputfile = getTemporaryFileName() + "Back_" + la.audioId + ".pcm"
        val file = File(outputfile)
        // Cached conversion found: skips the network and finishes immediately with RESULT_OK.
        if (file.exists()) {
            la.audioUri = outputfile
            val bundle = Bundle()
            bundle.putParcelable("LocalAudio", la)
            val intent = Intent()
            intent.putExtras(bundle)
            activity!!.setResult(Activity.RESULT_OK, intent)
            activity!!.finish()
        } else {
            (requireView().findViewById(R.id.preDownloader) as FrameLayout).visibility =
                View.VISIBLE
            // Clears a cancel left over from an earlier attempt so this download's callbacks are
            // not ignored.
            isStopped = false
            (requireView().findViewById(R.id.tabs) as TabLayout).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.searchIconIv).visibility =
                View.INVISIBLE
            // Resets the ring to 0 before the first progress report.
            requireView().findViewById<UIComponentEpisodeActions>(R.id.download).setProgressView(0)
            // Recorded so cancelDownload deletes this audio's partial mp3.
            laaudioId = la.audioId
            // Downloads into the cache as Back_<id>.mp3 and keeps the id so the download can be
            // cancelled.
            downloadId =
                PRDownloader.download(la.audioUri!!, getTemporaryFileName(), "Back_" + la.audioId + ".mp3")
                    .build()
                    .setOnCancelListener(object : OnCancelListener {
                        override fun onCancel() {
                            Log.e(TAG, "Download Cancelled")
                        }
                    })
                    .setOnProgressListener(object : OnProgressListener {
                        // Downloading fills 0 to 20 of the combined percentage. For example, 500
                        // of 1000 bytes gives 0.5, and 20 * 0.5 = 10%.
                        override fun onProgress(progress: Progress?) {
                            if (!isStopped) {
                                val progressPercent =
                                    progress!!.currentBytes * 1.0 / progress.totalBytes
                                val mFileSize: Long = progress.totalBytes / 1000
                                // The download makes up the first 20% of the total progress
                                val percent: Int = (20 * progressPercent).toInt()
                                // UI changes are posted to the UI thread and skipped when the
                                // fragment no longer has an activity.
                                activity?.runOnUiThread {
                                    requireView().findViewById<UIComponentEpisodeActions>(R.id.download)
                                        .setProgressView(percent)
                                    (requireView().findViewById(R.id.downloadText) as AppCompatTextView).text =
                                        getString(R.string.downloading_image) + " (" + percent + "%)"
                                }
                            } else {
                                Log.e(TAG, "Download Cancelled")
                            }
                        }
                    })
                    .start(object : OnDownloadListener {
                        // Hides the download overlay, shows a toast, logs the error as JSON and
                        // restores the search icon when hasSearch is set. Tabs stay as they were.
                        override fun onError(error: com.downloader.Error?) {
                            if (activity == null) return
                            (requireView().findViewById(R.id.preDownloader) as FrameLayout).visibility =
                                View.GONE
                            Toast.makeText(
                                activity!!,
                                "Error Occurred while downloading background file",
                                Toast.LENGTH_LONG
                            )
                                .show()
                            val msg: String = Gson().toJson(error)
                            Log.e(TAG, "onError - $msg")
                            if (hasSearch) {
                                (requireView().findViewById(R.id.searchIconIv) as AppCompatImageView).visibility =
                                    View.VISIBLE
                            }
                        }

                        override fun onDownloadComplete() {
                            // cancelDownload sets isStopped, so a download that finishes after the
                            // user cancelled, or after the screen has gone, is not decoded.
                            if (isStopped || activity == null) return
                            // The converter gets the pcm path through fileName and the downloaded
                            // mp3 path through build; readAndStore reports through the listener
                            // below.
                            KuKuAudioRecorderBuilder.with(activity!!)
                                .fileName(getTemporaryFileName() + "Back_" + la.audioId + ".pcm")
                                .build(getTemporaryFileName() + "Back_" + la.audioId + ".mp3")
                                .readAndStore(object : KuKuMediaRecorder.ProgressListener {
                                    // Conversion fills the remaining 80. For example, a progress
                                    // of 0.5 gives 40, plus the 20 from downloading, which shows
                                    // 60%; 1.0 shows 100%.
                                    override fun reportProgress(
                                        progress: Double
                                    ): KuKuMediaRecorder.Status {
                                        val progressPercent = progress * 1.0
                                        // Decoding makes up the remaining 80% after the download
                                        val percent: Int =
                                            (80 * progressPercent).toInt()
                                        val totalPercent = percent + 20
                                        activity?.runOnUiThread {
                                            requireView().findViewById<UIComponentEpisodeActions>(
                                                R.id.download
                                            ).setProgressView(totalPercent)
                                            (requireView().findViewById(R.id.downloadText) as AppCompatTextView).text =
                                                getString(R.string.downloading_image) + " (" + totalPercent + "%)"
                                        }
                                        // Returning the cancelled status is how cancelDownload
                                        // stops a conversion already in progress; otherwise
                                        // conversion continues.
                                        if (isStopped) {
                                            Log.e(TAG, "Encoding Cancelled")
                                            return KuKuMediaRecorder.Status.STATUS_CANCELLED
                                        }
                                        return KuKuMediaRecorder.Status.STATUS_RECORDING
                                    }

                                    override fun onStarted() {
                                        TODO("not implemented")
                                    }

                                    // Builds the same kind of result as the cached case in
                                    // downloadFile. audioUri becomes the pcm path computed at the
                                    // top of downloadFile, and the activity finishes with
                                    // RESULT_OK.
                                    override fun onRecordingCompleted() {
                                        if (activity == null) return
                                        activity?.runOnUiThread {
                                            (requireView().findViewById(R.id.preLoader) as FrameLayout).visibility =
                                                View.GONE
                                        }
                                        la.audioUri = outputfile
                                        val bundle = Bundle()
                                        bundle.putParcelable("LocalAudio", la)
                                        val intent = Intent()
                                        intent.putExtras(bundle)
                                        activity!!.setResult(Activity.RESULT_OK, intent)
                                        activity!!.finish()
                                    }

                                    // Logs the exception, hides the loading overlay and shows the
                                    // same toast as a failed download.
                                    override fun onException(e: Exception?) {
                                        e!!.printStackTrace()
                                        (requireView().findViewById(R.id.preLoader) as FrameLayout).visibility =
                                            View.GONE
                                        Toast.makeText(
                                            activity!!,
                                            "Error Occurred while downloading background file",
                                            Toast.LENGTH_LONG
                                        )
                                            .show()
                                    }
                                })
                        }
                    })
        }
    }

    /**
     * Cache directory path with a trailing separator; callers append file names to it. It needs an
     * attached activity.
     */
    fun getTemporaryFileName(): String {
        return activity!!.cacheDir.absolutePath + File.separator
    }

    /**
     * Sets isStopped first so the progress, completion and conversion callbacks stop, then cancels
     * the download and removes its partial mp3. Any failure in either step is swallowed, so
     * calling this with nothing running is harmless.
     */
    fun cancelDownload() {
        isStopped = true
        try {
            // 0 means nothing was started, or it was already cancelled.
            if (downloadId != 0) {
                PRDownloader.cancel(downloadId)
            }
        } catch (e: Exception) {
        }
        // Resetting to 0 makes a repeated cancel skip PRDownloader.
        downloadId = 0
        try {
            // Deletes only the mp3 for laaudioId; a pcm from an earlier finished conversion is
            // left in the cache.
            val file = File(getTemporaryFileName() + "/Back_" + laaudioId + ".mp3")
            if (file.exists()) file.delete()
        } catch (e: Exception) {
        }
    }

    /**
     * The search field filters the list of the current page only. The icon shows the field and
     * raises the keyboard. Submitted queries are also logged as an event. The close button hides
     * the field and clears the filter.
     */
    private fun initializeSearch() {
        requireView().findViewById<AppCompatImageView>(R.id.searchIconIv).setOnClickListener {
            toggleAudioSearch()
            requireView().findViewById<SearchView>(R.id.searchView).requestFocus()
            CommonUtil.showKeyboard(context)
        }

        // Keeps the SearchView expanded and not iconified, but clears focus so the keyboard does
        // not open at start. Showing and hiding is done through visibility in toggleAudioSearch
        // instead.
        requireView().findViewById<SearchView>(R.id.searchView).isActivated = false
        requireView().findViewById<SearchView>(R.id.searchView)
            .setQueryHint(getString(R.string.type_your_filename_here))
        requireView().findViewById<SearchView>(R.id.searchView).onActionViewExpanded()
        requireView().findViewById<SearchView>(R.id.searchView).isIconified = false
        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()

        requireView().findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Logs the adapter's item count (null when there is no adapter) and the query, then
            // filters. Returning false lets SearchView do its default submit handling as well.
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (!TextUtils.isEmpty(query)) {
                    val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                    val fragment: BackgroundPickerChildFragment =
                        viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                    val adapter: BackgroundAudioAdapter? = fragment.adapter
                    EventsManager.setEventName("upload_screen_audio_searched")
                        .addProperty(
                            "files_count",
                            adapter?.itemCount
                        )
                        .addProperty(
                            "search_query",
                            query
                        )
                        .send()
                    if (adapter != null) {
                        if (adapter.filter != null) {
                            adapter.filter?.filter(query)
                        }
                    }
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Empty text is skipped, so deleting the query by hand keeps the last filter; only
                // the close button resets it to "".
                if (!TextUtils.isEmpty(newText)) {
                    val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                    val fragment: BackgroundPickerChildFragment =
                        viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                    val adapter: BackgroundAudioAdapter? = fragment.adapter
                    if (adapter != null) {
                        if (adapter.filter != null) {
                            adapter.filter?.filter(newText)
                        }
                    }
                }
                return false
            }
        })
        (requireView().findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.submit_area) as LinearLayout).background =
            null
        (requireView().findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.search_close_btn) as ImageView).setOnClickListener {
            // Hides the field, clears the query without submitting it, and filters with "" so the
            // current page shows all items again.
            toggleAudioSearch()
            requireView().findViewById<SearchView>(R.id.searchView).setQuery("", false)
            val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
            val fragment: BackgroundPickerChildFragment =
                viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
            val adapter: BackgroundAudioAdapter? = fragment.adapter
            if (adapter != null) {
                if (adapter.filter != null) {
                    adapter.filter?.filter("")
                }
            }
        }
    }

    /**
     * Creates the player and its handler, then wires the play/pause button and the player's info
     * and completion events. All of these route into togglePlayer or UpdateItem on the current
     * page.
     */
    private fun initializeMediaPlayer() {
        mediaPlayer = MediaPlayer()
        // Handler() uses the calling thread's looper, here the main thread, so posted work runs on
        // the UI thread.
        mMediaHandler = Handler()
        (requireView().findViewById(R.id.actionFl) as FrameLayout?)?.setOnClickListener(object :
            View.OnClickListener {
            // Inverts the state stored in the button's tag. A tag of true pauses; false starts
            // playback. The tag is only set by togglePlayer, so it must have run once before this
            // click, and the page must have a valid playing position.
            override fun onClick(vg: View?) {
                val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                val fragment: BackgroundPickerChildFragment =
                    viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                val adapter: BackgroundAudioAdapter? = fragment.adapter
                val lsAudioPlayerPos = fragment.currentPlayingPos
                val currentAudio: LocalAudio = adapter?.getCurrentPlayingAudio(lsAudioPlayerPos)!!
                // The tag holds whether the player is currently playing
                val isPlaying: Boolean? = vg?.tag?.equals(true)
                currentAudio.isPlay = !isPlaying!!
                currentAudio.isHighlight = currentAudio.isPlay
                currentAudio.recorded = currentAudio.isPlay
                togglePlayer(lsAudioPlayerPos, currentAudio)
            }
        })
        mediaPlayer!!.setOnInfoListener(object : MediaPlayer.OnInfoListener {
            // Only acts while attached and the pager exists. Code 701 disables the play/pause
            // button; code 702 clears the item's recorded flag and enables the button again. Every
            // event redraws the playing item. Returning false marks the event as not handled.
            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                if ((activity != null) && (isAdded) && (requireView().findViewById<ViewPager>(R.id.profileViewPager) != null)) {
                    Log.d(TAG, "What: $what : $extra")
                    val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                    val fragment: BackgroundPickerChildFragment =
                        viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                    val adapter: BackgroundAudioAdapter? = fragment.adapter
                    val updateIndex = fragment.currentPlayingPos
                    val localAudio: LocalAudio = adapter?.getCurrentPlayingAudio(updateIndex)!!
                    if (what == 701) {
                        (requireView().findViewById(R.id.actionFl) as FrameLayout?)?.isEnabled =
                            false
                    } else if (what == 702) {
                        localAudio.recorded = false
                        (requireView().findViewById(R.id.actionFl) as FrameLayout?)?.isEnabled =
                            true
                    }
                    fragment.UpdateItem(localAudio)
                }
                return false
            }
        })

        // When a track ends, pauses the player and marks the current page's item as stopped.
        // togglePlayer then shows the play icon. audioID is kept, so playing the same item again
        // goes through the resume path instead of preparing it again.
        mediaPlayer!!.setOnCompletionListener {
            if ((activity != null) and isAdded) {
                mediaPlayer!!.pause()
                if (requireView().findViewById<ViewPager>(R.id.profileViewPager) != null) {
                    val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
                    val fragment: BackgroundPickerChildFragment =
                        viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
                    val adapter: BackgroundAudioAdapter? = fragment.adapter
                    val lsAudioPlayerPos = fragment.currentPlayingPos
                    if (lsAudioPlayerPos > -1) {
                        val currentAudio: LocalAudio =
                            adapter?.getCurrentPlayingAudio(lsAudioPlayerPos)!!
                        currentAudio.isPlay = false
                        currentAudio.isHighlight = false
                        currentAudio.recorded = false
                        togglePlayer(lsAudioPlayerPos, currentAudio)
                    }
                }
            }
        }
    }

    /**
     * A visible search icon means search is closed. In that case the field is shown and the title
     * and icon are hidden; otherwise the reverse.
     */
    private fun toggleAudioSearch() {
        if ((requireView().findViewById(R.id.searchIconIv) as AppCompatImageView).visibility == View.VISIBLE) {
            (requireView().findViewById(R.id.searchView) as SearchView).visibility = View.VISIBLE
            (requireView().findViewById(R.id.toolbarTitleTv) as AppCompatTextView).visibility =
                View.GONE
            (requireView().findViewById(R.id.searchIconIv) as AppCompatImageView).visibility =
                View.GONE
        } else {
            (requireView().findViewById(R.id.searchView) as SearchView).visibility = View.GONE
            (requireView().findViewById(R.id.toolbarTitleTv) as AppCompatTextView).visibility =
                View.VISIBLE
            (requireView().findViewById(R.id.searchIconIv) as AppCompatImageView).visibility =
                View.VISIBLE
        }
    }

    /**
     * Applies localAudio.isPlay to the player and the UI. First it pauses the app's MusicPlayer,
     * stores isPlay in the button tag and redraws the item. When playing, it shows the player bar,
     * sends an event and either resumes the same track or sets up and prepares a new one after 200
     * ms. When pausing, it sends an event, shows the play icon and pauses. Last, it scrolls the
     * list to pos.
     */
    fun togglePlayer(pos: Int, localAudio: LocalAudio) {
        // Does nothing once the fragment is detached, since every step below needs its view.
        if (!isAdded) return
        // Pauses the app-wide MusicPlayer so it does not play over the preview.
        if (MusicPlayer.isPlaying()) MusicPlayer.pause("audio_picker")
        (requireView().findViewById(R.id.actionFl) as FrameLayout?)?.tag =
            localAudio.isPlay
        val viewPager = requireView().findViewById<ViewPager>(R.id.profileViewPager)
        val fragment: BackgroundPickerChildFragment =
            viewPagerAdapter.getFragment(viewPager.currentItem) as BackgroundPickerChildFragment
        val adapter: BackgroundAudioAdapter? =
            fragment.adapter
        // Redraws the item before anything else, so its new flags show even if preparing the track
        // fails later.
        fragment.UpdateItem(localAudio)
        if (localAudio.isPlay) {
            (requireView().findViewById(R.id.mediaPlayerLayout) as? LinearLayout)!!.visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.cardBottomSeparator).visibility = View.GONE
            EventsManager.setEventName("upload_screen_file_played")
                .addProperty("file_name", localAudio.audioTitle)
                .addProperty("file_size", localAudio.mediaSize)
                .addProperty(
                    "file_format",
                    FileUtils.getExtension(localAudio.audioUri.toString())
                ).addProperty("file_index", pos)
                .send()
            // Pause icon with no padding; the play icon in the else branch has a 5 dp left padding
            // instead.
            actionIconIv?.setImageResource(R.drawable.ic_pause_picker_player)
            actionIconIv?.setPadding(0, 0, 0, 0)
            // Resume the same audio instead of preparing it again
            if (!mediaPlayer!!.isPlaying && localAudio.audioId == audioID) {
                mediaPlayer!!.start()
                localAudio.recorded = false
                (requireView().findViewById(R.id.actionFl) as FrameLayout?)?.isEnabled =
                    true
                fragment.UpdateItem(localAudio)
                return
            }
            // Setup for a new track: labels, a seek bar range equal to the duration in
            // milliseconds, and a seek listener.
            val totalDuration: String =
                TimeUtils.milliSecondsToTimer(localAudio.audioDuration)
            (requireView().findViewById(R.id.total_time) as AppCompatTextView).text =
                totalDuration
            (requireView().findViewById(R.id.current_time) as AppCompatTextView).text =
                "00:00"
            (requireView().findViewById(R.id.titleTv) as AppCompatTextView).text =
                localAudio.audioTitle
            (requireView().findViewById(R.id.seekBar) as AppCompatSeekBar).max =
                localAudio.audioDuration.toInt()
            (requireView().findViewById(R.id.seekBar) as AppCompatSeekBar).setOnSeekBarChangeListener(
                object :
                    SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        if (fromUser) {
                            val duration: String =
                                TimeUtils.milliSecondsToTimer(progress.toLong())
                            (requireView().findViewById(R.id.current_time) as AppCompatTextView?)!!.text =
                                duration
                            mediaPlayer!!.seekTo(progress)
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
            // Set before preparing, so a later tap on this same item can resume it. The catch
            // block below sets it back to 0 if preparing fails.
            audioID = localAudio.audioId
            // Runs 200 ms later on the handler's thread. prepare() is synchronous, so a remote URL
            // blocks until enough of the track is ready.
            mMediaHandler!!.postDelayed({
                // stop and reset bring the reused player back to idle so it accepts a new data
                // source.
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
                try {
                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer!!.setDataSource(
                        activity!!,
                        Uri.parse(localAudio.audioUri)
                    )
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                    // Starts the seek and timer runnable 100 ms after playback begins.
                    mMediaHandler!!.postDelayed(mMediaSeekRunnable, 100)
                } catch (e: IOException) {
                    e.printStackTrace()
                    audioID = 0
                    localAudio.isPlay = false
                    localAudio.isHighlight = false
                    localAudio.recorded = false
                    togglePlayer(pos, localAudio)
                }
            }, 200)
        } else {
            EventsManager.setEventName("upload_screen_file_paused")
                .addProperty("file_name", localAudio.audioTitle)
                .addProperty("file_size", localAudio.mediaSize)
                .addProperty(
                    "file_format",
                    FileUtils.getExtension(localAudio.audioUri.toString())
                ).addProperty("file_index", pos)
                .send()
            actionIconIv?.setImageResource(R.drawable.ic_play_picker_player)
            actionIconIv?.setPadding(CommonUtil.dpToPx(5), 0, 0, 0)
            // Pauses only while playing, so a repeated pause leaves the player untouched.
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.pause()
        }
        // Scrolls the list found in the view to the toggled item's position.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(pos)
        }
    }

    /**
     * Stops the player, removes every pending callback (the seek runnable and any delayed prepare)
     * before release so none of them touches the released player, then sends a dismissal event.
     */
    override fun onDetach() {
        super.onDetach()
        appDisposable.dispose()
        mediaPlayer!!.stop()
        mMediaHandler!!.removeCallbacksAndMessages(null)
        mediaPlayer!!.release()
        EventsManager.setEventName("upload_screen_dismissed")
            .send()
    }

    /**
     * Disposes again; onDetach has already disposed the same AppDisposable.
     */
    override fun onDestroy() {
        super.onDestroy()
        appDisposable.dispose()
    }

    /**
     * Takes the last path segment of uri and prefixes it with filename unless it already contains
     * filename plus that segment's extension, ignoring case. For example, "a/b/song.mp3" with
     * "SONG" stays "song.mp3", while with "Rain" it becomes "Rain - song.mp3".
     */
    private fun getAudioTitle(uri: String, filename: String): String {
        val uriSegments = uri.split("/")
        var name = uriSegments[uriSegments.size - 1]
        val segments = name.split(".")
        if (!name.contains("$filename.${segments[segments.size - 1]}", true)) {
            name = "$filename - $name"
        }
        return name
    }
}
