/*
 * Wraps an inflated layout that puts an icon image over a background view inside this frame, and
 * styles both from XML attributes or from later setter calls. The constructors that take
 * attributes inflate first, then read the attributes into fields, then apply them, because
 * applying needs both the found views and the read values. The one-argument constructor only
 * inflates, so its icon and background stay as the layout defines them until the setters are
 * called.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.melvelio.aravali.R

class UIComponentCircleGradient : FrameLayout {
    private var mImageIv: AppCompatImageView? = null
    private var backgroundView: View? = null
    private var inflatedView: View? = null
    /**
     * Holds the icon resource from attribute index 4, or -1 when that index is unset.
     */
    private var iconPath = -1
    private var backgroundRes = R.drawable.orange_circular_gradient
    private var iconHeight = 0
    private var iconWidth = 0
    private var backgroundAlpha = 1f

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    private fun setViews() {
        setImageResource(iconPath)
        setGradientView(backgroundRes, backgroundAlpha)
    }

    /**
     * Reads the UIComponentCircularButton styleable by index: 4 for the icon, 0 for the background
     * drawable, 1 for alpha, and 2 and 3 for icon height and width. Each field keeps its default
     * when its index has no value.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        val styledAttributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.UIComponentCircularButton
        )
        if (styledAttributes.hasValue(4)) iconPath =
            styledAttributes.getResourceId(
                4,
                iconPath
            )
        if (styledAttributes.hasValue(0)) backgroundRes =
            styledAttributes.getResourceId(
                0,
                backgroundRes
            )
        if (styledAttributes.hasValue(1)) backgroundAlpha =
            styledAttributes.getFloat(
                1,
                backgroundAlpha
            )
        // getDimension returns pixels as a float, which is truncated here, so 24.6 becomes 24.
        if (styledAttributes.hasValue(2)) iconHeight =
            styledAttributes.getDimension(
                2,
                iconHeight.toFloat()
            ).toInt()
        if (styledAttributes.hasValue(3)) iconWidth =
            styledAttributes.getDimension(
                3,
                iconWidth.toFloat()
            ).toInt()

        // Recycle only after every read, because the array must not be used afterwards.
        styledAttributes.recycle()
    }

    private fun initView() {
        val view = View.inflate(context, R.layout.ui_component_circular_gradient_icon, null)
        mImageIv = view?.findViewById(R.id.image)
        backgroundView = view?.findViewById(R.id.backgroundView)
        inflatedView = view
        addView(view)
    }

    fun setImageResource(resId: Int) {
        mImageIv?.setImageResource(resId)
        // The size fields are set only from attributes. A positive value replaces that side of the
        // image's layout params, and requestLayout makes the new size take effect.
        if (iconHeight > 0 || iconWidth > 0) {
            val layoutParams = mImageIv?.layoutParams
            if (iconHeight > 0 && layoutParams != null) layoutParams.height = iconHeight
            if (iconWidth > 0 && layoutParams != null) layoutParams.width = iconWidth
            mImageIv?.requestLayout()
        }
    }

    fun setGradientView(resId: Int, alpha: Float) {
        backgroundView?.background = ContextCompat.getDrawable(context, resId)
        backgroundView?.alpha = alpha
    }

    /**
     * Throws when inflatedView is null instead of returning null.
     */
    val view: View get() = inflatedView ?: throw NullPointerException()
}
