/*
 * Draws three bars whose heights follow sine waves driven by one repeating animator. animateBars
 * starts a ValueAnimator that sweeps a phase from 0 to 2π and redraws on each step, and onDraw
 * turns that phase into a height for each bar. stopBars, which also runs on detaching from the
 * window, cancels the animator, drops it and resets the phase, so the next draw shows every bar at
 * rest. isAnimating, read in onDraw, chooses between the wave and the resting height.
 * isInBatterySaveMode only reports the power state, and animateBars does not check it.
 */
package com.melvelio.aravali.views.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.PowerManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * The "now playing" bars: [BAR_COUNT] vertical bars that rise and fall while animateBars runs and
 * rest at a low height after stopBars. Callers skip the animation in battery saver mode.
 */
class EqualizerView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var animator: ValueAnimator? = null
    /**
     * Angle in radians taken from the running animator; it is 0 while stopped.
     */
    private var phase = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val value = TypedValue()
        // Uses the theme's colorAccent only when it resolves to a colour integer; otherwise a
        // fixed colour is used.
        paint.color = if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT)
            value.data else Color.rgb(255, 111, 0)
    }

    val isInBatterySaveMode: Boolean
        get() = (context.getSystemService(Context.POWER_SERVICE) as PowerManager?)?.isPowerSaveMode == true

    val isAnimating: Boolean
        get() = animator?.isRunning == true

    fun animateBars() {
        // A second call while running keeps the current animator instead of stacking another on
        // top of it.
        if (isAnimating) return
        animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
            duration = 900
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopBars() {
        animator?.cancel()
        animator = null
        phase = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        stopBars()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a 16 dp square, e.g. 32 px at density 2, unless the parent's spec sets another
        // size.
        val size = (DEFAULT_SIZE_DP * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        if (contentWidth <= 0 || contentHeight <= 0) return
        // Bars and gaps share the width: n bars, n - 1 gaps of half a bar each.
        val barWidth = contentWidth / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f)
        for (i in 0 until BAR_COUNT) {
            // Each bar runs a phase-shifted wave between 20 % and 100 % of the height; at rest all
            // stand at 20 %.
            val level = if (isAnimating) 0.6f + 0.4f * Math.sin((phase + i * 2.1f).toDouble()).toFloat() else 0.2f
            // Each bar plus its gap takes 1.5 bar widths. With 16 px of content, barWidth = 16 /
            // (3 + 1) = 4, so the bars start at 0, 6 and 12 px and the last one ends at 16.
            val left = paddingLeft + i * barWidth * 1.5f
            val bottom = (paddingTop + contentHeight).toFloat()
            canvas.drawRect(left, bottom - contentHeight * level, left + barWidth, bottom, paint)
        }
    }

    companion object {
        private const val BAR_COUNT = 3
        private const val DEFAULT_SIZE_DP = 16f
    }
}
