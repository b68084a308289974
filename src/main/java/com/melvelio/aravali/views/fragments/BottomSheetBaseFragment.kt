/*
 * Bottom sheet base fragment that links the shared music player, subscribe manager and follow
 * manager singletons to a themed dialog. Subclasses register callbacks with initEveryThing or the
 * single init methods, and onDestroy removes the player and subscribe listeners again. Subscribe
 * and follow actions that need login start LoginActivity with request code 2. onActivityResult
 * then finishes a pending channel subscribe. Confirmation and permission prompts use
 * CustomBottomSheetDialog.
 */
package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.FollowManager
import com.melvelio.aravali.managers.SubscribeManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.activities.LoginActivity
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog

/**
 * Open base class. Each interface callback either defers to its super default or routes to a login
 * or confirmation dialog, so subclasses override only what they need.
 */
open class BottomSheetBaseFragment : BottomSheetDialogFragment(), SubscribeManager.ISubscribeHelperCallBack, MusicPlayer.PlayerCallBack, FollowManager.ICallBack {

    /**
     * These hold the singleton objects themselves, so every fragment registered on them shares one
     * listener list and must unregister to stop getting callbacks.
     */
    private val mSubscribeHelper = SubscribeManager
    private val mUserFollowHelper = FollowManager
    private val mMusicPlayer = MusicPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here in onCreate, before the dialog is built, so the night or day
        // theme applies to the sheet.
        if (SharedPreferenceManager.isNightMode()) setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogDark) else setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes only the player and subscribe registrations. The follow listener is added on its
        // own by initUserFollowHelper.
        dieEveryThing()
    }

    /**
     * Registers for player and subscribe callbacks together, the pair that dieEveryThing removes
     * in onDestroy.
     */
    fun initEveryThing() {
        initPlayerCallBack()
        initSubscribeHelper()
    }

    fun initPlayerCallBack() {
        mMusicPlayer.addPlayerCallBack(this@BottomSheetBaseFragment)
    }

    fun initSubscribeHelper() {
        mSubscribeHelper.addListener(this)
    }

    fun initUserFollowHelper() {
        mUserFollowHelper.addListener(this)
    }

    private fun dieEveryThing() {
        diePlayerCallback()
        dieSubscribeHelper()
    }

    fun diePlayerCallback() {
        mMusicPlayer.removePlayerCallBack(this@BottomSheetBaseFragment)
    }

    private fun dieSubscribeHelper() {
        mSubscribeHelper.removeListener(this)
    }

    private fun dieUserFollowHelper() {
        mUserFollowHelper.removeListener(this)
    }

    override fun doLoginForSubscribe(slug: String) {
        showLoginForSubscribe("subscribe", slug)
    }

    override fun showConfirmation(slug: String) {
        showUnSubscribeBSD(slug)
    }

    override fun doLoginForFollow(user: User) {
        // Throws a NullPointerException if the user has no id.
        showLoginForFollow("follow_user", user.id!!)
    }

    override fun showConfirmationForFollow(user: User) {
    }

    /**
     * Puts the slug in the extras as "channel_slug" and uses request code 2, so onActivityResult
     * can subscribe to that channel after a successful login.
     */
    fun showLoginForSubscribe(source: String, slug: String) {
        val loginActivity = Intent(activity, LoginActivity::class.java)
        loginActivity.putExtra("source", source)
        val bundle = Bundle()
        bundle.putString("channel_slug", slug)
        loginActivity.putExtras(bundle)
        startActivityForResult(loginActivity, 2)
    }

    fun showLoginForFollow(source: String, userId: Int) {
        val loginActivity = Intent(activity, LoginActivity::class.java)
        loginActivity.putExtra("source", source)
        val bundle = Bundle()
        bundle.putInt("follow_user_id", userId)
        loginActivity.putExtras(bundle)
        // This shares request code 2 with the subscribe login, so its result also goes through the
        // "channel_slug" path in onActivityResult, which finds no slug.
        startActivityForResult(loginActivity, 2)
    }

    /**
     * Uses startActivity, so no result returns to onActivityResult. The enum name becomes the
     * "source" extra.
     */
    fun login(source: RxEventType) {
        val loginActivity = Intent(activity, LoginActivity::class.java)
        loginActivity.putExtra("source", source.name)
        startActivity(loginActivity)
    }

    /**
     * Confirm sheet for unsubscribing. Yes calls UnsubscriberConfirm with the slug, and no calls
     * dismissSubscribe, so the manager hears about either choice. Throws if the fragment is not
     * attached to an activity.
     */
    fun showUnSubscribeBSD(slug: String) {
        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            title = getString(R.string.do_you_want_to_remove),
            layoutInflater = layoutInflater,
            context = activity!!,
            isCancelable = true,
            yes = getString(R.string.yes),
            no = getString(R.string.no),
            listener = object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    view.dismiss()
                    mSubscribeHelper.UnsubscriberConfirm(
                        slug
                    )
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    view.dismiss()
                    mSubscribeHelper.dismissSubscribe()
                }
            }
        ).show()
    }

    /**
     * Single-action notice. Its OK button takes the user to this app's settings page.
     */
    fun showPermissionRequiredDialog(title: String) {
        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            title = title,
            layoutInflater = layoutInflater,
            context = activity!!,
            isCancelable = true,
            yes = getString(android.R.string.ok),
            no = "",
            removeOkay = false,
            listener = object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    // Opens this app's system settings page so the user can grant the permission
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The fragment's context, reached from inside the listener object. The !!
                        // throws if the fragment was detached before the tap.
                        data = Uri.fromParts("package", context!!.packageName, null)
                    }
                    startActivity(intent)
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    view.dismiss()
                }
            }
        ).show()
    }

    /**
     * Passes through to the interface default. The playback state callback below ignores its
     * argument.
     */
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        super.onMetadataChanged(metadata)
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {

    }

    override fun onReversedPlaylist() {
        super.onReversedPlaylist()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is acted on, and request codes 0 and 1 are skipped before the inner when,
        // so code 2 is the only one handled.
        when (resultCode) {
            Activity.RESULT_OK -> if (requestCode != 0 && requestCode != 1) {
                when (requestCode) {
                    // A result for a fragment that is not visible is dropped without subscribing.
                    // For example, RESULT_OK with request code 2 and extras channel_slug="abc" on
                    // a visible sheet calls subscribe("abc", false, "").
                    2 -> if (isVisible) {
                        val bundle = data?.extras
                        if (bundle != null) {
                            val slug = bundle.getString("channel_slug")
                            // A follow login returns no "channel_slug", and nothing is subscribed.
                            slug?.let { mSubscribeHelper.subscribe(it, false, "") }
                        }
                    }
                    else -> {

                    }
                }
            }

            else -> {

            }
        }
    }

    /**
     * The length argument is passed straight to Toast, so callers give Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    fun showToast(message: String, length: Int) {
        Toast.makeText(activity, message, length).show()
    }

    /**
     * This subscribe result override and the follow overrides after it only call the interface
     * defaults. They are hooks for subclasses to react to results.
     */
    override fun onSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {
        super.onSubscribed(slug, unfollowFollowChannelResponse)
    }

    override fun onSubscribeFailure(slug: String, msg: String) {
        super.onSubscribeFailure(slug, msg)
    }

    override fun onUnSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {
        super.onUnSubscribed(slug, unfollowFollowChannelResponse)
    }

    override fun onUnSubscribeFailure(slug: String, msg: String) {
        super.onUnSubscribeFailure(slug, msg)
    }

    override fun dismissSubscribe() {
        super.dismissSubscribe()
    }

    override fun onFollowed(user: User, response: UnfollowFollowChannelResponse) {
        super.onFollowed(user, response)
    }

    override fun onFollowFailure(user: User, msg: String) {
        super.onFollowFailure(user, msg)
    }

    override fun onUnFollow(user: User, response: UnfollowFollowChannelResponse) {
        super.onUnFollow(user, response)
    }

    override fun onUnFollowFailure(user: User, msg: String) {
        super.onUnFollowFailure(user, msg)
    }

    override fun dismissFollow() {
        super.dismissFollow()
    }
}
