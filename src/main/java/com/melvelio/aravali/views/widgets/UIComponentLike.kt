/*
 * A like button that inflates its own layout, keeps references to its child views, and shows a
 * liked or unliked look with an optional count and a progress spinner. The two XML constructors
 * inflate first, then read the initial liked, count and progress values from styled attributes,
 * then push them to the children and attach a press animation. That order matters because setViews
 * reads the fields that initAttributes fills. Callers change the state later through setCount and
 * setLike.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.AnimationUtil

class UIComponentLike : FrameLayout {

    private var mTitleTv: TextView? = null
    private var mCountLyt: FrameLayout? = null
    private var mCountTv: TextView? = null
    private var mRootLyt: LinearLayout? = null
    private var mAlphaText: TextView? = null
    private var mProgressView: ProgressBar? = null
    /**
     * These three fields hold only the XML-supplied initial state; setCount and setLike never
     * write them back.
     */
    private var mCount: Int = 0
    private var mEnabled: Boolean = false
    private var mProgress: Boolean = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    /**
     * Built from code, the view is only inflated: no click animation is attached and no state is
     * shown until setCount or setLike is called.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    private fun setViews() {
        setCount(mCount)
        setLike(mEnabled, mProgress)
        setClickAnimation()
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val attributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.UIComponentSocialButton)

        // Attributes are read by position: 0 is the liked flag, 1 the count, 2 the progress flag;
        // absent ones keep the field defaults.
        if (attributes.hasValue(0)) {
            mEnabled = attributes.getBoolean(0, false)
        }

        if (attributes.hasValue(1)) {
            mCount = attributes.getInt(1, 0)
        }

        if (attributes.hasValue(2)) {
            mProgress = attributes.getBoolean(2, false)
        }

        attributes.recycle()
    }

    private fun initView() {
        // Inflated with no parent and then added, so the layout's root becomes this FrameLayout's
        // child.
        val view = inflate(context, R.layout.ui_component_like, null)
        mTitleTv = view?.findViewById(com.kukufm.audiobook.R.id.titleTv)
        mCountLyt = view?.findViewById(R.id.numCountLyt)
        mCountTv = view?.findViewById(R.id.count)
        mRootLyt = view?.findViewById(R.id.lrLyt)
        mAlphaText = view?.findViewById(R.id.alphaText)
        mProgressView = view?.findViewById(com.kukufm.audiobook.R.id.progress)
        addView(view)
    }

    private fun setClickAnimation() {
        mRootLyt?.setOnClickListener {
            // Passes 0.97, 1.0 and 200 ms to AnimationUtil as press feedback; the listener does
            // nothing else.
            AnimationUtil.setButtonAnimation(it, 0.97f, 1.0f, 200L)
        }
    }

    fun setCount(count: Int) {
        // Zero hides the whole count block instead of showing a zero label; 3 shows the plural
        // text for 3.
        if (count != 0) {
            mCountTv?.text = getCountString(count)
            mCountLyt?.visibility = View.VISIBLE
        } else {
            mCountLyt?.visibility = View.GONE
        }
    }

    private fun getCountString(count: Int): String {
        // count is passed twice: once to choose the plural form, once as the format argument.
        val str = resources.getQuantityString(R.plurals.no_of_likes, count, count)
        return str
    }

    fun setLike(isLiked: Boolean, progressVisibility: Boolean) {
        mTitleTv?.text = if (isLiked) context.getString(R.string.liked) else context.getString(R.string.like)
        // mRootLyt and mAlphaText use !!, so this throws if inflation did not find them.
        mRootLyt!!.background =
            if (isLiked) ContextCompat.getDrawable(context, R.drawable.liked_left) else ContextCompat.getDrawable(
                context,
                R.drawable.like_left
            )
        if (isLiked) mTitleTv?.setTextColor(Color.parseColor("#FF4D43")) else mTitleTv?.setTextColor(Color.WHITE)
        if (isLiked) {
            mAlphaText!!.alpha = 1f
            mAlphaText!!.background = ContextCompat.getDrawable(context, R.drawable.like_right)
        } else {
            mAlphaText!!.alpha = 0.2f
            mAlphaText!!.background = ContextCompat.getDrawable(context, R.drawable.subscribe_right)
        }
        // The spinner and the title are exclusive: showing progress hides the label.
        mProgressView?.visibility = if (progressVisibility) VISIBLE else GONE
        mTitleTv?.visibility = if (progressVisibility) GONE else VISIBLE
    }
}
