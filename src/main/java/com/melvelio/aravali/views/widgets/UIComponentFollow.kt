/*
 * Shows a follow or unfollow button for one user, with that user's follower count, and sends
 * follow requests through FollowManager. The host calls setFollow with a User, which picks the
 * label, the backgrounds and the click handler. A click checks login and profile name, then
 * doFollowUnFollow shows the spinner and asks FollowManager to follow or unfollow. FollowManager
 * answers through the ICallBack methods: onFollowed and onUnFollow update the held user's flag and
 * count, log an event and redraw via setFollow. mProgress blocks new requests until a callback
 * clears it.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FollowManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.AnimationUtil
import com.melvelio.aravali.views.fragments.ProfileFragment

class UIComponentFollow : FrameLayout, FollowManager.ICallBack {

    private var mTitleTv: TextView? = null
    private var mAlphaText: TextView? = null
    private var mCountLyt: FrameLayout? = null
    private var mCountTv: TextView? = null
    private var mProgressView: ProgressBar? = null
    /**
     * True while a request is pending, which makes doFollowUnFollow do nothing. Every callback
     * clears it through setProgress(false), and initAttributes can start it as true.
     */
    private var mProgress = false
    /**
     * Set only when a logged-out click starts login through the ProfileFragment with
     * RxEventType.FOLLOW. setFollow resets it to false.
     */
    var followClickedWithOutLogin = false

    /**
     * The user being shown. Callbacks compare their user's id with this one and ignore any other.
     */
    private var user: User? = null
    /**
     * Sent as the source property of the user_followed and user_unfollowed events.
     */
    private var source: String = ""
    /**
     * Host screen used by the click handler to open profile editing or start login. When it is
     * null, those branches do nothing.
     */
    var fragment: ProfileFragment? = null
    private var isCreator: Boolean = false

    /**
     * A view created in code gets no attributes, so mProgress stays false.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        initAttributes(attrs)
    }

    /**
     * Pairs with the addListener in initView, so FollowManager stops calling back into a detached
     * view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FollowManager.removeListener(this)
    }

    var mRootLyt: LinearLayout? = null

    /**
     * Sets the starting mProgress from index 2 of the UIComponentSocialButton styleable, but only
     * when that attribute is present. The TypedArray is then recycled.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.UIComponentSocialButton
        )
        if (ta.hasValue(2)) {
            mProgress = ta.getBoolean(2, false)
        }
        ta.recycle()
    }

    private fun initView() {
        // Inflated without a parent and then added, so the layout's root becomes this
        // FrameLayout's child.
        val view = View.inflate(context, R.layout.ui_component_follow, null)
        mTitleTv = view?.findViewById(com.kukufm.audiobook.R.id.titleTv)
        mCountLyt = view?.findViewById(R.id.numCountLyt)
        mCountTv = view?.findViewById(R.id.count)
        mRootLyt = view?.findViewById(R.id.lrLyt)
        mAlphaText = view?.findViewById(R.id.alphaText)
        mProgressView = view?.findViewById(com.kukufm.audiobook.R.id.progress)
        addView(view)
        FollowManager.addListener(this)
    }

    /**
     * Zero hides the count badge instead of showing 0. For example, 5 shows "5" and makes the
     * badge visible.
     */
    fun setCount(count: Int) {
        if (count != 0) {
            mCountTv?.text = getCountString(count)
            mCountLyt?.visibility = View.VISIBLE
        } else {
            mCountLyt?.visibility = View.GONE
        }
    }

    private fun getCountString(count: Int): String {
        return count.toString()
    }

    /**
     * Redraws the view for the given user and reattaches the click handler. A null user changes
     * nothing except clearing followClickedWithOutLogin. The progress argument only switches
     * spinner and title visibility and leaves mProgress untouched.
     */
    fun setFollow(user: User?, progress: Boolean) {
        followClickedWithOutLogin = false
        this.user = user
        if (user != null) {
            // On the viewer's own profile the title becomes the follower-count plural (null counts
            // as 0) and the badge is hidden. It then returns early, so no click listener is set
            // here.
            if (user.isSelf != null && user.isSelf == true) {
                mCountLyt?.visibility = View.GONE
                mTitleTv?.text = resources.getQuantityString(
                    R.plurals.no_of_followers,
                    user.nFollowers ?: 0,
                    user.nFollowers ?: 0
                )
                mRootLyt!!.background =
                    ContextCompat.getDrawable(context, R.drawable.liked_left)
                return
            }

            mTitleTv?.text =
                context.getString(if (user.isFollowed == true) R.string.following else R.string.follow)
            mRootLyt!!.background =
                if (user.isFollowed == true) ContextCompat.getDrawable(
                    context,
                    R.drawable.subscribed_left
                ) else ContextCompat.getDrawable(context, R.drawable.like_left)

            // The followed state shows the label fully opaque; the not-followed state dims it to
            // 0.2.
            if (user.isFollowed == true) {
                mAlphaText!!.alpha = 1F
                mAlphaText!!.background = ContextCompat.getDrawable(context, R.drawable.like_right)
            } else {
                mAlphaText!!.alpha = 0.2F
                mAlphaText!!.background =
                    ContextCompat.getDrawable(context, R.drawable.subscribe_right)
            }
            mProgressView?.visibility = if (progress) View.VISIBLE else View.GONE
            mTitleTv?.visibility = if (progress) View.GONE else View.VISIBLE
            // A logged-in user whose stored profile has a name gets the press animation and the
            // request. A logged-in user without a name is sent to profile editing. A logged-out
            // click starts login only when a fragment is set.
            mRootLyt?.setOnClickListener {
                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                    val user = SharedPreferenceManager.getUser()
                    if (user != null && user.hasName()) {
                        AnimationUtil.setButtonAnimation(it, 0.97F, 1F, 200L)
                        doFollowUnFollow()
                    } else {
                        fragment?.openEditProfile()
                    }
                } else {
                    if (fragment is ProfileFragment) {
                        followClickedWithOutLogin = true
                        fragment?.login(
                            RxEventType.FOLLOW
                        )
                    }
                }
            }
            setCount(user.nFollowers ?: 0)
        }
    }

    /**
     * Ignored while no user is set or a request is pending. Offline, it shows a toast and never
     * sets progress. Online, it sets progress first, then chooses unfollow or follow from the
     * current isFollowed flag and logs the matching click event.
     */
    fun doFollowUnFollow() {
        if (user != null && !mProgress) {
            if (ConnectivityReceiver.isConnected(context)) {
                setProgress(true)
                if (user?.id != null) {
                    if (user?.isFollowed == true) {
                        FollowManager.unFollow(user!!)
                        EventsManager.setEventName("profile_unfollow_button_clicked")
                            .addProperty("followed_profile_id", user?.id)
                            .addProperty("followed_profile_name", user?.name)
                            .addProperty("is_creator", isCreator)
                            .send()
                    } else {
                        FollowManager.follow(user!!)
                        EventsManager.setEventName("profile_follow_button_clicked")
                            .addProperty("followed_profile_id", user?.id)
                            .addProperty("followed_profile_name", user?.name)
                            .addProperty("is_creator", isCreator)
                            .send()
                    }
                }
            } else {
                Toast.makeText(
                    context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Keeps mProgress and the spinner and title visibility in step, so the spinner and the title
     * are never both visible.
     */
    private fun setProgress(progress: Boolean) {
        mProgress = progress
        if (mProgress) {
            mProgressView?.visibility = View.VISIBLE
            mTitleTv?.visibility = View.GONE
        } else {
            mProgressView?.visibility = View.GONE
            mTitleTv?.visibility = View.VISIBLE
        }
    }

    /**
     * Called for every follow result that FollowManager reports, so progress is cleared even when
     * the id differs. Only a matching id marks the held user as followed, stores
     * response.nFollowing as its follower count, logs the event and redraws.
     */
    override fun onFollowed(user: User, response: UnfollowFollowChannelResponse) {
        setProgress(false)
        if (this.user != null && this.user?.id == user.id) {
            this.user?.isFollowed = true
            this.user?.nFollowers = response.nFollowing
            EventsManager.setEventName("user_followed")
                .addProperty("followed_profile_id", user.id)
                .addProperty("followed_profile_name", user.name)
                .addProperty("source", source)
                .addProperty("is_creator", isCreator)
                .send()
            setFollow(this.user, false)
        }
    }

    /**
     * A failure leaves the held user as it was and only ends the pending state.
     */
    override fun onFollowFailure(user: User, msg: String) {
        setProgress(false)
    }

    /**
     * Mirrors onFollowed. A matching id sets isFollowed to false, takes the count from
     * response.nFollowing and redraws.
     */
    override fun onUnFollow(user: User, response: UnfollowFollowChannelResponse) {
        setProgress(false)
        if (this.user != null && this.user?.id == user.id) {
            this.user!!.isFollowed = false
            this.user!!.nFollowers = response.nFollowing
            EventsManager.setEventName("user_unfollowed")
            .addProperty("followed_profile_id", user.id)
                .addProperty("followed_profile_name", user.name)
                .addProperty("source", source)
                .addProperty("is_creator", isCreator)
                .send()
            setFollow(this.user, false)
        }
    }

    override fun onUnFollowFailure(user: User, msg: String) {
        setProgress(false)
    }

    /**
     * Only ends the pending state, without touching the user or the labels.
     */
    override fun dismissFollow() {
        setProgress(false)
    }
}
