/*
 * Shows a user's profile screen, either the signed-in user's own profile or another user's chosen
 * by a "user_id" argument, and fills it from view-model callbacks. onViewCreated creates the view
 * model, shows the loader and subscribes to RxBus events, then onNetworkConnectionChanged calls
 * getMe or getUser. Each success callback stores mUserMeta and isSelf and calls initializeViews,
 * which rebuilds the five-tab pager, header counts, ribbons and click listeners, while failures
 * show an error state whose retry repeats the request. listenersAdded stops the app-bar, tab and
 * page listeners from being added again when initializeViews reruns on the same view. Tapping the
 * avatar zooms it into a full-screen frame, and startBounds, startScale, mCurrentAnimator and
 * isImageExpanded carry that state from zoomImageFromThumb to closeExpandedImage.
 */
package com.melvelio.aravali.views.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.TabItem
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.module.ProfileFragmentModule
import com.melvelio.aravali.views.viewmodel.ProfileFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import com.melvelio.aravali.views.widgets.UIComponentFollow
import com.melvelio.aravali.views.widgets.UIComponentToolbar
import com.melvelio.aravali.views.widgets.xcardview.CardView
import java.util.ArrayList

/**
 * Implements the module listener callbacks, so the four user-API results arrive here as method
 * calls rather than through observed data.
 */
class ProfileFragment : BaseFragment(), ProfileFragmentModule.IModuleListener {

    /**
     * Handles another user's profile. The activity/isAdded guard drops a response that arrives
     * after the fragment has left its host, because every line below calls requireView. Unlike
     * onGetMeApiSuccess, this shows the follow button and hides the follower-count text.
     */
    override fun onGetOtherUserApiSuccess(response: UserResponse) {
        if (activity == null || !isAdded) return
        mUserMeta = response.user
        // A response whose isSelf is null throws here, so the server must always send it.
        isSelf = response.isSelf!!
        // Copied onto the user object because initializeClickListeners reads mUserMeta?.isSelf
        // with !!, and initializeViews runs on the next line.
        mUserMeta?.isSelf = isSelf
        // initializeViews reads mUserMeta.id with !! inside initializeViewPager, so the response
        // user must carry an id.
        initializeViews()
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState)?.visibility = View.GONE
        requireView().findViewById<UIComponentFollow>(R.id.follow)?.visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.followers)?.visibility = View.GONE
        // Passes the freshly loaded user to the follow widget after it is made visible, so the
        // button state matches this profile.
        requireView().findViewById<UIComponentFollow>(R.id.follow)?.setFollow(mUserMeta, false)
    }

    /**
     * Hides both the content and the loader, so that only the error state from
     * showApiFailureErrorState stays on screen.
     */
    override fun onGetOtherUserApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        requireView().findViewById<CoordinatorLayout>(R.id.parent)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
        showApiFailureErrorState(message)
    }

    /**
     * Handles the signed-in user's own profile. showProfileToolbar is set only when the arguments
     * carried PROFILE_TOOLBAR, so a fragment built with newInstance(userId) drops any getMe
     * result. Such a result can still be requested there, for example by the LOGGED_IN event.
     */
    override fun onGetMeApiSuccess(response: UserResponse) {
        if (activity == null || !isAdded || showProfileToolbar == null) return
        mUserMeta = response.user
        isSelf = response.isSelf!!
        mUserMeta?.isSelf = isSelf
        // There is no "user_id" argument on this path, so userId comes from the response;
        // sendEvents needs it to be non-null.
        userId = mUserMeta?.id
        initializeViews()
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState)?.visibility = View.GONE
        requireView().findViewById<UIComponentFollow>(R.id.follow)?.visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.followers)?.visibility = View.VISIBLE

        // Chooses the follower label. For example, nFollowers 3 selects the no_of_followers plural
        // with quantity 3 and formats 3 into it, while a count of 0 or null shows the short
        // no-followers string instead.
        if (mUserMeta?.nFollowers != null && mUserMeta?.nFollowers!! > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.followers)?.text = resources.getQuantityString(
                    R.plurals.no_of_followers, mUserMeta?.nFollowers ?: 0,
                    mUserMeta?.nFollowers ?: 0
            )
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.followers)?.text =
                resources.getString(
                    R.string.no_followers_yet_short
                )
        }

        // Replaced on every successful response. It opens the follower list and logs the follower
        // count together with whether the user owns any channel.
        requireView().findViewById<AppCompatTextView>(R.id.followers)?.setOnClickListener {
            openFollowersList()

            EventsManager.setEventName("profile_self_followers_clicked")
                .addProperty("follower_count", mUserMeta?.nFollowers ?: 0)
                .addProperty(
                    "is_creator", mUserMeta?.channels.isNullOrEmpty().not()
                ).send()
        }
    }

    /**
     * Same handling as the other-user failure: content and loader hidden, error state shown with
     * its retry button.
     */
    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        requireView().findViewById<CoordinatorLayout>(R.id.parent)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
        showApiFailureErrorState(message)
    }

    /**
     * Comes from the "user_id" argument or from the getMe response. sendEvents dereferences it
     * with !!.
     */
    private var userId: Int? = null
    /**
     * Latest loaded profile, null until the first success. onNetworkConnectionChanged uses null to
     * decide whether to fetch, and EDIT_PROFILE events replace it with the stored user.
     */
    private var mUserMeta: User? = null
    /**
     * Cleared and refilled by initializeViewPager. getTabView reads it by tab position, so its
     * order must match the order in which fragments are added to the adapter.
     */
    private var mTabsItem: ArrayList<TabItem> = ArrayList()
    /**
     * Stays null unless the PROFILE_TOOLBAR key is present; onGetMeApiSuccess returns early while
     * it is null.
     */
    private var showProfileToolbar: Boolean? = null
    private var viewModel: ProfileFragmentViewModel? = null
    /**
     * The zoom-in or zoom-out set that is currently running. It is cancelled before a new one
     * starts and set to null when the set ends or is cancelled.
     */
    private var mCurrentAnimator: Animator? = null
    /**
     * Duration in milliseconds used for both the zoom-in and the zoom-out animation.
     */
    private var mShortAnimationDuration = 250
    /**
     * Thumbnail rectangle in parent-local coordinates, widened to the expanded frame's aspect
     * ratio. The close animation returns to it.
     */
    private var startBounds: RectF? = null
    /**
     * The parent CoordinatorLayout's visible rectangle in its own coordinates, which is the target
     * of the zoom-in.
     */
    private var finalBounds: RectF? = null
    /**
     * Scale at which the full-size frame exactly covers startBounds; zoom-in starts from it and
     * zoom-out ends at it.
     */
    private var startScale: Float? = null
    /**
     * Kept so the page-3 event can report how many followed profiles that tab holds.
     */
    private var followedProfileFragment: FollowedProfileFragment? = null
    /**
     * True between a zoom-in and the next close; the public closeExpandedImage checks it.
     */
    private var isImageExpanded: Boolean = false
    /**
     * Each ProfileFragment instance keeps its own flag. It is set to
     * true by the toolbar newInstance and then overwritten by each user API response.
     */
    private var isSelf = false
    /**
     * Set to false for each new view in onViewCreated and to true at the end of the first
     * initializeViews.
     */
    private var listenersAdded = false

    companion object {

        private val TAG = ProfileFragment::class.java.simpleName

        private const val PROFILE_TOOLBAR = "showProfileToolbar"
        /**
         * A null userId leaves the bundle without "user_id", so onNetworkConnectionChanged takes
         * the getMe branch for this instance.
         */
        fun newInstance(userId: Int?): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle().apply {
                    userId?.let { putInt("user_id", it) }
                }
            }
        }

        /**
         * isSelf is set here, on the new instance, so a "me" profile is treated as self
         * even before its first response arrives.
         */
        fun newInstance(showProfileToolbar: Boolean?): ProfileFragment {
            return ProfileFragment().apply {
                isSelf = true
                arguments = Bundle().apply {
                    // A null argument leaves the key out, which keeps showProfileToolbar null
                    // later.
                    showProfileToolbar?.let { putBoolean(PROFILE_TOOLBAR, it) }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * The view model must exist before onNetworkConnectionChanged runs, since that method fetches
     * through it. listenersAdded is reset because a new view hierarchy has widgets with no
     * listeners yet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this, FragmentViewModelFactory(this)).get(ProfileFragmentViewModel::class.java)
        listenersAdded = false
        // The loader stays up and the content hidden until initializeViews or a failure callback
        // changes them.
        toggleProgressVisibility(true)
        initSubscribeHelper()
        initUserFollowHelper()

        // Requests the profile immediately when online. While offline nothing is requested here
        // and the loader stays visible.
        onNetworkConnectionChanged(ConnectivityReceiver.isConnected(activity))
        // Only the presence of the key matters for the onGetMeApiSuccess guard, so a stored false
        // still makes showProfileToolbar non-null.
        if (arguments != null && arguments!!.containsKey(PROFILE_TOOLBAR)) {
            showProfileToolbar = arguments?.getBoolean(PROFILE_TOOLBAR)
        }

        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.setClickListener(
            object : UIComponentToolbar.ClickListener {
                override fun onBackClicked() {
                    // Back pops the top entry of the fragment manager that holds this fragment.
                    this@ProfileFragment.fragmentManager?.popBackStack()
                }

                override fun onMenuOptionClicked(id: Int?) {
                }
            }
        )
        // One subscription handles every app-wide Action event, and the disposable is kept in the
        // view model's appDisposable. Event types not listed fall through to the empty else
        // branch.
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.Action::class.java).subscribe {
                when (it.eventType) {
                    RxEventType.LOGGED_IN -> {
                        // After a login, the own profile is refetched; the result still passes
                        // through the showProfileToolbar guard.
                        viewModel?.getMe()
                    }

                    RxEventType.CHANNEL_VERIFICATION_DONE -> {
                        requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.GONE
                    }

                    RxEventType.PAYMENT_VERIFICATION_DONE -> {
                        requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.GONE
                    }

                    RxEventType.FOLLOW -> {
                        // Repeats a follow tap only when the follow widget records that it was
                        // tapped without a login, so the action runs once the login finishes.
                        if (requireView().findViewById<UIComponentFollow>(R.id.follow)?.followClickedWithOutLogin!!) {
                            requireView().findViewById<UIComponentFollow>(R.id.follow)?.doFollowUnFollow()
                        }
                    }

                    RxEventType.CHANNEL_ADDED -> {
                        // Reads the stored user rather than mUserMeta, because a newly added
                        // channel is not yet in the loaded profile.
                        val user = SharedPreferenceManager.getUser()
                        if (user != null && user.verificationDetailsRequired) {
                            requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.VISIBLE
                        }
                    }

                    RxEventType.EDIT_PROFILE -> {
                        // Only the own profile reacts to an edit; another user's page keeps its
                        // data.
                        when {
                            isSelf -> {
                                // From this point mUserMeta is the stored copy, so later reads of
                                // counts and ids use it until the next API response.
                                mUserMeta = SharedPreferenceManager.getUser()
                                if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.name)) {
                                    requireView().findViewById<AppCompatTextView>(R.id.userNameTv)?.text =
                                        mUserMeta?.name
                                }

                                if (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.avatar?.size_256)) {
                                    // The placeholder is set first so the old avatar is not shown
                                    // while the new one loads into both avatar views.
                                    requireView().findViewById<AppCompatImageView>(R.id.userImageIv).setImageResource(
                                        R.drawable.ic_user_placeholder
                                    )
                                    ImageManager.loadImageCircular(
                                        requireView()
                                            .findViewById<AppCompatImageView>(R.id.userImageIv),
                                        mUserMeta?.avatar?.size_256
                                    )
                                    ImageManager.loadImageCircular(
                                        requireView()
                                            .findViewById<AppCompatImageView>(R.id.userExpandableImageIv),
                                        mUserMeta?.avatar?.size_256
                                    )
                                }
                            }
                        }
                    }

                    else -> {
                    }
                }
            }
        )

        requireView().findViewById<UIComponentErrorStates>(R.id.errorState)?.setListener(object :
                UIComponentErrorStates.Listener {
                // Retry refetches another user by "user_id" if one was given. Otherwise it calls
                // getMe. The button is disabled and the loader
                // shown in both cases.
                override fun onButtonClicked() {
                    when {
                        (arguments != null && arguments!!.containsKey("user_id")) -> {
                            // userId is refreshed from the argument before the retry, as getUser
                            // dereferences it with !!.
                            userId = arguments!!.getInt("user_id")
                            viewModel?.getUser(userId!!)
                        }

                        else -> {
                            viewModel?.getMe()
                        }
                    }
                    requireView().findViewById<UIComponentErrorStates>(R.id.errorState)?.button?.isEnabled = false
                    toggleProgressVisibility(true)
                }
            })

        // Gives the follow widget a reference to this fragment.
        requireView().findViewById<UIComponentFollow>(R.id.follow)?.fragment = this
    }

    /**
     * Public entry to the edit screen. It passes the stored user instead of mUserMeta and starts
     * the activity through the host, so nothing happens when the fragment has no activity.
     */
    fun openEditProfile() {
        val intent = Intent(activity, EditProfileActivity::class.java)
        intent.putExtra("user", SharedPreferenceManager.getUser())
        intent.putExtra("to_edit_profile", "isFromMainActivity")
        intent.putExtra("goto", "goto_mainactivity")
        activity?.startActivity(intent)
    }

    /**
     * The content and the loader are always set to opposite visibilities, so exactly one of them
     * is shown.
     */
    private fun toggleProgressVisibility(visible: Boolean) {
        requireView().findViewById<CoordinatorLayout>(R.id.parent)?.visibility = if (visible) View.GONE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Runs after every successful response and rebuilds the whole screen from mUserMeta and
     * isSelf. It requires a non-null mUserMeta with an id. Listeners that would stack are added
     * only on the first run for a view.
     */
    private fun initializeViews() {

        initializeViewPager()
        initializeClickListeners()
        // The create-episode entry is shown only on the own profile, even when logged out, where
        // tapping it starts a login.
        requireView().findViewById<LinearLayout>(R.id.createEpisodeLl)?.visibility = if (isSelf) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Editing needs both the own profile and a logged-in account.
        requireView().findViewById<AppCompatImageView>(R.id.editProfileBtn)?.visibility =
            if (isSelf && FirebaseAuthUserManager.isUserLoggedIn()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        requireView().findViewById<TabLayout>(R.id.tabs)?.visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.profileViewPager)?.visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.whiteFrameLayout)?.visibility = View.GONE

        // A null nFans count falls back to 0 for both the number and the plural. For example,
        // nFans 1 selects the singular fans_string text.
        if (mUserMeta != null && mUserMeta?.nFans != null) {
            requireView().findViewById<AppCompatTextView>(R.id.fansCountTv)
                ?.setText(
                    CommonUtil.coolFormat(
                        mUserMeta?.nFans!!,
                        0
                    )
                )
            requireView().findViewById<AppCompatTextView>(R.id.fansStringTv)
                ?.setText(
                    resources
                        .getQuantityText(
                            R.plurals.fans_string,
                            mUserMeta?.nFans!!
                        )
                )
        } else {
            requireView()
                .findViewById<AppCompatTextView>(R.id.fansCountTv)
                ?.setText(CommonUtil.coolFormat(0, 0))
            requireView().findViewById<AppCompatTextView>(R.id.fansStringTv)
                ?.setText(resources.getQuantityText(R.plurals.fans_string, 0))
        }
        // Same pattern for subscribed channels: the count is formatted and the plural quantity is
        // chosen by subscribedChannelsCount, or by 0 when it is null.
        if (mUserMeta != null && mUserMeta?.subscribedChannelsCount != null) {
            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelCountTv)
                ?.setText(
                    CommonUtil.coolFormat(
                        mUserMeta?.subscribedChannelsCount!!,
                        0
                    )
                )
            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelStringTv)
                ?.setText(
                    resources
                        .getQuantityText(
                            R.plurals.no_of_subscribed_channel,
                            mUserMeta?.subscribedChannelsCount!!
                        )
                )
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelCountTv)
                ?.setText(
                    CommonUtil.coolFormat(
                        0,
                        0
                    )
                )
            requireView().findViewById<AppCompatTextView>(R.id.subscribedChannelStringTv)
                ?.setText(resources.getQuantityText(R.plurals.no_of_subscribed_channel, 0))
        }
        when {
            (this.mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.name)) -> {
                // Name fallback order: the real name first; then a generic user label when viewing
                // someone else or when logged in; otherwise, for a logged-out own profile, the
                // create-your-profile prompt.
                requireView().findViewById<AppCompatTextView>(R.id.userNameTv)?.text =
                    mUserMeta?.name
            }

            (!isSelf || FirebaseAuthUserManager.isUserLoggedIn()) -> {
                requireView()
                    .findViewById<AppCompatTextView>(R.id.userNameTv)
                    ?.text = context?.getString(R.string.kuku_fm_user)
            }

            else -> {
                requireView()
                    .findViewById<AppCompatTextView>(R.id.userNameTv)
                    ?.text = getString(R.string.create_your_profile)
            }
        }
        when {
            this.mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.avatar?.size_256) -> {
                // The 256 avatar is loaded into both the header image and the tappable expandable
                // image, so they always show the same picture.
                ImageManager.loadImageCircular(
                    requireView().findViewById<AppCompatImageView>(R.id.userImageIv),
                    mUserMeta?.avatar?.size_256
                )
                ImageManager.loadImageCircular(
                    requireView().findViewById<AppCompatImageView>(R.id.userExpandableImageIv),
                    mUserMeta?.avatar?.size_256
                )
            }

            (isSelf && !FirebaseAuthUserManager.isUserLoggedIn()) -> {
                // A logged-out own profile without an avatar shows the zero-case drawable instead
                // of the ordinary placeholder.
                requireView()
                    .findViewById<AppCompatImageView>(R.id.userImageIv)
                    ?.setImageResource(R.drawable.ic_profile_zero_case)
                requireView()
                    .findViewById<AppCompatImageView>(R.id.userExpandableImageIv)
                    ?.setImageResource(R.drawable.ic_profile_zero_case)
            }

            else -> {
                requireView()
                    .findViewById<AppCompatImageView>(R.id.userImageIv)
                    ?.setImageResource(R.drawable.ic_user_placeholder)
                requireView()
                    .findViewById<AppCompatImageView>(R.id.userExpandableImageIv)
                    ?.setImageResource(R.drawable.ic_user_placeholder)
            }
        }
        if (this.mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.avatar?.size_64)) {
            // Preloads the small avatar into the zoom target, so the frame shows something until
            // zoomImageFromThumb loads a larger image after its delay.
            ImageManager.loadImage(
                requireView().findViewById<AppCompatImageView>(R.id.expanded_image),
                mUserMeta?.avatar?.size_64
            )
        }
        toggleProgressVisibility(false)
        // The toolbar starts hidden and appears only when the app bar is fully collapsed.
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.visibility = View.INVISIBLE
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
            ?.setTitle(getString(R.string.title_profile))
        val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appbar)
        // Ratio of collapse. For example, with totalScrollRange 300, an offset of -300 gives 1.0,
        // which shows the toolbar titled with the user's name, while -150 gives 0.5, which hides
        // it. The lambda reads mUserMeta when it runs, so a later refetch changes the title.
        if (!listenersAdded) appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val pair =
                Math.abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
            if (pair >= 1.0) {
                requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
                    ?.setTitle(mUserMeta?.name ?: getString(R.string.title_profile))
                requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
                    ?.setTitle(getString(R.string.title_profile))
                requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.visibility =
                    View.INVISIBLE
            }
        }

        listenersAdded = true
        // setOnClickListener replaces the previous listener, so this line can run on every
        // initializeViews without stacking handlers.
        val backArrowFl = requireView().findViewById<AppCompatImageView>(R.id.backArrowFl)
        backArrowFl?.setOnClickListener {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * All listeners here use setOnClickListener, so rerunning this method replaces them. It also
     * sets the ribbon and margin layout, which depends on the mUserMeta and isSelf values already
     * set by the callbacks.
     */
    private fun initializeClickListeners() {
        // A logged-out own profile starts a login. Otherwise the image zooms when either
        // originalAvatar or the 256 avatar exists; both branches zoom the same way, and with
        // neither nothing happens after the event is sent.
        requireView().findViewById<AppCompatImageView>(R.id.userExpandableImageIv)?.setOnClickListener { view ->
            when {
                (isSelf && !FirebaseAuthUserManager.isUserLoggedIn()) -> {
                    sendZeroCaseLoginEvent()
                    (activity as MainActivity).login(1, RxEventType.PROFILE)
                }

                else -> {
                    sendEvents("profile_image_clicked")
                    when {
                        mUserMeta?.originalAvatar != null && !CommonUtil.textIsEmpty(mUserMeta?.originalAvatar) -> {
                            zoomImageFromThumb(view)
                        }

                        mUserMeta?.avatar != null && !CommonUtil.textIsEmpty(mUserMeta?.avatar?.size_256) -> {
                            zoomImageFromThumb(view)
                        }
                    }
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.subscribedChannelLl)?.setOnClickListener {
            openSubscribedChannelList()
        }
        requireView().findViewById<AppCompatTextView>(R.id.fansCountTv)?.setOnClickListener {
            // Opens the fan list for this user and passes the plural fans label that is currently
            // shown as its title text.
            addFragment(FanListFragment.newInstance(mUserMeta?.id!!, requireView().findViewById<AppCompatTextView>(R.id.fansStringTv).text.toString()), "profile_to_fan_list")
        }
        requireView().findViewById<AppCompatImageView>(R.id.editProfileBtn)?.setOnClickListener {
            EventsManager.setEventName("profile_edit_clicked").send()
            val intent = Intent(context, EditProfileActivity::class.java)
            intent.putExtra("user", "user")
            startActivity(intent)
        }
        requireView().findViewById<AppCompatTextView>(R.id.userNameTv)?.setOnClickListener {
            // Tapping the name opens editing only for a logged-in own profile; for anyone else the
            // tap has no effect.
            if (isSelf && FirebaseAuthUserManager.isUserLoggedIn()) {
                val intent = Intent(context, EditProfileActivity::class.java)
                intent.putExtra("user", "user")
                startActivity(intent)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.createEpisodeLl)?.setOnClickListener {
            when {
                (isSelf && !FirebaseAuthUserManager.isUserLoggedIn()) -> {
                    EventsManager.setEventName("profile_zero_case_add_episode_clicked")
                        .send()
                    sendZeroCaseLoginEvent()
                    (activity as MainActivity).login(
                        1,
                        RxEventType.PROFILE_AUDIO_UPLOAD_CLICKED
                    )
                }

                else -> {
                    val user = SharedPreferenceManager.getUser()
                    if (user?.hasRequiredDetails()!!) {
                        EventsManager.setEventName("profile_add_episode_clicked")
                            .send()
                        val intent = Intent(activity, InitiateNewEpisodeActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent(context, EditProfileActivity::class.java)
                        intent.putExtra("to_edit_profile", "creator")
                        intent.putExtra("user", "user")
                        intent.putExtra("goto", "create_episode_flow")
                        startActivity(intent)
                    }
                }
            }
        }

        when {
            (!FirebaseAuthUserManager.isAnonymousLoggedIn() &&
                mUserMeta?.isSelf!! && SharedPreferenceManager.getMyChannels().size > 0) -> {
                // This branch runs only for a non-anonymous account viewing its own profile with
                // at least one stored channel. If any channel is verified, the payment ribbon may
                // show; otherwise the verification ribbon may show. Each case hides the other
                // ribbon and binds a click that opens its form.
                if (SharedPreferenceManager.isAnyOfTheChannelVerified()) {
                    if (mUserMeta?.paymentDetailsRequired!!) {
                        requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.VISIBLE
                    }
                    requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.GONE

                    requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.setOnClickListener {
                        EventsManager.setEventName("profile_pay_details_ribbon_clicked")
                            .send()
                        openPaymentDetailsForm()
                    }
                } else {
                    if (mUserMeta?.verificationDetailsRequired!!) {
                        requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.VISIBLE
                    }
                    requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.GONE

                    requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.setOnClickListener {
                        EventsManager.setEventName("profile_verification_ribbon_clicked")
                            .send()
                        openChannelVerificationForm()
                    }
                }
            }
            else -> {
                // Other users, anonymous accounts and accounts without channels never see either
                // ribbon.
                requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility = View.GONE
            }
        }

        when {
            // The name block sits 10dp below its neighbour on the own profile and 15dp below it on
            // anyone else's.
            isSelf -> {
                (requireView().findViewById<LinearLayout>(R.id.nameLayout)?.layoutParams as LinearLayout.LayoutParams)
                    .topMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
            }
            else -> {
                (requireView().findViewById<LinearLayout>(R.id.nameLayout)?.layoutParams as LinearLayout.LayoutParams)
                    .topMargin = resources.getDimensionPixelSize(R.dimen.dp_15)
            }
        }

        // Must run after the ribbon visibilities above. A visible ribbon pushes the separator down
        // to 50dp, otherwise it sits at 30dp.
        if (requireView().findViewById<LinearLayout>(R.id.llPaymentVerify)?.visibility == View.VISIBLE || requireView().findViewById<LinearLayout>(R.id.llChannelVerify)?.visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.topSeparator)?.layoutParams.let { layoutParams ->
                (layoutParams as LinearLayout.LayoutParams).topMargin = resources.getDimensionPixelSize(R.dimen.dp_50)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.topSeparator)?.layoutParams.let { layoutParams ->
                (layoutParams as LinearLayout.LayoutParams).topMargin = resources.getDimensionPixelSize(R.dimen.dp_30)
            }
        }
    }

    /**
     * Opens the edit screen with only the channel-verification extra, without passing a user.
     */
    private fun openChannelVerificationForm() {
        val intent = Intent(context, EditProfileActivity::class.java)
        intent.putExtra("to_channel_verification", "creator")
        startActivity(intent)
    }

    /**
     * Opens the edit screen with only the payment-verification extra.
     */
    private fun openPaymentDetailsForm() {
        val intent = Intent(context, EditProfileActivity::class.java)
        intent.putExtra("to_payment_verification", "creator")
        startActivity(intent)
    }

    /**
     * The title is the subscribed-channel plural chosen by the count, so both id and count must be
     * non-null. Under MainActivity the list goes through addFragment; under SearchActivity it is
     * added to R.id.container; under any other host nothing opens.
     */
    private fun openSubscribedChannelList() {
        val fragment = ChannelListFragment.newInstance(
            mUserMeta?.id!!,
            resources.getQuantityText(
                R.plurals.no_of_subscribed_channel,
                mUserMeta?.subscribedChannelsCount!!
            ).toString()
        )
        when {
            (activity is MainActivity) -> {
                (this@ProfileFragment).addFragment(
                    fragment,
                    "profile_to_subscribed_channel_list",
                    null
                )
            }
            (activity is SearchActivity) -> {
                FragmentHelper.add(
                    R.id.container,
                    this@ProfileFragment.fragmentManager!!,
                    fragment,
                    "profile_to_subscribed_channel_list"
                )
            }
        }
    }

    /**
     * Always lists the signed-in user's followers through the "me" key, so it is reached only from
     * onGetMeApiSuccess. Hosting follows the same MainActivity/SearchActivity split as
     * openSubscribedChannelList.
     */
    private fun openFollowersList() {
        val fragment = FollowedProfileFragment.newInstance("me", "followers", true)
        when {
            (activity is MainActivity) -> {
                (this@ProfileFragment).addFragment(
                    fragment,
                    "profile_to_fans_list",
                    null
                )
            }
            (activity is SearchActivity) -> {
                FragmentHelper.add(
                    R.id.container,
                    this@ProfileFragment.fragmentManager!!,
                    fragment,
                    "profile_to_fans_list"
                )
            }
        }
    }

    /**
     * Builds five tabs in a fixed order: channels, episodes, feed, following and subscriptions.
     * mTabsItem and the adapter are filled in the same order, because getTabView and
     * onPageSelected both identify tabs by position.
     */
    private fun initializeViewPager() {
        val selfSubscriptionDescription: String = getString(R.string.profile_subscriptions)
        val userSubscriptionDescription: String = getString(R.string.following)
        mTabsItem.clear()
        // These plurals hold the tab label alone, so the formatted zero passed in is not shown.
        val mProfileChannelDescription = if (isSelf) {
            String.format(
                getContext()?.resources?.getQuantityText(R.plurals.self_channel, 2).toString(),
                CommonUtil.coolFormat(0.0, 0)
            )
        } else {
            String.format(
                getContext()?.resources?.getQuantityText(R.plurals.others_channel, 2).toString(),
                CommonUtil.coolFormat(0.0, 0)
            )
        }

        val mProfileEpisodeDescription = if (isSelf) {
            String.format(
                getContext()?.resources?.getQuantityText(R.plurals.self_episode, 2).toString(),
                CommonUtil.coolFormat(0.0, 0)
            )
        } else {
            String.format(
                getContext()?.resources?.getQuantityText(R.plurals.others_episode, 2).toString(),
                CommonUtil.coolFormat(0.0, 0)
            )
        }

        val mProfileFeedDescription = if (isSelf) {
            resources.getString(R.string.self_feed)
        } else {
            resources.getString(R.string.others_feed)
        }

        // Tab order here is the order of addItem calls below; positions 1 to 4 are the ones
        // onPageSelected logs.
        mTabsItem.add(TabItem(R.drawable.ic_vec_channel, mProfileChannelDescription, false))
        mTabsItem.add(
            TabItem(
                R.drawable.ic_play_inside_a_circle,
                mProfileEpisodeDescription,
                false
            )
        )
        mTabsItem.add(TabItem(R.drawable.ic_list, mProfileFeedDescription, false))
        mTabsItem.add(TabItem(R.drawable.ic_friends, userSubscriptionDescription, false))
        mTabsItem.add(TabItem(R.drawable.ic_favorite_heart, selfSubscriptionDescription, false))

        // A new adapter on the child fragment manager is created each time, so a refetch replaces
        // all five pages.
        val adapter =
            CommonViewStatePagerAdapter(childFragmentManager)
        adapter.addItem(
            ProfileChannelFragment.newInstance(
                if (mUserMeta?.channels != null) mUserMeta?.channels as ArrayList<Channel> else ArrayList(),
                isSelf,
                mUserMeta?.id!!
            ),
            mProfileChannelDescription
        )
        adapter.addItem(
            ProfileEpisodeFragment.newInstance(
                mUserMeta?.id!!,
                isSelf
            ), mProfileEpisodeDescription
        )
        adapter.addItem(ProfileFeedFragment.newInstance(mUserMeta), mProfileFeedDescription)
        // Kept in a field before being added so the page-change listener can read its item count.
        followedProfileFragment = FollowedProfileFragment.newInstance(
            mUserMeta?.id!!.toString(),
            "following",
            false
        )
        adapter.addItem(followedProfileFragment!!, userSubscriptionDescription)
        adapter.addItem(
            SelfSubscriptionsFragment.newInstance(mUserMeta?.id!!),
            selfSubscriptionDescription
        )
        requireView().findViewById<ViewPager>(R.id.profileViewPager)?.adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tabs)
            ?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.profileViewPager))
        // Keeps two pages on each side of the current one alive, so neighbouring tabs keep their
        // loaded state.
        requireView().findViewById<ViewPager>(R.id.profileViewPager)?.offscreenPageLimit = 2
        // Runs after setupWithViewPager, which creates one tab per adapter page; each tab then
        // gets its icon-and-title view.
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabs)?.tabCount!!) {
            val tab = requireView().findViewById<TabLayout>(R.id.tabs)?.getTabAt(i)
            tab?.customView = getTabView(i)
        }
        if (!listenersAdded) requireView().findViewById<TabLayout>(R.id.tabs)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {}

            // The selected tab is highlighted in onPageSelected; the previous one loses its selector here
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.selectorView)?.visibility = View.GONE
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The page listener is added once per view; adding it again would send each page event
        // twice.
        if (!listenersAdded) setSwipeListenerOnViewPager()
    }

    /**
     * Inflates one custom tab from mTabsItem[position], and sets the icon only when its resource
     * id is positive. Position 0 starts selected, with selector, tint and black title, and gets a
     * 13dp left margin; the last position, 4 with five tabs, gets a 13dp right margin. It reads
     * tabCount, so it must run after the tabs exist.
     */
    fun getTabView(position: Int): View {
        val customView = activity?.layoutInflater?.inflate(R.layout.item_profile_tab, null)
        val tabTitleIv: TextView = customView?.findViewById(R.id.title)!!
        val selector = customView.findViewById<View>(R.id.selectorView)!!
        val iconIv: AppCompatImageView = customView.findViewById(R.id.icon)!!
        val item: TabItem = mTabsItem[position]
        if (item.icon > 0) iconIv.setImageResource(item.icon)
        tabTitleIv.text = item.title
        if (position == 0) {
            selector.visibility = View.VISIBLE
            ImageViewCompat.setImageTintList((iconIv as ImageView), ColorStateList.valueOf(CommonUtil.getColorFromAttr(R.attr.bottom_nav_selected_color)))
            tabTitleIv.setTextColor(CommonUtil.getColorFromAttr(R.attr.black))
            val cardView = customView.findViewById<CardView>(R.id.card)!!
            val cardViewLayoutParams = cardView.layoutParams as FrameLayout.LayoutParams
            cardViewLayoutParams.setMargins(resources.getDimensionPixelSize(R.dimen.dp_13), 0, 0, 0)
            cardView.layoutParams = cardViewLayoutParams
        }
        if (position == requireView().findViewById<TabLayout?>(R.id.tabs)?.tabCount!! - 1) {
            val cardView = customView.findViewById<CardView>(R.id.card)!!
            val cardViewLayoutParams = cardView.layoutParams as FrameLayout.LayoutParams
            cardViewLayoutParams.setMargins(0, 0, resources.getDimensionPixelSize(R.dimen.dp_13), 0)
            cardView.layoutParams = cardViewLayoutParams
        }
        return customView
    }

    /**
     * Logs a page event for positions 1 to 4, with position 0 logging nothing, then marks the new
     * tab with its selector and black title. The old tab's selector is cleared by onTabUnselected.
     */
    private fun setSwipeListenerOnViewPager() {
        requireView().findViewById<ViewPager>(R.id.profileViewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {}

                override fun onPageSelected(position: Int) {
                    // Positions 1 and 2 go through sendEvents, which needs a non-null userId.
                    if (position == 1) {
                        sendEvents("profile_episodes_viewed")
                    } else if (position == 2) {
                        sendEvents("profile_activity_viewed")
                    } else if (position == 3) {
                        EventsManager.setEventName("profile_following_clicked")
                            .addProperty("viewing_profile_id", mUserMeta?.id)
                            .addProperty("viewing_profile_name", mUserMeta?.name)
                            .addProperty(
                                "is_creator",
                                mUserMeta?.channels.isNullOrEmpty().not()
                            )
                            .addProperty("following_count", followedProfileFragment?.getItemCount())
                            .send()
                    } else if (position == 4) {
                        EventsManager.setEventName("profile_subscriptions_clicked")
                            .addProperty("viewing_profile_id", mUserMeta?.id)
                            .addProperty("viewing_profile_name", mUserMeta?.name)
                            .addProperty(
                                "is_creator",
                                mUserMeta?.channels.isNullOrEmpty().not()
                            )
                            .addProperty(
                                "subscription_count",
                                mUserMeta?.subscribedChannelsCount ?: 0
                            )
                            .send()
                    }

                    val tab = requireView().findViewById<TabLayout>(R.id.tabs)?.getTabAt(position)
                    tab?.customView?.findViewById<View>(R.id.selectorView)!!.visibility =
                        View.VISIBLE
                    tab?.customView?.findViewById<TextView>(R.id.title)!!
                        .setTextColor(CommonUtil.getColorFromAttr(R.attr.black))
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }

    /**
     * Lets the view model clean up after the fragment's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }

    /**
     * Returns false after closing an open zoom and true when nothing was expanded. It restores the
     * expandable avatar as the thumbnail, using the bounds and scale saved by the zoom-in.
     */
    fun closeExpandedImage(): Boolean {
        if (isImageExpanded) {
            isImageExpanded = false
            closeExpandedImage(
                startBounds!!,
                startScale!!,
                requireView().findViewById(R.id.userExpandableImageIv)
            )
            return false
        }
        return true
    }

    /**
     * When the optional item is a Channel or a User, a matching click event is logged first. The
     * fragment is then handed to a ContainerFragment parent, or else to SearchActivity; with
     * neither host it is not shown.
     */
    fun addFragment(fragment: Fragment, tag: String, any: Any? = null) {
        if (any != null) {
            if (any is Channel) {
                EventsManager.setEventName("profile_subscriptions_channel_clicked")
                    .addProperty("viewing_profile_id", mUserMeta?.id)
                    .addProperty("viewing_profile_name", mUserMeta?.name)
                    .addProperty("channel_id", any.id)
                    .addProperty("channel_title", any.title)
                    .addProperty("channel_slug", any.slug)
                    .send()
            }
            if (any is User) {
                EventsManager.setEventName("profile_following_profile_clicked")
                    .addProperty("viewing_profile_id", mUserMeta?.id)
                    .addProperty("viewing_profile_name", mUserMeta?.name)
                    .addProperty("following_profile_id", any.id)
                    .addProperty("following_profile_name", any.name)
                    .send()
            }
        }

        when {
            (parentFragment is ContainerFragment) -> {
                (parentFragment as ContainerFragment).addFragment(fragment, tag)
            }
            (activity is SearchActivity) -> {
                (activity as SearchActivity).addFragment(fragment, tag)
            }
        }
    }

    /**
     * Example: a 100x100 thumbnail at parent-local (20,40) inside a 1080x1920 parent. The final
     * ratio 0.5625 is below the start ratio 1, so the vertical branch runs: startScale = 100/1080
     * ≈ 0.0926 and startHeight ≈ 177.8. deltaHeight ≈ 38.9 is truncated to 38, giving top 2 and
     * bottom 178.
     */
    private fun zoomImageFromThumb(thumbView: View) {
        // Cancels an unfinished zoom so that two animator sets never drive the same frame.
        mCurrentAnimator?.cancel()
        val startBoundsInt = Rect()
        val finalBoundsInt = Rect()
        val globalOffset = Point()

        thumbView.getGlobalVisibleRect(startBoundsInt)

        requireView().findViewById<CoordinatorLayout>(R.id.parent).getGlobalVisibleRect(
            finalBoundsInt,
            globalOffset
        )
        // Shifts both rectangles by the parent's global offset, so the animated X and Y are in the
        // parent's own coordinates.
        startBoundsInt.offset(-globalOffset.x, -globalOffset.y)
        finalBoundsInt.offset(-globalOffset.x, -globalOffset.y)
        startBounds = RectF(startBoundsInt)
        finalBounds = RectF(finalBoundsInt)

        // Compares aspect ratios, so the start rectangle is stretched along the axis where the
        // parent is relatively longer and the scaled frame matches the thumbnail without
        // distortion.
        if (finalBounds!!.width() / finalBounds!!.height()
            > startBounds!!.width() / startBounds!!.height()
        ) {
            // Extend start bounds horizontally
            startScale = startBounds!!.height() / finalBounds!!.height()
            val startWidth: Float = startScale!! * finalBounds!!.width()
            val deltaWidth: Float = (startWidth - startBounds!!.width()) / 2
            startBounds!!.left -= deltaWidth.toInt()
            startBounds!!.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBounds!!.width() / finalBounds!!.width()
            val startHeight: Float = startScale!! * finalBounds!!.height()
            val deltaHeight: Float = (startHeight - startBounds!!.height()) / 2
            startBounds!!.top -= deltaHeight.toInt()
            startBounds!!.bottom += deltaHeight.toInt()
        }

        // Hides the thumbnail while the frame grows out of its position; both close paths restore
        // alpha 1.
        thumbView.alpha = 0f
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)?.visibility = View.VISIBLE
        // Loads the large image 400 ms later, after the 250 ms zoom has finished. It prefers
        // originalAvatar and falls back to the 256 avatar, and returns if the view has been
        // destroyed by then.
        Handler().postDelayed({
            if (view == null) return@postDelayed
            when {
                (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.originalAvatar)) -> {
                    ImageManager.loadImage(
                        requireView().findViewById<AppCompatImageView>(R.id.expanded_image),
                        mUserMeta?.originalAvatar
                    )
                }
                (mUserMeta != null && !CommonUtil.textIsEmpty(mUserMeta?.avatar?.size_256)) -> {
                    ImageManager.loadImage(
                        requireView().findViewById<AppCompatImageView>(R.id.expanded_image),
                        mUserMeta?.avatar?.size_256
                    )
                }
            }
        }, 400)
        // A top-left pivot makes the scale grow from the corner, which matches animating X and Y
        // to the rectangles' left and top.
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)?.pivotX = 0f
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)?.pivotY = 0f

        // The play/with set runs X, Y and both scales together, from the start rectangle and
        // startScale to the parent rectangle and scale 1.
        val set = AnimatorSet()
        set.play(
            ObjectAnimator.ofFloat(
                requireView().findViewById<FrameLayout>(R.id.rlExpandedImage),
                View.X, startBounds!!.left, finalBounds!!.left
            )
        ).apply {
            with(
                ObjectAnimator.ofFloat(
                    requireView().findViewById(R.id.rlExpandedImage), View.Y,
                    startBounds!!.top, finalBounds!!.top
                )
            )
            with(
                ObjectAnimator.ofFloat(
                    requireView().findViewById(R.id.rlExpandedImage), View.SCALE_X,
                    startScale!!, 1f
                )
            )
            with(
                ObjectAnimator.ofFloat(
                    requireView().findViewById(R.id.rlExpandedImage), View.SCALE_Y,
                    startScale!!, 1f
                )
            )
        }
        set.duration = mShortAnimationDuration.toLong()
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            // The dim background is added only after a finished zoom-in; a cancelled one leaves
            // the frame transparent.
            override fun onAnimationEnd(animation: Animator) {
                mCurrentAnimator = null
                requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).setBackgroundColor(
                    CommonUtil.getColorFromAttr(R.attr.black_alpha30)
                )
            }

            override fun onAnimationCancel(animation: Animator) {
                mCurrentAnimator = null
                requireView().findViewById<FrameLayout>(R.id.rlExpandedImage).setBackgroundColor(
                    ContextCompat.getColor(context!!, android.R.color.transparent)
                )
            }
        })
        set.start()
        mCurrentAnimator = set
        // Tapping the expanded frame closes it using the thumbnail that was tapped to open it.
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)?.setOnClickListener {
            closeExpandedImage(startBounds!!, startScale!!, thumbView)
        }
        isImageExpanded = true
    }

    /**
     * Reverses the zoom from wherever the frame currently is. The background is cleared at once,
     * and on end or cancel the thumbnail is shown again and the frame hidden. isImageExpanded is
     * cleared as soon as the animation starts.
     */
    private fun closeExpandedImage(
        startBounds: RectF,
        startScale: Float,
        thumbView: View?
    ) {
        requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)
            ?.setBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    android.R.color.transparent
                )
            )
        // Cancelling an unfinished zoom-in triggers its cancel listener, which also clears the
        // background and the animator field before the new set starts.
        if (mCurrentAnimator != null) {
            mCurrentAnimator?.cancel()
        }
        val set = AnimatorSet()
        set.play(
            ObjectAnimator.ofFloat(
                requireView().findViewById<FrameLayout>(R.id.rlExpandedImage),
                View.X, startBounds.left
            )
        ).apply {
            with(
                ObjectAnimator.ofFloat(
                    requireView().findViewById(R.id.rlExpandedImage),
                    View.Y, startBounds.top
                )
            )
            with(
                ObjectAnimator.ofFloat(
                    requireView().findViewById(R.id.rlExpandedImage),
                    View.SCALE_X, startScale
                )
            )
            with(
                ObjectAnimator.ofFloat(
                    requireView().findViewById(R.id.rlExpandedImage),
                    View.SCALE_Y, startScale
                )
            )
        }
        set.duration = mShortAnimationDuration.toLong()
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                thumbView?.alpha = 1f
                requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)?.visibility =
                    View.GONE
                mCurrentAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
                thumbView?.alpha = 1f
                requireView().findViewById<FrameLayout>(R.id.rlExpandedImage)?.visibility =
                    View.GONE
                mCurrentAnimator = null
            }
        })
        set.start()
        mCurrentAnimator = set
        isImageExpanded = false
    }

    /**
     * userId is taken from the "user_id" argument or from the getMe response; a profile event sent
     * before either sets it throws here.
     */
    private fun sendEvents(eventName: String) {
        EventsManager.setEventName(eventName).addProperty("profile_id", userId!!)
            .send()
    }

    private fun sendZeroCaseLoginEvent() {
        EventsManager.setEventName("profile_zero_case_login_clicked").send()
    }

    /**
     * Public, so it can be called again when connectivity returns. It fetches only while no
     * profile is loaded, which prevents refetching over loaded data. "profile_viewed" is logged
     * only for another user's profile, and going offline does nothing.
     */
    fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            if (arguments != null && arguments!!.containsKey("user_id")) {
                userId = arguments!!.getInt("user_id")
                if (mUserMeta == null) {
                    viewModel?.getUser(userId!!)
                    sendEvents("profile_viewed")
                }
            } else {
                if (mUserMeta == null) {
                    viewModel?.getMe()
                }
            }
        }
    }

    /**
     * Subscribing on the own profile refetches it so that the subscribed-channel count and tabs
     * are rebuilt; on another user's profile nothing is refetched.
     */
    override fun onSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {
        super.onSubscribed(slug, unfollowFollowChannelResponse)
        if (isSelf) {
            viewModel?.getMe()
        }
    }

    override fun onUnSubscribed(slug: String, unfollowFollowChannelResponse: UnfollowFollowChannelResponse) {
        super.onUnSubscribed(slug, unfollowFollowChannelResponse)
        if (isSelf) {
            viewModel?.getMe()
        }
    }

    /**
     * Shows the error widget with the load-failure text and a try-again button, whose retry
     * listener was bound in onViewCreated.
     */
    private fun showApiFailureErrorState(message: String) {
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState)?.visibility = View.VISIBLE
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState)?.setData(
            "",
            getString(R.string.not_able_to_load_data),
            getString(R.string.try_again)
        )
    }
}
