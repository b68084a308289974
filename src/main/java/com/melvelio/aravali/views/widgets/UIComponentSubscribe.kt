/*
 * Renders a subscribe/unsubscribe toggle for one Channel with a follower-count badge, and listens
 * to SubscribeManager for the results of requests. setChannel draws the state from the channel's
 * isFollowed and followersCount and routes clicks to doSubscribeUnsubscribe. That method sends an
 * analytics event for known sources, shows progress and asks SubscribeManager to act. Success
 * callbacks for the matching slug update the held channel from the response, publish
 * SUBSCRIBE_UNSUBSCRIBE on RxBus and redraw. mProgress blocks new requests until a callback or
 * dismissSubscribe clears it.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.SubscribeManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.AnimationUtil
import com.melvelio.aravali.utils.CommonUtil

class UIComponentSubscribe : FrameLayout, SubscribeManager.ISubscribeHelperCallBack {

    private var mIv: ImageView? = null
    private var mTitleTv: TextView? = null
    private var mCountLyt: FrameLayout? = null
    private var mCountTv: TextView? = null
    private var mEnabled = false
    /**
     * Initial badge value from attributes. setChannel later redraws the badge from followersCount,
     * not from this field.
     */
    private var mCount = 0
    /**
     * True while a request is in flight. While it is set, doSubscribeUnsubscribe ignores clicks.
     */
    private var mProgress = false
    private var channel: Channel? = null
    private var mProgressView: ProgressBar? = null
    /**
     * Compared with "channel_screen" and "player" to pick the analytics event. Any other value
     * sends no event but is still passed to subscribe.
     */
    var source: String = ""
    /**
     * Passed to SubscribeManager.subscribe. Once setIsChannelFragment sets it, nothing here resets
     * it.
     */
    private var isChannelFragment: Boolean = false

    var mRootLyt: LinearLayout? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    private fun setViews() {
        setCount(mCount)
        setClickAnimation()
    }

    /**
     * A view keeps one click listener, so setChannel later replaces this animation handler with
     * the subscribe action.
     */
    private fun setClickAnimation() {
        mRootLyt?.setOnClickListener { view ->
            AnimationUtil.setButtonAnimation(view, 0.97f, 1f, 200)
        }
    }

    fun setIsChannelFragment() {
        this.isChannelFragment = true
    }

    // Styleable indices: 0 enabled, 1 count, 2 progress
    private fun initAttributes(attrs: AttributeSet?) {
        attrs?.let {
            context.obtainStyledAttributes(
                it,
                com.melvelio.aravali.R.styleable.UIComponentSocialButton
            )
        }?.run {
            if (hasValue(0)) {
                mEnabled = getBoolean(
                    0,
                    false
                )
            }
            if (hasValue(1)) {
                mCount =
                    getInt(1, 0)
            }
            if (hasValue(2)) {
                mProgress = getBoolean(
                    2,
                    false
                )
            }
            recycle()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SubscribeManager.removeListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removes before adding, so the registration made in initView is replaced rather than
        // added a second time.
        SubscribeManager.removeListener(this)
        SubscribeManager.addListener(this)
    }

    private fun initView() {
        val view = inflate(context, R.layout.ui_component_subscribe, null)
        mTitleTv = view?.findViewById(com.melvelio.aravali.R.id.titleTv)
        mIv = view?.findViewById(R.id.tickIv)
        mCountLyt = view?.findViewById(R.id.numCountLyt)
        mCountTv = view?.findViewById(R.id.count)
        mRootLyt = view?.findViewById(R.id.lrLyt)
        mProgressView = view?.findViewById(com.melvelio.aravali.R.id.progress)
        addView(view)
        // Every constructor calls this. Registration is dropped in onDetachedFromWindow and
        // restored in onAttachedToWindow.
        SubscribeManager.addListener(this)
    }

    /**
     * Zero hides the whole badge. Any other value is shown as formatted by CommonUtil.coolFormat.
     */
    private fun setCount(count: Int) {
        if (count != 0) {
            mCountTv?.text = getCountString(count)
            mCountLyt?.visibility = View.VISIBLE
        } else {
            mCountLyt?.visibility = View.GONE
        }
    }

    private fun getCountString(count: Int): String? {
        return CommonUtil.coolFormat(count, 0)
    }

    /**
     * A channel whose isFollowed or followersCount is null is ignored: the previous channel and
     * display stay, though source is still overwritten. When followed, the view shows the
     * "subscribed" text, the subscribed_left background and the tick; otherwise it shows
     * "subscribe", subscribe_left and no tick.
     */
    fun setChannel(channel: Channel, source: String) {
        this.source = source
        if (channel.isFollowed != null && channel.followersCount != null) {
            this.channel = channel
            mTitleTv?.visibility = View.VISIBLE
            mTitleTv?.text = if (channel.isFollowed!!) {
                context.getString(R.string.subscribed)
            } else {
                context.getString(R.string.subscribe)
            }
            mRootLyt!!.background = ContextCompat.getDrawable(
                context!!,
                if (channel.isFollowed!!) {
                    R.drawable.subscribed_left
                } else {
                    R.drawable.subscribe_left
                }
            )
            mIv?.visibility = if (channel.isFollowed!!) View.VISIBLE else View.GONE
            mRootLyt!!.setOnClickListener { doSubscribeUnsubscribe() }
            setCount(channel.followersCount!!)
        }
    }

    /**
     * Direction follows the channel's current isFollowed. A followed channel sends an unsubscribe
     * event and calls unSubscribe; an unfollowed one sends a subscribe event and calls subscribe.
     * When offline it only shows a toast and leaves the state unchanged.
     */
    fun doSubscribeUnsubscribe() {
        if (!mProgress) {
            if (ConnectivityReceiver.isConnected(context)) {
                setProgress(true)
                if (channel?.isFollowed!!) {
                    when (this@UIComponentSubscribe.source) {
                        "channel_screen" -> {
                            val eventBundle = channel?.getEventBundle("channel_unsubscribe_clicked")
                            eventBundle?.addProperty("subscriber_count", channel?.followersCount)
                            eventBundle?.send()
                        }
                        "player" -> {
                            EventsManager.sendSubscribeEvent("player_channel_unsubscribe_clicked", channel?.followersCount!!)
                        }
                    }
                    SubscribeManager.unSubscribe(channel?.slug!!)
                } else {
                    when (this@UIComponentSubscribe.source) {
                        "channel_screen" -> {
                            val eventBundle = channel?.getEventBundle("channel_subscribe_clicked")
                            eventBundle?.addProperty("subscriber_count", channel?.followersCount)
                            eventBundle?.send()
                        }
                        "player" -> {
                            EventsManager.sendSubscribeEvent("player_channel_subscribe_clicked", channel?.followersCount!!)
                        }
                    }
                    SubscribeManager.subscribe(channel?.slug!!, isChannelFragment, source)
                }
            } else {
                Toast.makeText(
                    context, context.getString(
                        R.string.no_internet_connection
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Turning progress off restores the title but not the tick. Tick visibility comes back through
     * the setChannel call that follows in every callback.
     */
    private fun setProgress(progressVisibility: Boolean) {
        mProgress = progressVisibility

        if (mProgress) {
            mProgressView?.visibility = View.VISIBLE
            mIv?.visibility = View.GONE
            mTitleTv?.visibility = View.GONE
        } else {
            mProgressView?.visibility = View.GONE
            mTitleTv?.visibility = View.VISIBLE
        }
    }

    /**
     * Results for other slugs are ignored, so a view showing a different channel keeps its
     * progress state.
     */
    override fun onSubscribed(slug: String, response: UnfollowFollowChannelResponse) {
        // Progress is cleared only when the result is for this view's channel.
        channel?.let { channel ->
            if (channel.slug.equals(slug)) {
                setProgress(false)
                channel.isFollowed = true
                // The published payload is empty when there are no recommendations. Otherwise it
                // carries the recommendations and this channel, which is already marked followed
                // at this point.
                if (response.recommendedChannels.isNullOrEmpty()) {
                    RxBus.publish(
                        RxEvent.Action(
                            RxEventType.SUBSCRIBE_UNSUBSCRIBE,
                            *arrayOf()
                        )
                    )
                } else {
                    RxBus.publish(
                        RxEvent.Action(
                            RxEventType.SUBSCRIBE_UNSUBSCRIBE,
                            *arrayOf(response.recommendedChannels, channel)
                        )
                    )
                }
                // The count comes from the server response, not from incrementing locally, then
                // setChannel redraws text, background, tick and badge.
                channel.followersCount = response.nFollowers
                channel.isFollowed = true
                setChannel(channel, source)
            }
        }
    }

    /**
     * This does not check the slug, so any failure reported to this listener clears progress. It
     * then redraws from the unchanged channel, which still shows the state from before the click.
     */
    override fun onSubscribeFailure(slug: String, msg: String) {
        setProgress(false)
        channel?.let { setChannel(it,source) }
    }

    /**
     * Always publishes an empty list together with the channel, so receivers get the same payload
     * shape as a subscribe that has recommendations.
     */
    override fun onUnSubscribed(
        slug: String,
        unfollowFollowChannelResponse: UnfollowFollowChannelResponse
    ) {
        channel?.let { channel ->
            if (channel.slug.equals(slug)) {
                setProgress(false)
                channel.isFollowed = false
                RxBus.publish(
                    RxEvent.Action(
                        RxEventType.SUBSCRIBE_UNSUBSCRIBE,
                        *arrayOf(ArrayList<Channel>(), channel)
                    )
                )
                // As on subscribe, the count comes from the response's nFollowers and the redraw
                // then hides the tick.
                channel.followersCount = unfollowFollowChannelResponse.nFollowers
                channel.isFollowed = false
                setChannel(channel, source)
            }
        }
    }

    /**
     * Like onSubscribeFailure, this ignores the slug and restores the display from the unchanged
     * channel.
     */
    override fun onUnSubscribeFailure(slug: String, msg: String) {
        setProgress(false)
        channel?.let { setChannel(it, source) }
    }

    /**
     * Clears progress and redraws only when a channel has been accepted by setChannel; otherwise
     * it does nothing.
     */
    override fun dismissSubscribe() {
        channel?.let { channel ->
            setProgress(false)
            setChannel(channel, source)
        }
    }
}
