/*
 * A subscribe toggle for a Channel. It shows the followed state, the follower count, a tick icon
 * and a progress spinner. setChannel binds a channel and sets a click handler that checks
 * connectivity before calling doSubscribeUnsubscribe. That method logs an analytics event chosen
 * by source, then either asks for confirmation before unfollowing or follows at once. Network
 * replies arrive on the main thread. On success the channel is updated, a SUBSCRIBE_UNSUBSCRIBE
 * event is published on RxBus and the button is re-bound through setChannel. On failure or when
 * the sheet is dismissed, the button is only re-bound, so it returns to its earlier look.
 */
package com.melvelio.aravali.views.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.network.IAPIService
import com.melvelio.aravali.utils.AnimationUtil
import com.melvelio.aravali.utils.CommonUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class UIComponentSubscribeV1 : FrameLayout {
    /**
     * Initial follower count read from the layout attribute and drawn by setViews. Once a channel
     * is bound, the channel's followersCount is drawn instead and this field is not updated.
     */
    private var mCount: Int = 0
    private var channel: Channel? = null
    var source: String = ""
    private var sourceChannel: Channel? = null
    private var mEnabled: Boolean = false
    private var mIv: ImageView? = null
    var mRootLyt: LinearLayout? = null
    private var mTitleTv: TextView? = null
    private var mCountTv: TextView? = null
    private var mCountLyt: FrameLayout? = null
    /**
     * Starts false and can only be switched on. It is sent to followChannel as the showRecommended
     * flag.
     */
    private var isChannelFragment = false
    /**
     * True while a follow or unfollow is in progress. doSubscribeUnsubscribe checks it so that a
     * second tap cannot start an overlapping request.
     */
    private var mProgress: Boolean = false
    private var mProgressView: ProgressBar? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * Read from the application singleton once, when the view is constructed.
     */
    private val iAPIService: IAPIService = KukuFMApplication.instance.aPIService
    /**
     * Set by every constructor. The network callbacks check it before touching the view.
     */
    private var mContext: Context? = null

    /**
     * This constructor skips attribute reading and setViews, so no initial count or press
     * animation is applied until setChannel runs.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        // The order matters: views must exist and mCount must be read from attributes before
        // setViews draws the count.
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        initView()
        initAttributes(attrs)
        setViews()
    }

    private fun setViews() {
        setCount(mCount)
        setClickAnimation()
    }

    private fun setClickAnimation() {
        // A View keeps only one click listener, so setChannel's listener replaces this animation
        // once a channel is bound.
        mRootLyt?.setOnClickListener {
            AnimationUtil.setButtonAnimation(
                it,
                0.97f,
                1.0f,
                200L
            )
        }
    }

    fun setIsChannelFragment() {
        isChannelFragment = true
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // The indexes are read from the UIComponentSocialButton styleable. An absent attribute
        // keeps the field's default.
        val a =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.UIComponentSocialButton
            )
        // attribute indexes: 0 = enabled, 1 = count, 2 = progress
        if (a.hasValue(0)) {
            mEnabled =
                a.getBoolean(0, false)
        }
        if (a.hasValue(1)) {
            mCount = a.getInt(1, 0)
        }
        if (a.hasValue(2)) {
            mProgress =
                a.getBoolean(2, false)
        }
        // The TypedArray must be recycled after the reads; none of its values are used after this
        // point.
        a.recycle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Inflates without a parent and then adds the result as the only child. If inflation returns
     * null, every view field stays null.
     */
    private fun initView() {
        // init view
        val view: View =
            View.inflate(context, R.layout.ui_component_subscribe, null) ?: return

        // views
        mTitleTv = view.findViewById(com.kukufm.audiobook.R.id.titleTv)
        mIv = view.findViewById(R.id.tickIv)
        mCountLyt = view.findViewById(R.id.numCountLyt)
        mCountTv = view.findViewById(R.id.count)
        mRootLyt = view.findViewById(R.id.lrLyt)
        mProgressView = view.findViewById(com.kukufm.audiobook.R.id.progress)

        // Kept so that showUnSubscribeBSD can hand an inflater to the bottom sheet.
        layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // add view
        addView(view)
    }

    /**
     * A count of zero hides the whole count container rather than showing "0". Any other value is
     * formatted by CommonUtil.coolFormat and shown.
     */
    private fun setCount(count: Int) {
        if (count != 0) {
            mCountTv?.text = getCountString(count)
            mCountLyt?.visibility = VISIBLE
        } else {
            mCountLyt?.visibility = GONE
        }
    }

    private fun getCountString(count: Int): String {
        return CommonUtil.coolFormat(count, 0)
    }

    /**
     * source is stored even when the method returns early. If isFollowed or followersCount is
     * null, the previously bound channel and its visuals stay as they were.
     */
    fun setChannel(channel: Channel, source: String) {
        this.source = source
        if (channel.isFollowed == null || channel.followersCount == null) {
            return
        }
        this.channel = channel
        mTitleTv?.visibility = VISIBLE
        // This single flag drives the label text, the background drawable and the tick visibility
        // together.
        val isSelected = channel.isFollowed!!
        mTitleTv?.text = context.getString(
            if (isSelected)
                R.string.subscribed
            else
                R.string.subscribe
        )
        mRootLyt!!.background = ContextCompat.getDrawable(
            context,
            if (isSelected)
                R.drawable.subscribed_left
            else
                R.drawable.subscribe_left
        )
        mIv?.visibility = if (isSelected) VISIBLE else GONE
        // Replaces any earlier click listener, so each re-bind keeps exactly one handler.
        mRootLyt!!.setOnClickListener {
            if (mContext != null) {
                // check if connected
                if (ConnectivityReceiver.isConnected(mContext!!)) {
                    doSubscribeUnsubscribe()
                } else {
                    Toast.makeText(
                        mContext!!,
                        mContext!!.getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
        setCount(channel.followersCount!!)
    }

    /**
     * Same as the two-argument version, except it also stores sourceChannel, which only the
     * recommended-channels subscribe event reads. Later re-binds use the two-argument form, so
     * sourceChannel keeps this value.
     */
    fun setChannel(channel: Channel, sourceChannel: Channel?, source: String) {
        this.source = source
        this.sourceChannel = sourceChannel
        if (channel.isFollowed == null || channel.followersCount == null) {
            return
        }
        this.channel = channel
        mTitleTv?.visibility = VISIBLE
        val isSelected = channel.isFollowed!!
        mTitleTv?.text = context.getString(
            if (isSelected)
                R.string.subscribed
            else
                R.string.subscribe
        )
        mRootLyt!!.background = ContextCompat.getDrawable(
            context,
            if (isSelected)
                R.drawable.subscribed_left
            else
                R.drawable.subscribe_left
        )
        mIv?.visibility = if (isSelected) VISIBLE else GONE
        mRootLyt!!.setOnClickListener {
            if (mContext != null) {
                // check if connected
                if (ConnectivityReceiver.isConnected(mContext!!)) {
                    doSubscribeUnsubscribe()
                } else {
                    Toast.makeText(
                        mContext!!,
                        mContext!!.getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
        setCount(channel.followersCount!!)
    }

    fun doSubscribeUnsubscribe() {
        // A request is already in flight, so the tap is ignored.
        if (mProgress) {
            return
        }
        if (ConnectivityReceiver.isConnected(context)) {
            // Progress is shown before branching, which hides the tick and the label until a
            // result or a dismissal re-binds the button.
            setProgress(true)
            // Requires a bound channel with a non-null isFollowed. The current state decides the
            // direction: followed leads to unfollow.
            if (channel?.isFollowed!!) {
                // Any source other than the listed ones sends no analytics event, but the action
                // still goes ahead.
                when (source) {
                    "channel_screen" -> {
                        channel?.getEventBundle("channel_unsubscribe_clicked")
                            ?.addProperty("subscriber_count", channel?.followersCount)
                            ?.send()
                    }
                    "player" -> {
                        EventsManager.sendSubscribeEvent(
                            "player_channel_unsubscribe_clicked",
                            channel?.followersCount!!
                        )
                    }
                }
                // Unfollowing does not call the API here; it first opens the confirmation sheet.
                unSubscribe(channel?.slug!!)
            } else {
                when (source) {
                    "channel_screen" -> {
                        channel?.getEventBundle("channel_subscribe_clicked")
                            ?.addProperty("subscriber_count", channel?.followersCount)
                            ?.send()
                    }
                    "player" -> {
                        EventsManager.sendSubscribeEvent(
                            "player_channel_subscribe_clicked",
                            channel?.followersCount!!
                        )
                    }
                    "channel_recommended_channels" -> {
                        // Logged only on the subscribe path. It pairs the channel the user came
                        // from with the recommended channel.
                        EventsManager.setEventName("channel_subscribe_reco_subscribe_clicked")
                            .addProperty("channel_id", sourceChannel?.id)
                            .addProperty("channel_slug", sourceChannel?.slug)
                            .addProperty("channel_title", sourceChannel?.title)
                            .addProperty("reco_channel_id", channel?.id)
                            .addProperty("reco_channel_slug", channel?.slug)
                            .addProperty("reco_channel_title", channel?.title)
                            .send()
                    }
                }
                // The source field is passed explicitly, as the value stored by the last
                // setChannel call.
                subscribe(channel?.slug!!, isChannelFragment, this@UIComponentSubscribeV1.source)
            }
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                .show()
        }
    }

    fun unSubscribe(slug: String) {
        // Only opens the confirmation. The API call happens in UnsubscriberConfirm once the user
        // confirms.
        showUnSubscribeBSD(slug)
    }

    fun UnsubscriberConfirm(slug: String) {
        // The request runs on the IO scheduler and the callbacks run on the main thread, so the
        // handlers below can update views directly.
        iAPIService.unfollowChannel(slug)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UnfollowFollowChannelResponse>>() {
                override fun onSuccess(unfollowResponse: Response<UnfollowFollowChannelResponse>) {
                    if (mContext != null) {
                        // A reply without a body is treated the same as a network failure.
                        if (unfollowResponse.body() != null) {
                            onUnSubscribed(unfollowResponse.body()!!)
                        } else {
                            onUnSubscribeFailure()
                        }
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    if (mContext != null) {
                        onUnSubscribeFailure()
                    }
                }
            })
    }



    /**
     * Needs mContext and layoutInflater, which every constructor sets through initView. Both
     * confirming and cancelling dismiss the sheet; confirming clears the dismiss listener first,
     * so the button stays in progress until the request finishes.
     */
    fun showUnSubscribeBSD(slug: String) {
        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            mContext!!.getString(R.string.do_you_want_to_remove),
            "",
            true,
            layoutInflater!!,
            mContext!!,
            true,
            true,
            mContext!!.getString(R.string.yes),
            mContext!!.getString(R.string.no),
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    // Logged before the sheet closes, with selected_option set to ok.
                    EventsManager.setEventName("channel_unsubscribe_confirmation_clicked")
                        .addProperty("selected_option", "ok")
                        .send()
                    view.setOnDismissListener(null)
                    view.dismiss()
                    UnsubscriberConfirm(slug)
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("channel_unsubscribe_confirmation_clicked")
                        .addProperty("selected_option", "cancel")
                        .send()
                    view.dismiss()
                    // Re-binding from the current channel state clears progress, because nothing
                    // changed on the server.
                    dismissSubscribe()
                }
            }).let {
            it.show()
            // The listener is attached after show. Any dismissal that reaches it other than
            // confirming also clears progress.
            it.setOnDismissListener {
                dismissSubscribe()
            }
        }
    }

    /**
     * function sets progress in view and internal variable
     * @param progressVisibility - true -> show progress
     */
    private fun setProgress(progressVisibility: Boolean) {
        // Clearing progress does not restore the tick icon. Callers follow with setChannel, which
        // sets the tick from isFollowed.
        mProgress = progressVisibility
        if (mProgress) {
            mProgressView?.visibility = VISIBLE
            mIv?.visibility = GONE
            mTitleTv?.visibility = GONE
        } else {
            mProgressView?.visibility = GONE
            mTitleTv?.visibility = VISIBLE
        }
    }

    fun onSubscribed(response: UnfollowFollowChannelResponse) {
        setProgress(false)
        if (channel != null) {
            channel!!.isFollowed = true
            // The event is published while followersCount still holds the old value; the new count
            // from the response is written just after.
            RxBus.publish(
                RxEvent.Action(
                    RxEventType.SUBSCRIBE_UNSUBSCRIBE,
                    ArrayList<Any>(),
                    channel!!
                )
            )
            channel!!.followersCount = response.nFollowers
            channel!!.isFollowed = true
            // Re-binding redraws the label, background, tick and follower count from the updated
            // channel.
            setChannel(channel!!, source)
        }

    }

    @SuppressLint("CheckResult")
    fun subscribe(slug: String, showRecommended: Boolean, source: String) {
        // Uses the same thread handling as UnsubscriberConfirm. A missing body or a failure goes
        // to onSubscribeFailure.
        iAPIService.followChannel(slug, showRecommended, source)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UnfollowFollowChannelResponse>>() {
                override fun onSuccess(subscribeResponse: Response<UnfollowFollowChannelResponse>) {
                    if (mContext != null) {
                        if (subscribeResponse.body() != null) {
                            onSubscribed(subscribeResponse.body()!!)
                        } else {
                            onSubscribeFailure()
                        }
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    if (mContext != null) {
                        onSubscribeFailure()
                    }
                }
            })
    }

    /**
     * The channel was not changed, so re-binding simply restores the state shown before the tap.
     */
    fun onSubscribeFailure() {
        setProgress(false)
        if (channel != null) {
            setChannel(channel!!, source)
        }
    }

    /**
     * Mirrors onSubscribed with isFollowed set to false. The follower count comes from the
     * response's nFollowers.
     */
    fun onUnSubscribed(unfollowFollowResponse: UnfollowFollowChannelResponse) {
        setProgress(false)
        if (channel != null) {
            channel!!.isFollowed = false
            RxBus.publish(
                RxEvent.Action(
                    RxEventType.SUBSCRIBE_UNSUBSCRIBE,
                    ArrayList<Any>(),
                    channel!!
                )
            )
            channel!!.followersCount = unfollowFollowResponse.nFollowers
            channel!!.isFollowed = false
            setChannel(channel!!, source)
        }

    }

    /**
     * Leaves the channel followed and re-binds, undoing the progress state.
     */
    fun onUnSubscribeFailure() {
        setProgress(false)
        if (channel != null) {
            setChannel(channel!!, source)
        }
    }

    /**
     * Does nothing when no channel is bound. Otherwise it clears progress and redraws from the
     * stored channel.
     */
    fun dismissSubscribe() {
        channel?.let {
            setProgress(false)
            setChannel(it, source)
        }
    }

}
