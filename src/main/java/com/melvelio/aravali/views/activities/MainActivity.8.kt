package com.melvelio.aravali.views.activities

import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.melvelio.aravali.R
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.IntentReceiverManager
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.fragments.PlayerFragment
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.viewmodel.MainActivityViewModel
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Hosts the bottom navigation tabs and routes to channel, profile, list and
 * library screens; also handles the offline dialog, deep links, episode
 * download restarts and the activity's teardown and resume handling.
 */
class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {
    internal var viewModel: MainActivityViewModel? = null

    private var homeFragment: ContainerFragment? = null
    private var exploreFragment: ContainerFragment? = null
    private var libraryFragment: ContainerFragment? = null

    private var offlineDialog: CustomBottomSheetDialog? = null
    private var isOfflineDialogDismissedByUser: Boolean = false
    private var sleepTimer: CountDownTimer? = null

    private var inAppUpdateManager: InAppUpdateManager? = null

    private var searchView: View? = null

    // Created during construction, so it posts to the main thread's looper.
    private val handler: Handler = Handler()
    private var ratingRunnable: Runnable? = null
    private var inviteRunnable: Runnable? = null

    private var onSaveInstanceCalled: Boolean = false

    private fun setPlayerTouchListener() {
        playerTouchContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        EventsManager.sendCommonPlayerScreenEvents("bottom_player_clicked")
                        // Radio playback only logs the tap and does not open the full player.
                        if (!MusicLibrary.getPlayingType().equals("radio")) {
                            addPlayerFragment()
                        }
                    }
                }
                // Returning true consumes every touch event, so views under the container never
                // get them; only ACTION_DOWN opens the player.
                return true
            }
        })
    }

    private fun addPlayerFragment() {
        // Fragment transactions after onSaveInstanceState throw IllegalStateException, so opening
        // the player is skipped until onResume clears this flag.
        if (!onSaveInstanceCalled) {
            // Dismiss any existing player fragment
            val dialogFragment: Fragment? =
                supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
            if (dialogFragment is PlayerFragment) {
                dialogFragment.dismissFragment()
            }
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
            if (fragment != null && fragment.isAdded && fragment is PlayerFragment) {
                supportFragmentManager.beginTransaction()
                    .show(fragment)
            } else {
                val playerFragment: PlayerFragment = PlayerFragment()
                playerFragment.show(supportFragmentManager, PlayerFragment.TAG)
            }
        }
    }

    override fun openChannelFragment(slug: String) {
        super.openChannelFragment(slug)
        // The Explore tab keeps its own stack; from any other tab the channel is shown on Home,
        // switching to it first if needed.
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addChannelFragment(slug)
        } else {
            if (navigation.selectedItemId != R.id.nav_home) {
                navigation.selectedItemId = R.id.nav_home
            }
            homeFragment?.addChannelFragment(slug)
        }
    }

    // Unlike openChannelFragment, this does not switch tabs; any tab other than Explore adds to
    // Home's stack without selecting it.
    fun addChannelsFragment(contentType: ContentType, genre: Genre, subType: SubType?) {
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addChannelsFragment(contentType, genre, subType)
        } else {
            homeFragment?.addChannelsFragment(contentType, genre, subType)
        }
    }

    fun addEpisodeInfoFragment(fragment: Fragment, tag: String) {
        homeFragment?.addFragment(fragment, tag)
    }

    fun addChannelListFragment(
        homeDataItem: HomeDataItem,
        contentType: ContentType? = null,
        subType: SubType? = null,
    ) {
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addChannelListFragment(
                homeDataItem,
                "home_to_content_type_genre",
                subType,
                contentType
            )
        } else {
            homeFragment?.addChannelListFragment(
                homeDataItem,
                "home_to_content_type_genre",
                subType,
                contentType
            )
        }
    }

    // Routes the same way as openChannelFragment: Explore keeps its own stack, every other tab
    // goes to Home.
    fun openProfileFragment(userId: Int, tag: String) {
        if (navigation.selectedItemId == R.id.nav_explore) {
            exploreFragment?.addProfileFragment(userId, tag)
        } else {
            if (navigation.selectedItemId != R.id.nav_home) {
                navigation.selectedItemId = R.id.nav_home
            }
            homeFragment?.addProfileFragment(userId, tag)
        }
    }

    private fun showOfflineDialog() {
        // Each new dialog starts as not dismissed by the user.
        isOfflineDialogDismissedByUser = false
        EventsManager.setEventName("offline_mode_popup_viewed").send()
        offlineDialog = CustomBottomSheetDialog(
            R.layout.bs_no_internet,
            getString(R.string.listen_to_downloaded_episodes),
            "",
            false,
            layoutInflater,
            this,
            true,
            true,
            getString(R.string.yes_why_not),
            getString(R.string.not_now),
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(dialog: CustomBottomSheetDialog) {
                    setOfflineDialogDismissedByUser(true)
                    openLibrary()
                    dialog.dismiss()
                    EventsManager.setEventName("offline_mode_popup_clicked").addProperty("action","ok").send()
                }

                override fun onCancel(dialog: CustomBottomSheetDialog) {
                    setOfflineDialogDismissedByUser(true)
                    EventsManager.setEventName("offline_mode_popup_clicked").addProperty("action","cancel").send()
                    dialog.dismiss()
                }
            })
    }

    fun openLibrary(showDownloads: Boolean = true) {
        // Does nothing until the library container has been added.
        if (!libraryFragment?.isAdded!!) {
            return
        } else {
            // Posted to the UI thread because callers may run off it.
            runOnUiThread {
                navigation.selectedItemId = R.id.nav_library
                // Pops only the top entry, and only when more than one is stacked, so the root
                // entry stays.
                if (getLibraryFragment()?.childFragmentManager?.backStackEntryCount!! > 1) {
                    getLibraryFragment()?.childFragmentManager?.popBackStack()
                }
                if (showDownloads) {
                    getLibraryFragment()?.addMyDownloadsFragment()
                }
            }

        }
    }

    fun openExplore() {
        if (!exploreFragment?.isAdded!!) {
            return
        } else {
            runOnUiThread {
                navigation.selectedItemId = R.id.nav_explore
            }
        }
    }

    fun openedViaDeepLink(data: Uri) {
        IntentReceiverManager(this).process(data, OpenedViaDeepLinkListener(this))
    }

    // An episode already marked in progress takes priority over queued and failed ones.
    fun nextEpisodeToDownload() {
        val database = KukuFMDatabase.getInstance(this)
        val episodes = database?.episodeDownloadDao()?.getEpisodeByStatus(
            FileStreamingStatus.INQUEUE.name, FileStreamingStatus.FAILED.name
        )
        val inProgress = database?.episodeDownloadDao()
            ?.getEpisodeByStatus(FileStreamingStatus.PROGRESS.name)
        // Restart the in-progress download if its work is no longer running
        if (inProgress?.getUuidAsUUID() != null && !ScheduleWorkManager.getInstance()
                .isWorkRunning(inProgress.getUuidAsUUID()!!)
        ) {
            // Schedules new work for the in-progress episode and stores its id, so the next call
            // sees it as running and does not schedule it again.
            val uuid = ScheduleWorkManager.getInstance().scheduleDownloadJob(inProgress.id)
            // Progress is reset to 0 together with the new work id.
            inProgress.percentageDownload = 0
            inProgress.fileStreamingStatus = FileStreamingStatus.PROGRESS.name
            inProgress.uuid = uuid
            database?.episodeDownloadDao()?.update(inProgress)
            // While an in-progress episode is being restarted, the queue is left alone, so at most
            // one episode is scheduled per call.
            return
        } else if (episodes != null && !episodes.isEmpty()) {
            // Only the first queued or failed episode is started; the rest wait for later calls.
            val episode = episodes[0]
            val uuid = ScheduleWorkManager.getInstance().scheduleDownloadJob(episode.id)
            episode.uuid = uuid
            episode.fileStreamingStatus = FileStreamingStatus.PROGRESS.name
            database?.episodeDownloadDao()?.update(episode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        sleepTimer?.let {
            it.cancel()
            sleepTimer = null
        }
        // Removing posted callbacks keeps them from running after the activity is destroyed.
        ratingRunnable?.let {
            handler.removeCallbacks(it)
            ratingRunnable = null
        }
        inviteRunnable?.let {
            handler.removeCallbacks(it)
            inviteRunnable = null
        }
        viewModel?.onDestroy()
        inAppUpdateManager?.clear()
    }

    override fun onResume() {
        super.onResume()
        onSaveInstanceCalled = false
        inAppUpdateManager?.onResume()
        // The offline dialog is dismissed only once connectivity is back; BadTokenException is
        // caught in case the dialog's window token is gone.
        if (ConnectivityReceiver.isConnected(this)) {
            try {
                offlineDialog?.dismiss()
                offlineDialog = null
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
            }
        }
    }

    // The first view passed in is kept; later calls return that stored view and ignore their
    // argument.
    fun setSearchView(view: View): View {
        if (searchView == null)
            searchView = view;
        return getSearchView()
    }

    private fun getSearchView(): View {
        return searchView!!
    }

}
