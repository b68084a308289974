package com.melvelio.aravali.views.activities

import android.app.SearchManager
import android.content.Intent
import android.os.Handler
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.animation.AnimationUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.IntentReceiverManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.fragments.ContainerFragment
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.viewmodel.MainActivityViewModel
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {

    internal var viewModel: MainActivityViewModel? = null
    var libraryFragment: ContainerFragment? = null
        private set
    private var responseLanguageList = ArrayList<Language>()
    private var playingEpisodeId = 0

    fun openAppLanguage() {
        EventsManager.setEventName("home_language_section_clicked")
            .send()
        SharedPreferenceManager.languageSelected = true
        val intent = Intent(this, SettingActivity::class.java)
        intent.putExtra("source", "home")
        startActivity(intent)
    }

    fun sendContentLanguage(list: java.util.ArrayList<Language>) {
        SharedPreferenceManager.languageSelected = true
        val selectedIds = java.util.ArrayList<Int>()
        selectedIds.clear()
        list.forEach { lang ->
            selectedIds.add(
                lang.id!!
            )
        }
        // Appends the first selected entry of responseLanguageList after the passed ids. At least
        // one entry must be selected or [0] throws, and an id already in the list is added again.
        selectedIds.add(responseLanguageList.filter { lang -> lang.isSelected }[0].id!!)
        viewModel?.updateLanguages("", selectedIds)
    }

    internal fun restartMainActivity() {
        recreate()
    }

    private fun subscribeCommonTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("all-users").addOnCompleteListener { }
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Every new intent delivered to this activity counts as one more app open.
        SharedPreferenceManager.incrementNoOfTimesAppOpened()
        if (newIntent?.hasExtra("open_library_downloads") == true && newIntent.getBooleanExtra("open_library_downloads", false)) {
            // Acts only once the library fragment is attached. The !! throws if libraryFragment is
            // null.
            if (libraryFragment?.isAdded!!) {
                navigation.selectedItemId = R.id.nav_library
                libraryFragment?.addMyDownloadsFragment()
            }
        }

        if (newIntent!!.action != null && "android.intent.action.SEARCH" == newIntent.action) {
            val query = newIntent.getStringExtra(SearchManager.QUERY)
            if (!CommonUtil.textIsEmpty(query)) {
                EventsManager.setEventName("voice_searched")
                    .addProperty("search_keyword", query)
                    .send()
                // The target is chosen from the tab selected when the 250 ms delay ends, not when
                // the intent arrived.
                Handler().postDelayed({
                    if (navigation.selectedItemId == R.id.nav_library) {
                        libraryFragment?.setLibrarySearchQuery(query)
                    } else {
                        startSearchActivity(searchView, query, null)
                    }
                }, 250)
            }
        } else if (newIntent.action == "open_player") {
            EventsManager.sendCommonPlayerScreenEvents("notification_player_clicked")
            // Opens the full player when no playing type is set, or when the library's playing
            // type is anything other than "radio".
            if (CommonUtil.textIsEmpty(MusicPlayer.getPlayingType()) || !MusicLibrary.getPlayingType()
                    .equals("radio")
            ) {
                addPlayerFragment()
            }
        } else if (newIntent.data != null) {
            val intentReceiverManager = IntentReceiverManager(this)
            intentReceiverManager.startFilteringIntent(newIntent) { data ->
                openedViaDeepLink(data)
            }
        }
    }

    override fun hideBottomPlayer() {
        super.hideBottomPlayer()
        // With no channel or episode loaded, nothing is hidden beyond what the base class does.
        if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) return
        // The views go GONE only after 300 ms, so the slide_down animation started below plays on
        // a view that is still visible.
        Handler().postDelayed({
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerSeperatorNightMode.visibility = View.GONE
        }, 300)
        val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        animation.fillAfter = true
        playerContainer.startAnimation(animation)
        playerTouchContainer.setOnTouchListener(null)
    }

    override fun showBottomPlayer() {
        super.showBottomPlayer()
        if (MusicPlayer.isIsToHideBottomPlayer || MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) return
        // Animates only from GONE, so calling this on every playback state change does not replay
        // slide_up on a player already shown.
        if (playerContainer.visibility == View.GONE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animation.fillAfter = true
            playerContainer.startAnimation(animation)
            playerContainer.visibility = View.VISIBLE
            playerTouchContainer.visibility = View.VISIBLE
            playerSeperatorNightMode.visibility = View.VISIBLE
            setPlayerTouchListener()
        }
    }

    private fun setUpBottomPlayer() {
        if (MusicPlayer.getPlayingChannel() != null && MusicPlayer.getPlayingEpisode() != null) setOrUpdatePlayerData()
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(state)
        // With no channel or episode, the player is hidden at once. hideBottomPlayer instead
        // delays hiding until its animation ends.
        if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animation.fillAfter = true
            playerContainer.startAnimation(animation)
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerTouchContainer.setOnTouchListener(null)
            return
        } else if (playingEpisodeId != MusicPlayer.getPlayingEpisode()!!.id!!) {
            playingEpisodeId = MusicPlayer.getPlayingEpisode()!!.id!!
            setOrUpdatePlayerData()
        }
        if (state == null) return
        when {
            state.state == PlaybackStateCompat.STATE_PLAYING -> {
                btmPlayPause.setImageResource(R.drawable.ic_pause_white)
                forwardNext.visibility = View.VISIBLE
                close.visibility = View.GONE

            }
            state.state == PlaybackStateCompat.STATE_PAUSED || state.state == PlaybackStateCompat.STATE_STOPPED -> {
                btmPlayPause.setImageResource(R.drawable.ic_play_white)
                forwardNext.visibility = View.GONE
                close.visibility = View.VISIBLE
            }
            else -> {
                forwardNext.visibility = View.VISIBLE
                close.visibility = View.GONE
            }
        }
        // While buffering, the play/pause button is swapped for the progress indicator.
        if (state.state == PlaybackStateCompat.STATE_BUFFERING) {
            btmPlayPause.visibility = View.GONE
            btmProgress.visibility = View.VISIBLE
        } else {
            btmPlayPause.visibility = View.VISIBLE
            btmProgress.visibility = View.GONE
        }
        // Runs after the widgets are updated. It does nothing if the player is flagged to stay
        // hidden or is already visible.
        showBottomPlayer()
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // Hides the player the same way as onPlaybackStateChanged when nothing is loaded.
        if (MusicPlayer.getPlayingChannel() == null || MusicPlayer.getPlayingEpisode() == null) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animation.fillAfter = true
            playerContainer.startAnimation(animation)
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerTouchContainer.setOnTouchListener(null)
            return
        }
        setOrUpdatePlayerData()
    }

}
