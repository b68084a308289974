/*
 * Builds and drives the account screen: a profile header with name, avatar and follower, fan and
 * subscribed-channel counts; tappable rows for profile, channels, upload and recording;
 * channel-verification and payment ribbons; and a settings list. onViewCreated creates the view
 * model, reads the feedback medium from remote config, calls initialize(), then subscribes to
 * RxBus action events that either refetch the user through getMe or patch the header in place.
 * Network results arrive through the module-listener callbacks: a fetched user reruns
 * initialize(), and fetched notification settings open a chips bottom sheet. The zoom and close
 * animations share startBounds, startScale, mCurrentAnimator and isImageExpanded, so a close
 * always reverses the bounds of the most recent expand.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.constants.AppConstants
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Notification
import com.melvelio.aravali.model.SettingItem
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.NotificationSettingResponse
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.LoginActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.AccountAdapter
import com.melvelio.aravali.views.adapter.NotificationSelectorAdapter
import com.melvelio.aravali.views.widgets.FloatingBottomSheetDialog.DividerItemDecorator
import com.melvelio.aravali.views.viewmodel.SettingLanguageFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import io.reactivex.functions.Consumer
import retrofit2.Response
import java.net.MalformedURLException
import java.util.ArrayList
import java.util.Random

/**
 * Implements the module listener so the view model can report results back here; the callbacks
 * with empty bodies leave this screen unchanged on those results.
 */
class AccountFragment : com.melvelio.aravali.views.fragments.BaseFragment(),
    com.melvelio.aravali.views.module.SettingFragmentModule.IModuleListener {

    /**
     * Replaced on every setAdapter call and kept so the notification sheet can refresh one
     * settings row without rebuilding the whole list.
     */
    private var accountAdapter: com.melvelio.aravali.views.adapter.AccountAdapter? = null

    companion object {
        val TAG: String = AccountFragment::class.java.simpleName
        const val PROFILE_UPLOAD = "profile_upload"

        fun newInstance() = AccountFragment()
    }

    /**
     * Current user, read from SharedPreferenceManager in initialize and on profile events; it
     * stays null until a user has been cached, and every read of it null-checks or falls back to
     * zero counts.
     */
    var mUserMeta: User? = null
    /**
     * Local subscribed-channel count, seeded from the user in initialize and then moved by one on
     * each subscribe or unsubscribe callback, so the header changes without refetching the user.
     */
    private var tempSubscribeCount: Int = 0
    /**
     * Held so sendFeedback and the layout listener can dismiss the dialog built in
     * showFeedbackDialog.
     */
    private var feedbackDialog: Dialog? = null
    /**
     * Assigned in onViewCreated before any row can open the feedback dialog, so reads in the
     * dialog code find it set.
     */
    private lateinit var feedbackMedium: String
    /**
     * Gate for the layout listener in showFeedbackDialog: it turns true 250 ms after the dialog
     * opens and false when it closes, so only layouts in between can auto-dismiss it.
     */
    private var isCommentDialogShown: Boolean = false
    /**
     * True between the start of a zoom and the start of its close; the public closeExpandedImage()
     * reads it to decide whether there is anything to close.
     */
    private var isImageExpanded: Boolean = false
    /**
     * Duration in milliseconds shared by the zoom-in and zoom-out animations.
     */
    private var mShortAnimationDuration: Int = 250
    /**
     * The thumbnail's rectangle after aspect correction, in the container's coordinates; set by
     * zoomImageFromThumb and reused by closeExpandedImage to shrink back to the same spot.
     */
    private var startBounds: RectF? = null
    private var finalBounds: RectF? = null
    /**
     * Scale at which the overlay exactly covers the corrected start bounds; the zoom-in animates
     * from it to 1 and the close animates back to it.
     */
    private var startScale: Float? = null
    /**
     * The animation now running, or null; each new zoom or close cancels it first so two
     * animations never move the overlay at once.
     */
    private var mCurrentAnimator: Animator? = null

    /**
     * Created in onViewCreated; its getMe, anonymousLogin and notification calls report back
     * through the listener methods of this fragment.
     */
    var viewModel: SettingLanguageFragmentViewModel? = null

    override fun onNotificationSettingsApiFailure(statusCode: Int, message: String) {
    }

    override fun onNotificationPostApiSuccessOrFailure(success: Boolean) {
    }

    override fun onNotificationSettingsApiSuccess(response: Response<NotificationSettingResponse>?) {
        // The response can arrive after the fragment has detached; without this guard the sheet
        // would be built without a context.
        if (!isAdded || activity == null) {
            return
        }

        // Every entry of the returned list becomes a chip in the sheet, with its isSelected flag
        // deciding the initial selection.
        var list: ArrayList<Notification> = response?.body()?.list!!
        showNotificationSettings(list)
    }

    override fun onContentLanguagePostApiSuccess(languagesResponse: Response<LanguagesResponse>?) {

    }

    override fun onContentLanguagePostApiFailure(statusCode: Int, message: String) {

    }

    override fun onGetMeApiSuccess(response: UserResponse) {
        if (activity == null || !isAdded) return
        // initialize re-reads the user from SharedPreferenceManager instead of using the response,
        // so the header shows whatever user has been cached.
        initialize()
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {

    }

    override fun onUserSignedOutSuccessfully() {
        if (activity == null || !isAdded) return
        // Local Room tables are wiped before choosing between the two sign-out paths, so neither
        // path keeps the previous user's rows.
        KukuFMDatabase.getInstance(activity!!)?.clearAllTables()
        // With the remote flag on, preferences are cleared and the user is sent to LoginActivity
        // with the signup-wall source while this activity finishes; otherwise an anonymous session
        // is requested and preferences are cleared right after the request is issued.
        if (FirebaseRemoteConfigManager.getBoolean("signup_wall_visible")) {
            SharedPreferenceManager.clear()
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("source", RxEventType.SIGNUP_WALL_VISIBLE.name)
            startActivity(intent)
            activity?.finish()
        } else {
            viewModel?.anonymousLogin()
            SharedPreferenceManager.clear()
        }
    }

    override fun onLoginAnonymouslySuccessfully() {
        if (activity == null || !isAdded) return
        // The preloader is hidden only once the anonymous login has finished; publishing LOGOUT
        // then reaches this fragment's own RxBus subscription, which calls getMe to refill the
        // header.
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        RxBus.publish(RxEvent.Action(RxEventType.LOGOUT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The factory receives this fragment, so the view model built for this screen reports to
        // these callbacks.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(SettingLanguageFragmentViewModel::class.java)

        feedbackMedium = FirebaseRemoteConfigManager.getString("feedback_medium")

        initSubscribeHelper()

        // Runs before the RxBus subscription below, so the header is filled from the cached user
        // even if no event ever arrives.
        initialize()
        viewModel?.apply {
            // The disposable is added to the view model's appDisposable, so this subscription
            // lives as long as that container does rather than being tied to this method.
            appDisposable?.add(RxBus.listen(RxEvent.Action::class.java).subscribe(Consumer {
                when (it.eventType) {
                    // Logging in or out swaps the current user, so both refetch through getMe,
                    // whose success reruns initialize.
                    RxEventType.LOGGED_IN -> {
                        viewModel?.getMe()
                    }
                    RxEventType.LOGOUT -> {
                        viewModel?.getMe()
                    }
                    RxEventType.CHANNEL_VERIFICATION_DONE -> {
                        Log.d("Channel veri", "--- - --- ")
                        requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.GONE
                    }
                    // A newly added channel brings back the verification ribbon only when the
                    // cached user still has verificationDetailsRequired set to true; a null or
                    // false value leaves it as is.
                    RxEventType.CHANNEL_ADDED -> {
                        if (SharedPreferenceManager.getUser()?.verificationDetailsRequired == true) {
                            requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.VISIBLE
                        }
                    }
                    RxEventType.PAYMENT_VERIFICATION_DONE -> {
                        Log.d("Payment veri", "--- - --- ")
                        requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.GONE
                    }
                    // Refreshes only the name and both avatar views from the cached user; counts
                    // and ribbons stay untouched. The placeholder is set first so the old picture
                    // is not shown while the new one loads.
                    RxEventType.EDIT_PROFILE -> {
                        mUserMeta = SharedPreferenceManager.getUser()
                        if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.name)) {
                            requireView().findViewById<AppCompatTextView>(R.id.userNameTv).text = mUserMeta?.name
                        }
                        if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta!!.avatar?.size_256)) {
                            requireView().findViewById<AppCompatImageView>(R.id.userImageIv)
                                .setImageResource(R.drawable.ic_user_placeholder)
                            ImageManager.loadImageCircular(requireView().findViewById<AppCompatImageView>(R.id.userImageIv), mUserMeta?.avatar?.size_256)
                            ImageManager.loadImageCircular(requireView().findViewById<AppCompatImageView>(R.id.userExpandableImageIv), mUserMeta?.avatar?.size_256)
                        }
                    }
                    // Handled the same way as EDIT_PROFILE: name and both avatar views are re-read
                    // from the cached user.
                    RxEventType.COMPLETED_PROFILE -> {

                        mUserMeta = SharedPreferenceManager.getUser()
                        if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.name)) {
                            requireView().findViewById<AppCompatTextView>(R.id.userNameTv).text = mUserMeta?.name
                        }
                        if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta!!.avatar?.size_256)) {
                            requireView().findViewById<AppCompatImageView>(R.id.userImageIv)
                                .setImageResource(R.drawable.ic_user_placeholder)
                            ImageManager.loadImageCircular(requireView().findViewById<AppCompatImageView>(R.id.userImageIv), mUserMeta?.avatar?.size_256)
                            ImageManager.loadImageCircular(requireView().findViewById<AppCompatImageView>(R.id.userExpandableImageIv), mUserMeta?.avatar?.size_256)
                        }
                    }
                    else -> {
                    }
                }
            })
            )
        }
    }

    /**
     * Fills the whole header, wires every row's click and rebuilds the settings list; it can run
     * many times over one view, on creation and after each successful getMe, so each step
     * overwrites state rather than adding to it.
     */
    private fun initialize() {

        // When no user is cached, getMe is requested and mUserMeta keeps its previous value for
        // this pass, so the rest falls back to zero-case texts and counts until onGetMeApiSuccess
        // calls initialize again.
        if (SharedPreferenceManager.getUser() != null) {
            mUserMeta = SharedPreferenceManager.getUser()
        } else {
            viewModel?.getMe()
        }

        // Seeds the local counter; with no count on the user it keeps whatever value it already
        // had.
        if (mUserMeta != null && mUserMeta?.subscribedChannelsCount != null) {
            tempSubscribeCount = mUserMeta?.subscribedChannelsCount!!
        }

        // Name fallback, traced: a signed-out user sees the create-profile prompt; a signed-in
        // user whose hasName is true but whose name text is empty sees the generic user label; any
        // other case sees the create-profile prompt.
        if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.name)) {
            requireView().findViewById<AppCompatTextView>(R.id.userNameTv)?.text = mUserMeta?.name
        } else {
            if (!FirebaseAuthUserManager.isUserLoggedIn()) {
                requireView().findViewById<AppCompatTextView>(R.id.userNameTv)?.text = getString(R.string.create_your_profile)
            } else if (mUserMeta?.hasName() == true) {
                requireView().findViewById<AppCompatTextView>(R.id.userNameTv)?.text = context?.getString(R.string.kuku_fm_user)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.userNameTv)?.text = getString(R.string.create_your_profile)
            }
        }

        // Avatar fallback follows the same three cases as the name, but its middle case asks the
        // cached user from SharedPreferenceManager rather than mUserMeta, and shows the plain
        // placeholder there instead of the zero-case image.
        if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta!!.avatar?.size_256)) {
            ImageManager.loadImageCircular(requireView().findViewById(R.id.userImageIv), mUserMeta?.avatar?.size_256)
            ImageManager.loadImageCircular(requireView().findViewById(R.id.userExpandableImageIv), mUserMeta?.avatar?.size_256)
        } else {
            if (!FirebaseAuthUserManager.isUserLoggedIn()) {
                requireView().findViewById<AppCompatImageView>(R.id.userImageIv)?.setImageResource(R.drawable.ic_profile_zero_case)
                requireView().findViewById<AppCompatImageView>(R.id.userExpandableImageIv)?.setImageResource(R.drawable.ic_profile_zero_case)
            } else if (SharedPreferenceManager.getUser()?.hasName() == true) {
                requireView().findViewById<AppCompatImageView>(R.id.userImageIv)?.setImageResource(R.drawable.ic_user_placeholder)
                requireView().findViewById<AppCompatImageView>(R.id.userExpandableImageIv)?.setImageResource(R.drawable.ic_user_placeholder)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.userImageIv)?.setImageResource(R.drawable.ic_profile_zero_case)
                requireView().findViewById<AppCompatImageView>(R.id.userExpandableImageIv)?.setImageResource(R.drawable.ic_profile_zero_case)
            }
        }

        // Preloads the small avatar into the expanded view so the zoom shows something at once;
        // the larger image replaces it 400 ms into the zoom.
        if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta!!.avatar?.size_64)) {
            ImageManager.loadImage(requireView().findViewById(R.id.expanded_image), mUserMeta!!.avatar?.size_64)
        }

        requireView().findViewById<AppCompatTextView>(R.id.followers)?.apply {

            // The first count picks the plural form and the second fills the number, e.g. 1
            // selects the singular string and 12 the plural one; a missing user counts as 0.
            text = this@AccountFragment.resources.getQuantityString(R.plurals.no_of_followers, mUserMeta?.nFollowers ?: 0, mUserMeta?.nFollowers ?: 0)

        }

        // Opens the followers list only when this fragment sits inside a ContainerFragment; in any
        // other parent the tap does nothing.
        requireView().findViewById<AppCompatTextView>(R.id.followers)?.setOnClickListener {
            var fragment = FollowedProfileFragment.newInstance("me", "followers", true)
            if (parentFragment is ContainerFragment) {
                (parentFragment as ContainerFragment).addFragment(fragment, "profile_to_fans_list")
            }
        }

        // Fans count and label are written together so the label's plural form always matches the
        // number shown; without a user both use 0.
        if (mUserMeta != null && mUserMeta?.nFans != null) {
            requireView().findViewById<AppCompatTextView>(R.id.fansCountTv)?.apply {
                text = CommonUtil.coolFormat(mUserMeta?.nFans!!, 0)
            }

            requireView().findViewById<AppCompatTextView>(R.id.fansStringTv)?.apply {
                text = this@AccountFragment.resources.getQuantityText(R.plurals.fans_string, mUserMeta?.nFans!!)
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.fansCountTv)?.apply {
                text = CommonUtil.coolFormat(0, 0)
            }

            requireView().findViewById<AppCompatTextView>(R.id.fansStringTv)?.apply {
                text = this@AccountFragment.resources.getQuantityText(R.plurals.fans_string, 0)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.fansCountTv)?.setOnClickListener {
            // The list title is copied from the fans label as it stands at tap time, so it matches
            // the plural wording shown in the header.
            var fragment = FanListFragment.newInstance(mUserMeta?.id!!, requireView().findViewById<AppCompatTextView>(R.id.fansStringTv).text.toString())
            if (parentFragment is ContainerFragment) {
                (parentFragment as ContainerFragment).addFragment(fragment, "profile_to_fan_list")
            }
        }

        // Same pairing for subscribed channels as for fans; onSubscribed and onUnSubscribed later
        // overwrite both views from tempSubscribeCount.
        if (mUserMeta != null && mUserMeta?.subscribedChannelsCount != null) {
            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelCountTv)?.apply {
                text = CommonUtil.coolFormat(mUserMeta?.subscribedChannelsCount!!, 0)
            }

            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelStringTv)?.apply {
                text = this@AccountFragment.resources.getQuantityText(R.plurals.no_of_subscribed_channel, mUserMeta?.subscribedChannelsCount!!)
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelCountTv)?.apply {
                text = CommonUtil.coolFormat(0, 0)
            }

            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelStringTv)?.apply {
                text = this@AccountFragment.resources.getQuantityText(R.plurals.no_of_subscribed_channel, 0)
            }
        }

        // Signed-out users are routed to login with request code 1 and the profile-click event
        // type, and nothing else runs. Signed-in users open the profile screen when the cached
        // user has a name, or EditProfileActivity with the user attached when it does not.
        requireView().findViewById<LinearLayout>(R.id.profileParent)?.setOnClickListener {
            if (!FirebaseAuthUserManager.isUserLoggedIn()) {
                EventsManager.setEventName("account_zero_case_clicked").send()
                (activity as MainActivity).login(1, RxEventType.ACCOUNT_PROFILE_CLICKED)
                return@setOnClickListener
            } else {
                EventsManager.setEventName("account_profile_clicked").send()
            }

            if (SharedPreferenceManager.getUser()?.hasName()!!) {
                if (parentFragment is ContainerFragment) {
                    (parentFragment as ContainerFragment).addFragment(ProfileFragment.newInstance(true), "profile")
                }
            } else {
                val intent = Intent(activity, EditProfileActivity::class.java)
                intent.putExtra("user", SharedPreferenceManager.getUser() as Parcelable?)
                intent.putExtra("to_edit_profile", "isFromMainActivity")
                intent.putExtra("goto", "goto_mainactivity")
                activity?.startActivity(intent)
            }
        }

        // Same login gate as the profile row, but the check is hasRequiredDetails, and users
        // without those details go to EditProfileActivity in creator mode with the create-episode
        // destination.
        requireView().findViewById<LinearLayout>(R.id.channelsll)?.setOnClickListener {
            if (!FirebaseAuthUserManager.isUserLoggedIn()) {
                EventsManager.setEventName("account_zero_case_clicked").send()
                (activity as MainActivity).login(1, RxEventType.ACCOUNT_PROFILE_CLICKED)
                return@setOnClickListener
            } else {
                EventsManager.setEventName("account_profile_clicked").send()
            }

            if (SharedPreferenceManager.getUser()?.hasRequiredDetails()!!) {
                if (parentFragment is ContainerFragment) {
                    (parentFragment as ContainerFragment).addFragment(ProfileFragment.newInstance(true), "profile")
                }
            } else {
                val intent = Intent(context, EditProfileActivity::class.java)
                intent.putExtra("to_edit_profile", "creator")
                intent.putExtra("user", "user")
                intent.putExtra("goto", "create_episode_flow")
                startActivity(intent)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.uploadll)?.setOnClickListener(UploadClickListener(this))

        // Signed-out taps go to login tagged with the upload event type; this row sends no
        // profile-click event. Users with required details start InitiateNewEpisodeActivity with
        // an empty source, the rest are sent to complete their creator details first.
        requireView().findViewById<LinearLayout>(R.id.recordll)?.setOnClickListener {
            if (!FirebaseAuthUserManager.isUserLoggedIn()) {
                EventsManager.setEventName("account_zero_case_clicked").send()
                (activity as MainActivity).login(1, RxEventType.PROFILE_AUDIO_UPLOAD_CLICKED)
                return@setOnClickListener
            }

            if (SharedPreferenceManager.getUser()?.hasRequiredDetails()!!) {
                EventsManager.setEventName("profile_add_episode_clicked").send()
                val intent = Intent(activity, InitiateNewEpisodeActivity::class.java)
                intent.putExtra("source", "")
                startActivity(intent)
            } else {
                val intent = Intent(context, EditProfileActivity::class.java)
                intent.putExtra("to_edit_profile", "creator")
                intent.putExtra("user", "user")
                intent.putExtra("goto", "create_episode_flow")
                startActivity(intent)
            }

        }


        // Ribbons apply only to non-anonymous users owning at least one channel; everyone else has
        // both hidden.
        if (!FirebaseAuthUserManager.isAnonymousLoggedIn()
            && SharedPreferenceManager.getMyChannels().size > 0
        ) {
            // With a verified channel the payment ribbon may show and the verification ribbon is
            // hidden; without one it is the reverse. In each branch the ribbon is only made
            // visible when its flag is true and is left as it was when false.
            if (SharedPreferenceManager.isAnyOfTheChannelVerified()) {

                if (mUserMeta?.paymentDetailsRequired!!) {
                    requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.VISIBLE
                }

                requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.GONE

                requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.setOnClickListener {
                    EventsManager.setEventName("account_pay_details_ribbon_clicked")
                        .addProperty("ribbon_text", getString(R.string.submit_payment_details_to_recieve_your_payment))
                        .send()
                    openPaymentDetailsForm()
                }
            } else {
                if (mUserMeta?.verificationDetailsRequired!!) {
                    requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.VISIBLE
                }
                requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.GONE

                requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.setOnClickListener {
                    EventsManager.setEventName("account_verification_ribbon_clicked")
                        .addProperty("ribbon_text", getString(R.string.submit_profile_details_to_get_your_channel_verified))
                        .send()
                    openChannelVerificationForm()
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.GONE
        }

        // The tap is ignored inside openSubscribedChannelList while no user is loaded.
        requireView().findViewById<LinearLayout>(R.id.subscribedChannelLl)?.setOnClickListener {
            openSubscribedChannelList()
        }

        // Rebuilt on every initialize so the login or logout row and the channel-dependent rows
        // follow the current session.
        initializeSetting()

    }

    /**
     * Fixed row order: language, notifications, login or logout, channel rows when they apply,
     * then rate, invite, feedback, the two social links, contact and night mode.
     */
    private fun initializeSetting() {
        var list = ArrayList<SettingItem>()
        // The last string of each SettingItem is the key matched in SettingItemClickHandler. A new row needs a
        // matching branch there to do anything.
        list.add(SettingItem(getString(R.string.app_language), getString(R.string.default_language), "app_language"))

        // The subtext saved by the notification sheet's Done button; when nothing is saved the row
        // reads as receiving all notifications.
        var notificationSubText = SharedPreferenceManager.getNotificationSubtext()

        if (CommonUtil.textIsEmpty(notificationSubText)) {
            notificationSubText = getString(R.string.all_the_notifications)
        }

        list.add(SettingItem(getString(R.string.notification_settings), notificationSubText, "notification_setting"))

        // Exactly one of logout or login is added, decided by the current sign-in state.
        if (FirebaseAuthUserManager.isUserLoggedIn()) {
            list.add(SettingItem(getString(R.string.logout), "logout"))
        } else {
            list.add(SettingItem(getString(R.string.login), "login"))
        }

        // Verified channel owners get both payment and verification rows; owners with no verified
        // channel get only verification.
        if (!FirebaseAuthUserManager.isAnonymousLoggedIn()
            && SharedPreferenceManager.getMyChannels() != null
            && SharedPreferenceManager.getMyChannels().size > 0
        ) {
            if (SharedPreferenceManager.isAnyOfTheChannelVerified()) {
                list.add(SettingItem(getString(R.string.payment_details), "payment"))
                list.add(SettingItem(getString(R.string.verification_details), "verification"))
            } else {
                list.add(SettingItem(getString(R.string.verification_details), "verification"))
            }
        }


        list.add(SettingItem(getString(R.string.rate_us_on_app_store), "rate"))
        list.add(SettingItem(getString(R.string.invite_friends), "invite_friend"))
        list.add(SettingItem(getString(R.string.send_feedback), "send_feedback"))
        list.add(SettingItem(getString(R.string.follow_us_on_facebook), "follow_us_on_fb"))
        list.add(SettingItem(getString(R.string.follow_us_on_instagram), "follow_us_on_insta"))
        list.add(SettingItem(getString(R.string.contact_us), "contact_us"))
        list.add(SettingItem(getString(R.string.night_mode), "night_mode"))

        setAdapter(list)
    }

    private fun  setAdapter(list: ArrayList<SettingItem>) {
        // The adapter hands each row's SettingItem to SettingItemClickHandler, which acts on its
        // type.
        accountAdapter = AccountAdapter(activity!!, list, SettingItemClickHandler(this))

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)

        // setAdapter runs on every initialize pass over the same RecyclerView, so adding the
        // divider only when none exists keeps dividers from piling up.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(DividerItemDecorator(ContextCompat.getDrawable(context!!, R.drawable.separator)))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = accountAdapter
        // The adapter was just attached with its full list, so this redraws all rows at once.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter!!.notifyDataSetChanged()
    }

    fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (!isAdded) return

    }

    fun sendEvent(event: String, title: String) {
        EventsManager.setEventName(event)
            .addProperty("section_title", title)
            .send()
    }

    /**
     * Tries the store app through its market scheme first and falls back to the store's web page
     * when no app can handle that scheme.
     */
    fun launchRateAppIntent() {
        val uri = Uri.parse("market://details?id=" + context?.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the opened store screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)
                )
            )
        }
    }


    //Inviting Friends and Referrals
    private fun sendInvitation(packageName: String) {
        try {
            ShareManager(
                activity,
                packageName,
                "invite_referrals",
                false,
                InvitationShareListener()
            )
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a bottom-anchored dialog with the keyboard forced open, labels the send button by
     * medium, and watches layouts so that hiding the keyboard closes the dialog. Returns early if
     * the fragment is detached.
     */
    fun showFeedbackDialog() {
        if (!isAdded || activity == null) return

        feedbackDialog = Dialog(activity!!)
        var layoutInflater = LayoutInflater.from(activity!!)
        val sheetView = layoutInflater.inflate(R.layout.bs_feedback, null, false)

        feedbackDialog?.setContentView(sheetView)
        feedbackDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        feedbackDialog?.window?.setGravity(Gravity.BOTTOM)
        feedbackDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Keeps the keyboard up while the dialog is shown; the layout listener below relies on the
        // keyboard pushing the sheet up to tell when it has been hidden.
        feedbackDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val inputEt: EditText? = sheetView.findViewById(R.id.inputEt)
        val feedbackMsg: TextView? = sheetView.findViewById(R.id.title)
        val sendBtn: MaterialButton? = sheetView.findViewById(R.id.sendBtn)

        // The label says WhatsApp only when the remote medium is "whatsapp", compared ignoring
        // case, and that app is installed; launchSendFeedbackIntent makes the same test, so the
        // label matches the path taken.
        if (!feedbackMedium.equals("whatsapp", true) || !CommonUtil.isAppInstalled(activity!!, "com.whatsapp")) {
            sendBtn?.setText(resources.getString(R.string.send_using_gmail))
        } else {
            sendBtn?.setText(resources.getString(R.string.send_using_whatsapp))
        }


        if (inputEt != null && !inputEt.hasFocus()) inputEt.requestFocus()

        // The keyboard's send action and the button share sendFeedback; other editor actions
        // return false so the default handling still runs.
        inputEt?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    sendFeedback(feedbackMedium, inputEt, feedbackMsg)
                    true
                }
                else -> false
            }
        }

        sendBtn?.setOnClickListener {
            sendFeedback(feedbackMedium, inputEt, feedbackMsg)
        }

        // Closes the dialog once the sheet has been pushed down to the bottom of the screen (keyboard hidden)
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location = IntArray(2)
                sheetView.getLocationOnScreen(location)
                val display = activity?.windowManager?.defaultDisplay
                val size = Point()
                display!!.getSize(size)
                val height = size.y
                // Example: a 1920 px tall display and dp_70 of 184 px give a threshold of 1736; a
                // sheet at y 1400 that is 400 px tall ends at 1800, so the dialog closes. While
                // the keyboard holds the sheet higher, its bottom stays under the threshold.
                if (isCommentDialogShown && location[1] + sheetView.height >= height - resources.getDimensionPixelSize(
                        R.dimen.dp_70
                    )
                ) {
                    isCommentDialogShown = false
                    feedbackDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    inputEt?.clearFocus()
                    feedbackDialog?.dismiss()
                    view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        }
        // Attached to the fragment's view tree, not the dialog's, and removed both in the callback
        // and on dismiss so it does not keep firing after the dialog is gone.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        // Enables the auto-dismiss only after 250 ms, so layouts that happen while the dialog
        // first appears cannot close it.
        Handler().postDelayed(
            {
                isCommentDialogShown = true
            }, 250
        )

        // Every way of closing, whether by send, the layout listener or the user, logs the
        // dismissed event, resets the gate and detaches the listener.
        feedbackDialog?.setOnDismissListener {
            sendFeedbackViewedAndDismissEvent("feedback_popup_dismissed")
            isCommentDialogShown = false
            view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            CommonUtil.hideKeyboard(activity!!)
        }
        feedbackDialog?.show()
        // Logged right after show(), so every viewed event is paired with one dismissed event from
        // the listener above.
        sendFeedbackViewedAndDismissEvent("feedback_popup_viewed")
    }

    private fun sendFeedbackViewedAndDismissEvent(event: String) {
        val title = getString(R.string.please_give_us_feedback)
        val subTitle = getString(R.string.type_your_feedback)
        EventsManager.setEventName(event)
            .addProperty("section_title", title)
            .addProperty("section_subtitle", subTitle)
            .send()
    }

    /**
     * An empty text logs the error message under error_value instead of an empty feedback
     * property; the medium is logged either way.
     */
    private fun sendFeedbackEvent(feedbackText: String) {
        val errorValue = getString(R.string.empty_feedback_error_msg)
        if (!CommonUtil.textIsEmpty(feedbackText)) {
            EventsManager.setEventName("feedback_popup_send_clicked")
                .addProperty("medium", feedbackMedium)
                .addProperty("feedback", feedbackText)
                .send()
        } else {
            EventsManager.setEventName("feedback_popup_send_clicked")
                .addProperty("medium", feedbackMedium)
                .addProperty("error_value", errorValue)
                .send()
        }
    }

    /**
     * Non-empty text logs the event, closes the dialog and opens the chosen app; empty text keeps
     * the dialog open and turns the title orange with the empty-feedback message.
     */
    private fun sendFeedback(feedbackMedium: String, inputEt: EditText?, feedbackMsg: TextView?) {
        CommonUtil.hideKeyboard(activity!!)
        // A null field becomes the text "null" through toString.
        val comment = inputEt?.text.toString()
        if (!CommonUtil.textIsEmpty(comment)) {
            sendFeedbackEvent(comment)
            feedbackMsg?.setTextColor(CommonUtil.getColorFromAttr(R.attr.sideTextColor))
            feedbackDialog?.dismiss()
            launchSendFeedbackIntent(feedbackMedium, comment)
        } else {
            sendFeedbackEvent("")
            feedbackMsg?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
            feedbackMsg?.text = context?.resources?.getString(R.string.empty_feedback_error_msg)
        }

    }

    /**
     * Builds one message with app and device details followed by the user's text, then sends it
     * either to the configured WhatsApp number or to a mail client.
     */
    private fun launchSendFeedbackIntent(feedbackMedium: String, extraMsg: String) {
        val whatsAppNumber = FirebaseRemoteConfigManager.getString("whatsapp_number")
        var feedbackMessage = StringBuilder()
            .append("Feedback - \n \n")
            .append("App Version - 1.6.42")
            .append("\nVersion Code - 185")
            .append("\nDevice OS - ${Build.VERSION.RELEASE}")
            .append("\nSDK version - ${android.os.Build.VERSION.SDK_INT}")
            .append("\nDevice - ${Build.MANUFACTURER} ${Build.MODEL}")
        if (!CommonUtil.textIsEmpty(extraMsg)) {
            feedbackMessage.append("\n \n$extraMsg")
        }
        // The same medium-and-installed test as the button label in showFeedbackDialog.
        if (feedbackMedium.equals("whatsapp", true) && CommonUtil.isAppInstalled(activity!!, "com.whatsapp")) {
            val whatsappIntent = Intent(Intent.ACTION_VIEW)
            // The whole message is URI-encoded into the text parameter, so newlines and spaces
            // survive in the link.
            whatsappIntent.data = Uri.parse("http://api.whatsapp.com/send?phone=$whatsAppNumber&text=${Uri.encode(feedbackMessage.toString())}")
            startActivity(whatsappIntent)
        } else {
            var intent = Intent(Intent.ACTION_SENDTO);
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@app.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Example App")
            intent.putExtra(Intent.EXTRA_TEXT, "Feedback - \n")
            intent.putExtra(Intent.EXTRA_TEXT, feedbackMessage.toString())

            // With no mail app able to handle the mailto intent nothing starts, and since the
            // dialog was already dismissed the feedback is not sent.
            if (intent.resolveActivity(activity!!.packageManager) != null) {
                startActivity(intent)
            }
        }

    }

    fun showOnlyMessageDialog(title: String) {
        // A single OK button; its callback closes the sheet only when it reports true.
        viewModel?.showBottomSheetDialog(R.layout.bs_dialog_alert, title, "", true, layoutInflater, activity!!, true, false, getString(
            R.string.ok), "") {
            if (it) viewModel?.dismissBottomSheetDialog()
        }
    }

    fun launchInstagramIntent() {
        val uri = Uri.parse("https://www.instagram.com/example_app/")
        var intent = Intent(Intent.ACTION_VIEW, uri)
        // Pinning the package opens the link in the Instagram app; when that app is missing the
        // ActivityNotFoundException sends the plain link to any browser.
        intent.setPackage("com.instagram.android")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/example_app")))
        }
    }

    fun launchFacebookIntent() {
        try {
            // Any failure starting the chosen intent ends in a toast instead of a crash.
            startActivity(getOpenFacebookIntent())
        } catch (e: Exception) {
            Toast.makeText(context, "Error while opening Facebook.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getOpenFacebookIntent(): Intent {
        try {
            // Used only as an installed check: getPackageInfo throws when the package is absent,
            // which selects the web page instead of the app link.
            context?.packageManager?.getPackageInfo("com.facebook.katana", 0)
            return Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"))
        } catch (e: Exception) {
            return Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"))
        }

    }

    fun callUs() {
        // The remote value is a comma-separated list, e.g. "12345,67890" gives two entries, and
        // nextInt(2) picks index 0 or 1, so calls spread evenly across the listed numbers.
        val callUsNumbers: List<String> = FirebaseRemoteConfigManager.getString("call_us_phones").split(",")
        val phoneNumber = callUsNumbers.get(Random().nextInt(callUsNumbers.size))
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.CALL_PHONE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    try {
                        val callIntent = Intent(Intent.ACTION_CALL)
                        // A + is put in front of the chosen entry, so entry 12345 dials +12345.
                        callIntent.data = Uri.parse("tel:+$phoneNumber")
                        startActivity(callIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    // A denial only shows an explanation dialog; no call is attempted.
                    showPermissionRequiredDialog(getString(R.string.call_permission_message))
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    // Continues straight to the system permission prompt without a custom
                    // rationale screen.
                    token.continuePermissionRequest()
                }
            })
            .check()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the view model release its own resources when the fragment is destroyed.
        viewModel?.onDestroy()
    }

    /**
     * Grows the expanded-image overlay from the thumbnail's rectangle to the full parent layout by
     * animating position and scale together, and arms a click that reverses it.
     */
    private fun zoomImageFromThumb(thumbView: View) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        mCurrentAnimator?.cancel()

        // Calculate the starting and ending bounds for the zoomed-in image.
        // This step involves lots of math. Yay, math.
        val startBoundsInt = Rect()
        val finalBoundsInt = Rect()
        val globalOffset = Point()

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the global visible rectangle of the container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        thumbView.getGlobalVisibleRect(startBoundsInt)
        requireView().findViewById<CoordinatorLayout>(R.id.parent)
            .getGlobalVisibleRect(finalBoundsInt, globalOffset)
        // Both rectangles are shifted by the parent's screen offset, so they share the coordinate
        // origin used by the overlay's X and Y properties.
        startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
        finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)

        startBounds = RectF(startBoundsInt)
        finalBounds = RectF(finalBoundsInt)

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        if (finalBounds!!.width() / finalBounds!!.height()
            > startBounds!!
                .width() / startBounds!!.height()
        ) {
            // Extend start bounds horizontally
            startScale = startBounds!!
                .height() / finalBounds!!.height()
            // Worked case: thumbnail 100 x 200 and parent 1080 x 1920 give ratios 0.5 and 0.5625,
            // so this branch runs: startScale = 200 / 1920 ≈ 0.104, startWidth ≈ 112.5, deltaWidth
            // ≈ 6.25, truncated to 6 per side.
            val startWidth: Float = startScale!! * finalBounds!!.width()
            val deltaWidth: Float = (startWidth - startBounds!!.width()) / 2
            startBounds!!.left -= deltaWidth.toInt()
            startBounds!!.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBounds!!
                .width() / finalBounds!!.width()
            // Worked case: thumbnail 100 x 100 and parent 1080 x 1920 take this branch: startScale
            // = 100 / 1080 ≈ 0.093, startHeight ≈ 178, deltaHeight ≈ 39 after truncation to 38, so
            // top moves up 38 and bottom down 38.
            val startHeight: Float = startScale!! * finalBounds!!.height()
            val deltaHeight: Float = (startHeight - startBounds!!.height()) / 2f
            startBounds!!.top -= deltaHeight.toInt()
            startBounds!!.bottom += deltaHeight.toInt()
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.alpha = 0f
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).visibility =
            View.VISIBLE
        // The full-size avatar, or the 256 one when no original exists, is loaded 400 ms later,
        // after the 250 ms animation has finished.
        Handler().postDelayed({
            if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.originalAvatar)) {
                ImageManager.loadImage(requireView().findViewById(R.id.expanded_image), mUserMeta?.originalAvatar)
            } else if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta!!.avatar?.size_256)) {
                ImageManager.loadImage(requireView().findViewById(R.id.expanded_image), mUserMeta!!.avatar?.size_256)
            }
        }, 400)
        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)
            .pivotX = 0f
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)
            .pivotY = 0f

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        mCurrentAnimator = AnimatorSet().apply {
            // play(...) with each with(...) starts all four animators together, so position and
            // scale change in step.
            play(
                ObjectAnimator.ofFloat(
                    requireView().findViewById(R.id.rlExpandedImage),
                    View.X,
                    startBounds!!.left,
                    finalBounds!!.left
                )
            ).apply {
                with(
                    ObjectAnimator.ofFloat(
                        requireView().findViewById(R.id.rlExpandedImage),
                        View.Y,
                        startBounds!!.top,
                        finalBounds!!.top
                    )
                )
                with(
                    ObjectAnimator.ofFloat(
                        requireView().findViewById(R.id.rlExpandedImage),
                        View.SCALE_X,
                        startScale!!, 1f
                    )
                )
                with(
                    ObjectAnimator.ofFloat(
                        requireView().findViewById(R.id.rlExpandedImage),
                        View.SCALE_Y,
                        startScale!!, 1f
                    )
                )
            }
            // Uses the shared duration so zoom-in and zoom-out take the same time.
            duration = mShortAnimationDuration.toLong()
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {

                // Cancel is followed by onAnimationEnd, so this flag keeps a cancelled zoom from
                // applying the dim background in that end call.
                private var isCancelled = false

                // Clears the shared animator before checking the flag, so a finished or cancelled
                // zoom never stays in mCurrentAnimator.
                override fun onAnimationEnd(animation: Animator) {
                    mCurrentAnimator = null
                    if (isCancelled) return
                    requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).setBackgroundColor(
                        CommonUtil.getColorFromAttr(R.attr.black_alpha30)
                    )
                }

                override fun onAnimationCancel(animation: Animator) {
                    isCancelled = true
                    mCurrentAnimator = null
                    requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).setBackgroundColor(
                        ContextCompat.getColor(
                            context!!,
                            android.R.color.transparent
                        )
                    )
                }
            })
            start()
        }

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)?.setOnClickListener {
            // Uses the shared fields, so tapping the overlay reverses to the same corrected bounds
            // the zoom started from.
            closeExpandedImage(startBounds!!, startScale!!, thumbView)
        }
        isImageExpanded = true
    }

    /**
     * Shrinks the overlay back onto the thumbnail, then hides the overlay and shows the thumbnail
     * again.
     */
    private fun closeExpandedImage(startBounds: RectF, startScale: Float, thumbView: View) {

        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                android.R.color.transparent
            )
        )
        // Cancelling a zoom still in progress runs its cancel handler, which also clears the
        // background and the shared animator before this close replaces it.
        mCurrentAnimator?.cancel()

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        mCurrentAnimator = AnimatorSet().apply {
            // Single-value ofFloat animates from the overlay's current value, so a close that
            // interrupts a half-finished zoom starts from wherever the overlay is.
            play(
                ObjectAnimator
                    .ofFloat(
                        requireView().findViewById(R.id.rlExpandedImage),
                        View.X,
                        startBounds.left
                    )
            ).apply {
                with(
                    ObjectAnimator
                        .ofFloat(
                            requireView().findViewById(R.id.rlExpandedImage),
                            View.Y,
                            startBounds.top
                        )
                )
                with(
                    ObjectAnimator
                        .ofFloat(
                            requireView().findViewById(R.id.rlExpandedImage),
                            View.SCALE_X,
                            startScale
                        )
                )
                with(
                    ObjectAnimator
                        .ofFloat(
                            requireView().findViewById(R.id.rlExpandedImage),
                            View.SCALE_Y,
                            startScale
                        )
                )
            }
            duration = mShortAnimationDuration.toLong()
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                // End and cancel do the same cleanup, so even an interrupted close leaves the
                // thumbnail visible and the overlay hidden.
                override fun onAnimationEnd(animation: Animator) {
                    thumbView.alpha = 1f
                    requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).visibility = View.GONE
                    mCurrentAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    thumbView.alpha = 1f
                    requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).visibility = View.GONE
                    mCurrentAnimator = null
                }
            })
            start()
        }
        isImageExpanded = false
    }

    /**
     * Returns false after starting a close, when something was expanded, and true when nothing
     * was, letting a caller tell whether this screen handled the request.
     */
    fun closeExpandedImage(): Boolean {
        if (isImageExpanded) {
            isImageExpanded = false
            // Reuses the bounds saved by the last zoom and always targets the header avatar view.
            closeExpandedImage(startBounds!!, startScale!!, requireView().findViewById<AppCompatImageView>(R.id.userImageIv))
            return false
        }
        return true
    }

    private fun openSubscribedChannelList() {
        // Does nothing until the user is loaded; a missing subscribed count reads as 0. The title
        // is the plural label for that count.
        val userId = mUserMeta?.id ?: return
        var fragment = ChannelListFragment.newInstance(userId, resources.getQuantityText(R.plurals.no_of_subscribed_channel, mUserMeta?.subscribedChannelsCount ?: 0).toString())
        if (parentFragment is ContainerFragment) {
            (parentFragment as ContainerFragment).addFragment(fragment, "profile_to_subscribed_channel_list")
        } else if (activity is SearchActivity) {
            // Outside a ContainerFragment, only a SearchActivity host can show the list, added
            // into its container view; in any other host the tap does nothing.
            FragmentHelper.add(R.id.container, fragmentManager!!, fragment, "profile_to_subscribed_channel_list")
        }
    }

    override fun onSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {
        super.onSubscribed(slug, unfollowFollowChannelResponse)
        // Example: a count of 4 becomes 5, and both the number and the plural label are rewritten
        // from it.
        ++tempSubscribeCount
        requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelCountTv).text = CommonUtil.coolFormat(tempSubscribeCount, 0)
        requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelStringTv).text = resources.getQuantityText(R.plurals.no_of_subscribed_channel, tempSubscribeCount)
    }

    override fun onUnSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {
        super.onUnSubscribed(slug, unfollowFollowChannelResponse)
        // The counter is decremented without a lower bound and both views are rewritten from the
        // new value.
        --tempSubscribeCount
        requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelCountTv).text = CommonUtil.coolFormat(tempSubscribeCount, 0)
        requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelStringTv).text = resources.getQuantityText(R.plurals.no_of_subscribed_channel, tempSubscribeCount)
    }

    private fun openChannelVerificationForm() {
        val intent = Intent(context, EditProfileActivity::class.java)
        // Each form opens EditProfileActivity with its own extra key, which selects the section to
        // open; the payment form below does the same with another key.
        intent.putExtra("to_channel_verification", "creator")
        startActivity(intent)
    }

    private fun openPaymentDetailsForm() {
        val intent = Intent(context, EditProfileActivity::class.java)
        intent.putExtra("to_payment_verification", "creator")
        startActivity(intent)
    }


    /**
     * Shows the notification choices as chips in a bottom sheet and, on Done, sends the unselected
     * ids to the server, saves the summary subtext and updates the settings row.
     */
    private fun showNotificationSettings(list: ArrayList<Notification>) {
        val feedbackBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        var layoutInflater = layoutInflater
        val sheetView: View = layoutInflater.inflate(R.layout.bs_dialog_chips, null)
        sheetView.findViewById<AppCompatTextView>(R.id.titleTv).text = getString(R.string.notification_settings_header)

        // Entries flagged selected by the server start selected in the adapter.
        var selectedIds = ArrayList<Notification>()
        list.forEach {
            if (it.isSelected!!) {
                selectedIds.add(it)
            }
        }

        // Runs whenever the selection changes and resets the subtext to the normal prompt in the
        // normal color.
        var adapter = NotificationSelectorAdapter(context!!, list, selectedIds) {
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(CommonUtil.getColorFromAttr(R.attr.textSubHeading))
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).text = getString(R.string.select_from_below_options)
        }

        sheetView.findViewById<MaterialButton>(R.id.done).setOnClickListener {
            EventsManager.setEventName("account_notification_setting_changed").send()

            // The update carries the ids the user left unselected, not the selected ones.
            viewModel?.updateNotificationSetting(adapter.getNotSelectedIds())

            // Saved so initializeSetting shows the same subtext the next time the list is rebuilt.
            SharedPreferenceManager.setNotificationSubtext(adapter.getNotificationSettingSubText())

            // Replaces only the notification row in the existing adapter, matched by its key,
            // instead of rebuilding the list.
            accountAdapter?.updateItem(SettingItem(getString(R.string.notification_settings), adapter.getNotificationSettingSubText(), "notification_setting"))

            feedbackBottomSheet.dismiss()
        }

        sheetView.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener(DismissSheetClickListener(feedbackBottomSheet))

        // Chips wrap into rows from top to bottom, with scrolling on for lists longer than the
        // sheet.
        val layoutManager: RecyclerView.LayoutManager = ChipsLayoutManager.newBuilder(context)
            .setChildGravity(Gravity.NO_GRAVITY)
            .setScrollingEnabled(true)
            .setGravityResolver(ChipGravityResolver)
            .setOrientation(LinearLayoutManager.VERTICAL)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
            .build()

        sheetView.findViewById<RecyclerView>(R.id.rcv)?.apply {
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            this.adapter = adapter
        }

        feedbackBottomSheet.setContentView(sheetView)
        feedbackBottomSheet.show()
        feedbackBottomSheet.setOnDismissListener(NotificationSettingsDismissListener)
    }
}
