/*
 * Hosts the search screen and a bottom mini-player that mirrors the global MusicPlayer state. On
 * creation it chooses a SearchFragment from the intent extras, puts it in the container, and plays
 * a circular reveal once the root layout is visible. Other screens then stack list, channel,
 * profile and episode fragments on the same container through FragmentHelper. Back presses go to
 * an open PlayerFragment first, then to the back stack, then to the search fragment, ending in a
 * reverse reveal that finishes the activity. Media metadata and playback callbacks rebind or slide
 * away the mini-player; voice search results arrive through onNewIntent.
 */
package com.melvelio.aravali.views.activities

import android.animation.Animator
import android.annotation.TargetApi
import android.app.SearchManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.instabug.library.InstabugTrackingDelegate
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.SearchChannelResponse
import com.melvelio.aravali.model.response.SearchEpisodeResponse
import com.melvelio.aravali.model.response.SearchRadioResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.fragments.ChannelListFragment
import com.melvelio.aravali.views.fragments.ChannelRedesignedFragment
import com.melvelio.aravali.views.fragments.PlayerFragment
import com.melvelio.aravali.views.fragments.ProfileEpisodeFragment
import com.melvelio.aravali.views.fragments.ProfileFragment
import com.melvelio.aravali.views.fragments.RadioListFragment
import com.melvelio.aravali.views.fragments.SearchFragment
import com.melvelio.aravali.views.fragments.UsersListFragment

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {
    // The current search fragment, replaced by addSearch and both openSearchFragment overloads.
    // onBackPressed and onNewIntent always talk to whichever instance was set last.
    private var fragment: SearchFragment? = null
    // The global layout listener is never removed and fires on every layout pass, so this flag
    // limits the opening reveal to a single run.
    private var isOpenAnimationCalled = false

    // Id of the episode last bound by onPlaybackStateChanged. It starts at 0, so the first
    // playback state that carries a non-zero episode id triggers a full rebind.
    var playingEpisodeId = 0

    private var query: String? = null

    var TAG: String = DebugLogger.makeLogTag(SearchActivity::class.java)

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // In day mode the status bar is made readable: on M and above with dark icons, and on
        // Lollipop up to M (which has no light-icon flag) by painting it the accent color.
        if (!SharedPreferenceManager.isNightMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Assigning the field replaces any other system UI flags the decor view had rather
                // than adding to them.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.colorAccent)
            }
        }
        initPlayerCallBack()
        addSearch()
        // Waiting for a layout pass means flParent has real width and height when doAnimation
        // computes the reveal radius from them.
        flParent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (this@SearchActivity.flParent.visibility == View.VISIBLE && !isOpenAnimationCalled) {
                    isOpenAnimationCalled = true
                    // Circular reveal needs Lollipop, so older devices show the overlay at once
                    // without animating.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) doAnimation(true)
                    else this@SearchActivity.flAnim.visibility = View.VISIBLE
                }
            }
        })

        // setOrUpdatePlayerData dereferences both values with !!, so the mini-player is bound only
        // when a channel and an episode are both present.
        if (MusicPlayer.getPlayingChannel() != null && MusicPlayer.getPlayingEpisode() != null) {
            setOrUpdatePlayerData()
        }
    }

    /**
     * Forwards touch events to Instabug when it is enabled
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if ((application as KukuFMApplication).instabugEnabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this)
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun addSearch() {
        // A missing extra or missing intent gives an empty query, so the fragment always gets a
        // non-null string.
        query = if (intent != null && intent.hasExtra("search_query")) intent.getStringExtra("search_query") else ""
        // A channel_id extra selects a search scoped to that channel and its title; without it a
        // global search is opened with the query.
        fragment = if (intent != null && intent.hasExtra("channel_id")) {
            val channelId = intent.getIntExtra("channel_id", 0)
            val title = intent.getStringExtra("channel_title")
            SearchFragment.newInstance(channelId, title)
        } else {
            SearchFragment.newInstance(query)
        }
        // A replace rather than an add, so this search fragment becomes the base of the container
        // that the later add methods stack on.
        FragmentHelper.replace(R.id.container, supportFragmentManager, fragment!!, SearchFragment.TAG)
    }

    fun addChannelListFragment(response: SearchChannelResponse, title: String) {
        val fragment = ChannelListFragment.newInstance(response, title)
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment, ChannelListFragment::class.java.simpleName)
    }

    fun addRadioListFragment(response: SearchRadioResponse, slug: String) {
        val fragment = RadioListFragment.newInstance(response, slug)
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment, RadioListFragment::class.java.simpleName)
    }

    fun addUserListFragment(query: String) {
        val fragment = UsersListFragment.newInstance(query)
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment, "search_to_users")
    }

    fun addEpisodeListFragment(
        response: SearchEpisodeResponse,
        title: String,
        channelId: Int,
        source: String
    ) {
        val fragment = ProfileEpisodeFragment.newInstance(response, title, channelId, source)
        // When a positive channel id is given, the top back stack entry is popped first so the
        // episode list takes its place. With 0 or a negative id the list is added on top.
        if (channelId > 0) supportFragmentManager.popBackStack()
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment, ProfileEpisodeFragment::class.java.simpleName)
    }

    fun addFragment(fragment: Fragment, tag: String){
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment, tag)
    }

    fun addChannelFragment(channelSlug: String) {
        val fragment = ChannelRedesignedFragment.newInstance(channelSlug)
        // Pops the back stack entry named home_to_channel and everything above it, if such an
        // entry exists, before the new channel fragment is added under that name.
        supportFragmentManager.popBackStack("home_to_channel", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment, "home_to_channel")
    }

    fun openProfileFragment(userId: Int, tag: String) {
        val fragment = ProfileFragment.newInstance(userId)
        try {
            // Same pop-then-add pattern using the caller's tag. Any exception from the pop is
            // swallowed so the profile is still added.
            supportFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: Exception) {
        }
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment, tag)
    }

    // Voice search results come back as ACTION_SEARCH intents. They are ignored while finishing,
    // when the search fragment is not attached, or when the query is empty. Otherwise a
    // voice_searched event is logged before the text is passed to the fragment.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val action = intent.action
            if (Intent.ACTION_SEARCH == action && !isFinishing) {
                if (fragment != null && fragment!!.isAdded) {
                    val query = intent.getStringExtra(SearchManager.QUERY)
                    if (!CommonUtil.textIsEmpty(query)) {
                        EventsManager.setEventName("voice_searched").addProperty("search_keyword", query).send()
                        fragment?.setSearchTextFromMic(query)
                    }
                }
            }
        }
    }

    // Opening grows the flAnim reveal from radius 0 to the diagonal of flParent, centered on the
    // view_x/view_y extras, which default to flParent's top-right corner. For a 1080x1920 parent
    // the end radius is hypot(1080, 1920) ≈ 2202 px over 400 ms. Closing shrinks it from the
    // longer side (1920 for the same parent) to 0 using the default duration, then finishes.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun doAnimation(isToOpen: Boolean) {
        if (isToOpen) {
            val cx = intent.getIntExtra("view_x", flParent.right)
            val cy = intent.getIntExtra("view_y", flParent.top)

            val maxRadius: Int = Math.hypot(flParent.width.toDouble(), flParent.height.toDouble()).toInt()
            val anim = ViewAnimationUtils.createCircularReveal(flAnim, cx, cy, 0f, maxRadius.toFloat())
            flAnim.visibility = View.VISIBLE
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Only after the reveal completes does the parent take the explode_bg color.
                    this@SearchActivity.flParent.setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.explode_bg))
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}
            })
            anim.duration = 400
            anim.start()

        } else {
            // On close the parent gets the explode_bg color before the overlay starts shrinking.
            this.flParent.setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.explode_bg))
            val cx = intent.getIntExtra("view_x", flParent.right)
            val cy = intent.getIntExtra("view_y", flParent.top)

            val maxRadius: Int = Math.max(flParent.width, flParent.height)
            val anim = ViewAnimationUtils.createCircularReveal(flAnim, cx, cy, maxRadius.toFloat(), 0f)

            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    this@SearchActivity.flAnim.visibility = View.GONE
                    finish()
                    // Passing zeros suppresses the window exit transition, so the circular shrink
                    // is the only visible exit.
                    overridePendingTransition(0, 0)
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationStart(animator: Animator) {}
            })
            anim.start()
        }
    }

    // Order matters: an open PlayerFragment is dismissed first, then the back stack is popped one
    // entry per press. Only with an empty back stack is the search fragment asked whether the
    // activity may close.
    override fun onBackPressed() {
        val openFragment = supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
        if (openFragment != null && openFragment is PlayerFragment) {
            openFragment.dismissFragment()
        } else {
            Log.d("SearchActivity", "------- ${supportFragmentManager.backStackEntryCount}")
            if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
            else if (fragment?.onBackPressed()!!) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) doAnimation(false)
                else {
                    this@SearchActivity.flAnim.visibility = View.VISIBLE
                    // Pre-Lollipop devices skip the reverse reveal and use the default back
                    // behavior.
                    super.onBackPressed()
                }
            }
        }
    }

    // Hides only when something is loaded. Clearing the touch listener stops taps on the hidden
    // area from opening the player, and fillAfter keeps the slid-down frame after the animation
    // ends.
    override fun hideBottomPlayer() {
        super.hideBottomPlayer()
        val isPlayerObjectNull = !(MusicPlayer.getPlayingChannel() != null && MusicPlayer.getPlayingEpisode() != null)
        if (!isPlayerObjectNull) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            anim.fillAfter = true
            playerContainer.startAnimation(anim)
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerTouchContainer.setOnTouchListener(null)
        }
    }

    override fun showBottomPlayer() {
        super.showBottomPlayer()
        val isPlayerObjectNull = !(MusicPlayer.getPlayingChannel() != null && MusicPlayer.getPlayingEpisode() != null)
        // Three gates: the user has not dismissed the player, there is something to show, and the
        // container is currently GONE. The last gate stops the slide-up from replaying, since this
        // method is called on every playback state change.
        if (!MusicPlayer.isIsToHideBottomPlayer() && !isPlayerObjectNull && playerContainer.visibility == View.GONE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            anim.fillAfter = true
            playerContainer.startAnimation(anim)
            playerContainer.visibility = View.VISIBLE
            playerTouchContainer.visibility = View.VISIBLE
            setPlayerTouchListener()
        }
    }

    private fun setPlayerTouchListener(){
        playerTouchContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Only ACTION_DOWN can open the full player, and radio playback never opens it
                // (the comparison is case-sensitive). Returning true consumes every event
                // regardless, so touches never reach views underneath.
                if (event.action == MotionEvent.ACTION_DOWN && !MusicLibrary.getPlayingType().equals("radio", false)) {
                    // The tag lookup keeps repeated taps from stacking a second PlayerFragment.
                    if(supportFragmentManager.findFragmentByTag(PlayerFragment.TAG) == null) {
                        try {
                            addPlayerFragment()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                return true
            }
        })
    }

    // Any PlayerFragment already attached under the tag is dismissed. When none is found under the
    // tag, a new PlayerFragment is shown as a dialog. The bottom_player_clicked event is sent in
    // every case.
    private fun addPlayerFragment() {
        val openFragment = supportFragmentManager.findFragmentByTag(PlayerFragment.TAG)
        if (openFragment != null && openFragment is PlayerFragment) {
            openFragment.dismissFragment()
        }
        val fragment: Fragment? = supportFragmentManager?.findFragmentByTag(PlayerFragment.TAG)
        if (fragment != null && fragment.isAdded && fragment is PlayerFragment) {
            supportFragmentManager.beginTransaction()?.show(fragment)
        } else {
            PlayerFragment().show(supportFragmentManager, PlayerFragment.TAG)
        }
        EventsManager.sendCommonPlayerScreenEvents("bottom_player_clicked")
    }

    // Callers must ensure the playing channel and episode are non-null. Each call rebinds artwork,
    // titles, play state, enabled buttons and click listeners, replacing the listeners set by the
    // previous call.
    private fun setOrUpdatePlayerData() {
        var channel = MusicPlayer.getPlayingChannel()!!
        val playingEpisode = MusicPlayer.getPlayingEpisode()!!
        // The placeholder goes in first so the previous episode's artwork is not shown while the
        // new image loads.
        episodeImage.setImageResource(R.drawable.ic_place_holder_episode)
        // A non-empty local image URL wins; otherwise the 300-size remote image is used. Radio
        // gets circular artwork with 10dp padding on a purple gradient, other content gets square
        // artwork on the theme's bottom_player_bg.
        if (!CommonUtil.textIsEmpty(playingEpisode.imageLocalUrl)) {
            if (channel.type != null && channel.type!!.type.equals("radio")) {
                ImageManager.loadImageCircular(episodeImage, playingEpisode.imageLocalUrl)
                val padding = resources.getDimensionPixelSize(R.dimen.dp_10)
                episodeImage.setPadding(padding, padding, padding, padding)
                llBottomPlayer.background = ContextCompat.getDrawable(this, R.drawable.purple_gradient)
            } else {
                ImageManager.loadImage(episodeImage, playingEpisode.imageLocalUrl)
                episodeImage.setPadding(0, 0, 0, 0)
                llBottomPlayer.setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.bottom_player_bg))
            }
        } else {
            if (channel.type != null && channel.type!!.type.equals("radio")) {
                ImageManager.loadImageCircular(episodeImage, playingEpisode.imageSize?.size_300)
                val padding = resources.getDimensionPixelSize(R.dimen.dp_10)
                episodeImage.setPadding(padding, padding, padding, padding)
                llBottomPlayer.background = ContextCompat.getDrawable(this, R.drawable.purple_gradient)
            } else {
                ImageManager.loadImage(episodeImage, playingEpisode.imageSize?.size_300)
                episodeImage.setPadding(0, 0, 0, 0)
                llBottomPlayer.setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.bottom_player_bg))
            }
        }
        // Radio titles use the first genre's title in the title_radio_player format, falling back
        // to the episode title when the genre list is null or empty.
        if (channel.type != null && channel.type!!.type.equals("radio")) {
            if (playingEpisode.genres != null && !playingEpisode.genres!!.isEmpty()) {
                channelTitle.text = resources.getString(R.string.title_radio_player, playingEpisode.genres!![0].title)
            } else channelTitle.text = resources.getString(R.string.title_radio_player, playingEpisode.title)
            episodeTitle.text = playingEpisode.title
        } else {
            channelTitle.text = channel.title
            episodeTitle.text = playingEpisode.title
        }
        // The player is shown here only while playing. When paused, its current visibility is left
        // as it was and the close button replaces forward.
        if (MusicPlayer.isPlaying()) {
            showBottomPlayer()
            btmPlayPause.setImageResource(R.drawable.ic_pause_white)
            forwardNext.visibility = View.VISIBLE
            close.visibility = View.GONE
        } else {
            btmPlayPause.setImageResource(R.drawable.ic_play_white)
            forwardNext.visibility = View.GONE
            close.visibility = View.VISIBLE
        }
        setPlayerTouchListener()
        // The lambda captures the channel from this bind; the next setOrUpdatePlayerData call
        // installs a new one, so the radio check follows the current channel.
        rewindPrevious.setOnClickListener {
            if (channel.type != null && channel.type!!.type.equals("radio")) MusicPlayer.previous("bottom_player")
            else MusicPlayer.rewind("bottom_player")

        }
        btmPlayPause.setOnClickListener { MusicPlayer.resumeOrPause("bottom_player") }
        forwardNext.setOnClickListener { MusicPlayer.next("bottom_player") }
        close.setOnClickListener {
            hideBottomPlayer()
            // The flag is set after hiding. showBottomPlayer checks it, so the player stays hidden
            // while it is set.
            MusicPlayer.setIsToHideBottomPlayer(true)
            EventsManager.sendCommonPlayerScreenEvents("bottom_player_dismissed")
        }
        if (channel.type != null && channel.type!!.type.equals("radio")) rewindPrevious.setImageResource(R.drawable.ic_previous_white)
        else rewindPrevious.setImageResource(R.drawable.ic_10_backward_white)
        // Both buttons are re-enabled before the promotion check so disabling left over from a
        // previous promotional episode does not carry over.
        rewindPrevious.isEnabled = true
        forwardNext.isEnabled = true
        // A null isPromotion counts as no promotion. During a promotion rewind is always disabled,
        // but forward is disabled only when canSkip is explicitly false; a null canSkip leaves it
        // enabled.
        if (MusicPlayer.getPlayingEpisode() != null && MusicPlayer.getPlayingEpisode()!!.isPromotion != null && MusicPlayer.getPlayingEpisode()!!.isPromotion!!) {
            rewindPrevious.isEnabled = false
            if (MusicPlayer.getPlayingEpisode()!!.canSkip != null && !MusicPlayer.getPlayingEpisode()!!.canSkip!!) forwardNext.isEnabled = false
        }
    }

    // New metadata rebinds the mini-player when something is loaded, and slides it away when
    // nothing is.
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        val isPlayerObjectNull = !(MusicPlayer.getPlayingChannel() != null && MusicPlayer.getPlayingEpisode() != null)
        if (!isPlayerObjectNull) setOrUpdatePlayerData()
        else {
            val anim = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            anim.fillAfter = true
            playerContainer.startAnimation(anim)
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerTouchContainer.setOnTouchListener(null)
        }
    }

    // A full rebind happens only when the episode id changes. For example, with playingEpisodeId
    // 12 and a new id 15, the id is stored and everything is rebound; with 12 again only the
    // buttons below are updated. A null state leaves the buttons and visibility untouched.
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(state)
        val isPlayerObjectNull = !(MusicPlayer.getPlayingChannel() != null && MusicPlayer.getPlayingEpisode() != null)
        if (!isPlayerObjectNull) {
            if (playingEpisodeId != MusicPlayer.getPlayingEpisode()!!.id!!) {
                playingEpisodeId = MusicPlayer.getPlayingEpisode()!!.id!!
                setOrUpdatePlayerData()
            }
            if (state != null) {
                if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                    btmPlayPause.setImageResource(R.drawable.ic_pause_white)
                    forwardNext.visibility = View.VISIBLE
                    close.visibility = View.GONE
                } else if (state.state == PlaybackStateCompat.STATE_PAUSED || state.state == PlaybackStateCompat.STATE_STOPPED) {
                    btmPlayPause.setImageResource(R.drawable.ic_play_white)
                    forwardNext.visibility = View.GONE
                    close.visibility = View.VISIBLE
                } else {
                    forwardNext.visibility = View.VISIBLE
                    close.visibility = View.GONE
                }
                // Buffering swaps the play/pause button for the progress spinner; every other
                // state restores the button.
                if (state.state == PlaybackStateCompat.STATE_BUFFERING) {
                    btmPlayPause.visibility = View.GONE
                    btmProgress.visibility = View.VISIBLE
                } else {
                    btmPlayPause.visibility = View.VISIBLE
                    btmProgress.visibility = View.GONE
                }
                showBottomPlayer()
            }
        } else {
            val animation = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animation.fillAfter = true
            playerContainer.startAnimation(animation)
            playerContainer.visibility = View.GONE
            playerTouchContainer.visibility = View.GONE
            playerTouchContainer.setOnTouchListener(null)
        }
    }

    // Stacks a search scoped to the channel on top of the container and makes it the current
    // fragment. The channel and its id and title must be non-null, or the !! operators throw.
    fun openSearchFragment(channel: Channel?) {
        fragment = SearchFragment.newInstance(channel?.id!!, channel.title!!)
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment!!, SearchFragment.TAG)
    }

    fun openSearchFragment() {
        // An empty-query global search that becomes the fragment used by back handling and voice
        // search.
        fragment = SearchFragment.newInstance("")
        FragmentHelper.add(R.id.container, supportFragmentManager, fragment!!, SearchFragment.TAG)
    }

    // Passes the user, edit type and goto target as extras, then finishes this activity so going
    // back from the editor does not return here.
    fun loadEditProfileActivity(user: User, type: String, goto: String) {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("user", user);
        intent.putExtra("to_edit_profile", type)
        intent.putExtra("goto", goto)
        startActivity(intent)
        finish()
    }
}
