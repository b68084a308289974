/*
 * Provides a base fragment that ties screens to three shared singletons: the music player, the
 * channel subscribe manager and the user follow manager. Subclasses register as listeners through
 * the init methods, and onDestroy removes the fragment from all three, so registration has to come
 * after creation and the listeners do not outlive the fragment. Subscribe and follow actions that
 * need a signed-in user start LoginActivity for a result, and onActivityResult then resumes or
 * clears the pending subscribe. It also builds the confirmation, permission and progress bottom
 * sheets, and runs episode sharing behind a storage permission check, with ShareManager reporting
 * progress back into the progress sheet.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.app.Activity
import android.app.SearchableInfo
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FollowManager
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.SubscribeManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.activities.BaseActivity
import com.melvelio.aravali.views.activities.LoginActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import java.net.MalformedURLException

/**
 * Open so that screens can extend it; because it implements the three callback interfaces, the
 * fragment itself is what gets passed to addListener and addPlayerCallBack.
 */
open class BaseFragment : Fragment(), SubscribeManager.ISubscribeHelperCallBack, MusicPlayer.PlayerCallBack,
    FollowManager.ICallBack {

    /**
     * Holds the running share job so the progress sheet's cancel button can reach it; JvmField
     * exposes it to Java callers as a plain field.
     */
    @JvmField
    var shareTask: ShareManager? = null
    /**
     * Captured in onCreate and read by baseActivity; it stays null until onCreate runs.
     */
    private var mContext: Context? = null
    /**
     * These refer to singleton objects, so the listener lists they keep are shared by every
     * fragment that registers.
     */
    private val mSubscribeHelper = SubscribeManager
    private val mUserFollowHelper = FollowManager
    private val mMusicPlayer = MusicPlayer
    /**
     * Set while a share progress sheet is shown and reset to null when it is dismissed or the
     * share completes, so percentage updates reach only a live sheet.
     */
    var shareDialog: CustomBottomSheetDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = context
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy so the singletons stop holding this fragment and stop calling into
        // it once it is gone.
        dieEveryThing()
    }

    /**
     * Registers for player and subscribe events only; follow events need a separate call to
     * initUserFollowHelper.
     */
    fun initEveryThing() {
        initPlayerCallBack()
        initSubscribeHelper()
    }

    fun initPlayerCallBack() {
        mMusicPlayer.addPlayerCallBack(this)
    }

    fun initSubscribeHelper() {
        mSubscribeHelper.addListener(this)
    }

    fun initUserFollowHelper() {
        mUserFollowHelper.addListener(this)
    }

    /**
     * SubscribeManager calls this when a signed-out user tries to subscribe; the slug travels
     * through the login intent so the subscribe can resume in onActivityResult.
     */
    override fun doLoginForSubscribe(slug: String) {
        // call login screen
        showLoginForSubscribe("subscribe", slug)
    }

    override fun showConfirmation(slug: String) {
        // call confirmation dialog
        showUnSubscribeBSD(slug)
    }

    /**
     * A null user id is sent to the login screen as 0.
     */
    override fun doLoginForFollow(user: User) {
        // call login screen
        showLoginForFollow("follow_user", user.id ?: 0)
    }

    /**
     * Hands the confirmation to FollowManager rather than building a sheet here, unlike the
     * subscribe case.
     */
    override fun showConfirmationForFollow(user: User) {
        // call confirmation dialog
        FollowManager.unFollowConfirm(user)
    }

    //remove listeners
    private fun dieEveryThing() {
        diePlayerCallback()
        dieSubscribeHelper()
        dieUserFollowHelper()
    }

    private fun diePlayerCallback() {
        mMusicPlayer.removePlayerCallBack(this)
    }

    private fun dieSubscribeHelper() {
        mSubscribeHelper.removeListener(this)
    }

    private fun dieUserFollowHelper() {
        mUserFollowHelper.removeListener(this)
    }

    //call login
    fun showLoginForSubscribe(source: String, slug: String) {
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("source", source)
        val bundle = Bundle()
        bundle.putString("channel_slug", slug)
        intent.putExtras(bundle)
        // Request code 2 routes the result to the subscribe branch of onActivityResult, which
        // reads channel_slug from the returned data and not from this intent.
        startActivityForResult(intent, 2)
    }

    //call login
    fun showLoginForFollow(source: String, userId: Int) {
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("source", source)
        val bundle = Bundle()
        bundle.putInt("follow_user_id", userId)
        intent.putExtras(bundle)
        // This uses the same request code 2 as the subscribe login, so its result goes through the
        // same channel_slug handling, which finds no slug.
        startActivityForResult(intent, 2)
    }

    //call login
    fun login(source: RxEventType) {
        // Started without a result, so nothing is resumed after this login; the source is sent as
        // the enum constant's name.
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("source", source.name)
        startActivity(intent)
    }

    //call unsubscribe confirmation dialog
    fun showUnSubscribeBSD(slug: String) {
        // The confirm button asks SubscribeManager to unsubscribe and the cancel button clears the
        // pending subscribe; both log under the same event name, with selected_option set to ok or
        // cancel. activity!! throws if the fragment is detached.
        CustomBottomSheetDialog(R.layout.bs_dialog_alert, getString(R.string.do_you_want_to_remove),
            "", true, layoutInflater, activity!!, true, true, getString(R.string.yes),
            getString(R.string.no), object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("channel_unsubscribe_confirmation_clicked")
                        .addProperty("selected_option", "ok")
                        .send()
                    view.dismiss()
                    SubscribeManager.UnsubscriberConfirm(slug)
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("channel_unsubscribe_confirmation_clicked")
                        .addProperty("selected_option", "cancel")
                        .send()
                    view.dismiss()
                    SubscribeManager.dismissSubscribe()
                }
            }).apply { show() }.setOnDismissListener(object : DialogInterface.OnDismissListener {
            // Set after show() and fires on any dismissal, including the dismisses inside onDone
            // and onCancel, so dismissSubscribe can also run after a confirmed unsubscribe.
            override fun onDismiss(di: DialogInterface?) {
                SubscribeManager.dismissSubscribe()
            }

        })
    }

    //Login callback
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2 does anything; codes 0, 1 and any others are no-ops in both
        // branches.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                }
                1 -> {
                }
                // The isVisible check drops the result if the fragment is not shown when login
                // returns, which leaves the pending subscribe untouched.
                2 -> if (isVisible && null != data) {
                    val extras = data.extras
                    if (extras != null) {
                        val slug = extras.getString("channel_slug")
                        // A follow login returns no "channel_slug", and nothing is subscribed.
                        slug?.let { SubscribeManager.subscribe(it, false, "") }
                    }
                }
                else -> {
                }
            }
        } else {
            // A cancelled or failed login clears the pending subscribe, but only when the fragment
            // is visible and data with extras came back.
            when (requestCode) {
                0 -> {
                }
                1 -> {
                }
                2 -> if (isVisible && null != data) {
                    val extras = data.extras
                    if (extras != null) {
                        extras.getString("channel_slug")
                        SubscribeManager.dismissSubscribe()
                    }
                }
            }
        }
    }

    /**
     * The single OK button opens this app's page in system settings, where the user can grant a
     * permission that was denied; the title is the caller's explanation.
     */
    fun showPermissionRequiredDialog(title: String) {
        CustomBottomSheetDialog(
                R.layout.bs_dialog_alert, title, "", true, layoutInflater, activity!!,
                true, false, getString(android.R.string.ok), "",
                object : CustomBottomSheetDialog.Listener {
                    override fun onDone(view: CustomBottomSheetDialog) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", context!!.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                        view.dismiss()
                    }

                    override fun onCancel(view: CustomBottomSheetDialog) {
                        view.dismiss()
                    }
                },
        ).show()
    }

    /**
     * Shows a fixed coming-soon message, and both buttons simply dismiss it.
     */
    fun showCommingSoonDialog() {
        CustomBottomSheetDialog(
                R.layout.bs_dialog_alert, getString(R.string.coming_soon), "", true,
                layoutInflater, activity!!, true, false, getString(android.R.string.ok), "",
                object : CustomBottomSheetDialog.Listener {
                    override fun onDone(view: CustomBottomSheetDialog) {
                        view.dismiss()
                    }

                    override fun onCancel(view: CustomBottomSheetDialog) {
                        view.dismiss()
                    }
                },
        ).show()
    }

    /**
     * Only MainActivity and SearchActivity are handled; in any other activity, or when detached,
     * this does nothing. Subclasses may override it.
     */
    open fun hideBottomPlayer() {
        if (activity is MainActivity) {
            (activity as MainActivity).hideBottomPlayer()
        } else if (activity is SearchActivity) {
            (activity as SearchActivity).hideBottomPlayer()
        }
    }

    open fun showBottomPlayer() {
        if (activity is MainActivity) {
            (activity as MainActivity).showBottomPlayer()
        } else if (activity is SearchActivity) {
            (activity as SearchActivity).showBottomPlayer()
        }
    }

    /**
     * when ever activity is resumed, we need to update the UI for subscribe
     */
    override fun onResume() {
        super.onResume()
        SubscribeManager.dismissSubscribe()
        // Shows the bottom player again on every resume, so a subclass that needs it hidden must
        // hide it after super.onResume or override showBottomPlayer.
        showBottomPlayer()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Skips the toast when the fragment has no activity or the activity is finishing, so late
     * asynchronous callbacks do not fail.
     */
    fun showToast(message: String, length: Int) {
        if (activity != null && !activity!!.isFinishing) {
            Toast.makeText(activity, message, length).show()
        }
    }

    /**
     * Delegates to the host and so works only when the host is a BaseActivity.
     */
    fun setSearchableInfo(searchableInfo: SearchableInfo) {
        baseActivity.setSearchableInfo(searchableInfo)
    }

    fun onVoiceClicked() {
        baseActivity.onVoiceClicked()
    }

    /**
     * Casts the context saved in onCreate; it fails with an exception if read before onCreate or
     * when the host is not a BaseActivity.
     */
    val baseActivity: BaseActivity
        get() = mContext as BaseActivity

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    fun shareEpisode(channel: Channel?, episode: Episode?) {
        // A null channel or episode does nothing, and any exception is printed and swallowed.
        try {
            if (episode != null && channel != null) {
                // A missing mediaSize falls back to 3145728 bytes, which is 3 × 1024 × 1024, so 3
                // MiB of free space is required.
                if (FileUtils.isEnoughSpaceAvailable(episode.mediaSize ?: 3145728L)) {
                    share("*", channel, episode)
                } else {
                    showToast("Enough space not available", Toast.LENGTH_SHORT)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun share(packageType: String, channel: Channel, episode: Episode) {
        try {
            // Dexter checks both storage permissions, and the share starts only in
            // permissionGranted, so nothing happens until the user answers.
            DexterUtil.with(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setListener(object : DexterUtil.DexterUtilListener {
                    override fun permissionGranted() {
                        // The Gson round trip copies the episode and channel into new objects, so
                        // attaching the channel to the copy leaves the caller's episode unchanged.
                        val gson = Gson()
                        val clonedStoryModel = gson.fromJson(
                            gson.toJson(episode),
                            Episode::class.java)
                        clonedStoryModel.channel = gson.fromJson(
                            gson.toJson(channel),
                            Channel::class.java)
                        // Assigning shareTask lets the progress sheet's cancel button stop this
                        // job.
                        shareTask = ShareManager(context, packageType, clonedStoryModel, false,
                            object : ShareManager.ShareListener {
                                override fun onUpdateSharePercentage(per: Int) {
                                    // Updates can arrive after the fragment detaches or the sheet
                                    // closes; these checks drop them.
                                    if (isAdded && activity != null && shareDialog != null) {
                                        shareDialog!!.updateDownloadingPercentage(per)
                                    }
                                }

                                override fun onShareTaskInitiated() {
                                    // The progress sheet is created only on initiation, so
                                    // percentages reported before this point have no sheet to
                                    // update.
                                    shareTaskProgressDialog(channel, clonedStoryModel)
                                }

                                override fun onShareTaskCompleted() {
                                    if (isAdded && activity != null) {
                                        shareDialog?.dismiss()
                                        shareDialog = null
                                    }
                                }
                            })
                    }

                    override fun permissionDenied(permissionToken: PermissionToken?) {
                        // When the token is null, no dialog is shown.
                        if (permissionToken != null) {
                            val fileInfo = getString(R.string.files_permission_message)
                            showPermissionRequiredDialog(fileInfo)
                        }
                    }
                })
                .check()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    fun shareTaskProgressDialog(channel: Channel?, episode: Episode?) {
        if (isAdded && activity != null) {
            // The title is formatted with an empty percentage until updates arrive through
            // updateDownloadingPercentage.
            shareDialog = CustomBottomSheetDialog(
                    R.layout.bs_dialog_alert, getString(R.string.downloading_with_percentage, ""),
                    "", false, layoutInflater, activity!!,
                    false, true, "", getString(R.string.cancel),
                object : CustomBottomSheetDialog.Listener {
                    override fun onDone(view: CustomBottomSheetDialog) {
                        view.dismiss()
                        shareDialog = null
                    }

                    override fun onCancel(view: CustomBottomSheetDialog) {
                        // Cancel stops the share job before closing the sheet, whereas onDone only
                        // closes the sheet and leaves the job running.
                        shareTask?.cancelShareTask()
                        view.dismiss()
                        shareDialog = null
                    }
                },
            )
            shareDialog?.show()
        }
    }

    /**
     * This and the subscribe and follow overrides below forward to the interface defaults;
     * subclasses override them to update their own UI.
     */
    override fun onSubscribed(
        slug: String,
        followChannelResponse: UnfollowFollowChannelResponse,
    ) {
        super.onSubscribed(slug, followChannelResponse)
    }

    override fun onUnSubscribed(
        slug: String,
        followChannelResponse: UnfollowFollowChannelResponse,
    ) {
        super.onUnSubscribed(slug, followChannelResponse)
    }

    override fun onSubscribeFailure(slug: String, errorMsg: String) {
        super.onSubscribeFailure(slug, errorMsg)
    }

    override fun onUnSubscribeFailure(slug: String, errorMsg: String) {
        super.onUnSubscribeFailure(slug, errorMsg)
    }

    override fun dismissSubscribe() {
        super.dismissSubscribe()
    }

    override fun onFollowed(
        user: User,
        followChannelResponse: UnfollowFollowChannelResponse,
    ) {
        super.onFollowed(user, followChannelResponse)
    }

    override fun onUnFollow(
        user: User,
        followChannelResponse: UnfollowFollowChannelResponse,
    ) {
        super.onUnFollow(user, followChannelResponse)
    }

    override fun onFollowFailure(user: User, errorMsg: String) {
        super.onFollowFailure(user, errorMsg)
    }

    override fun onUnFollowFailure(user: User, errorMsg: String) {
        super.onUnFollowFailure(user, errorMsg)
    }

    override fun dismissFollow() {
        super.dismissFollow()
    }

    /**
     * The empty body means no interface default runs for playback state here; subclasses override
     * it to react.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {

    }

    /**
     * Forwards to the interface default; subclasses override it to react to track or playlist
     * changes.
     */
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        super.onMetadataChanged(metadata)
    }

    override fun onReversedPlaylist() {
        super.onReversedPlaylist()
    }
}
