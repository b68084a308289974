/*
 * Taps reach clap through the click listener set in the constructor. clap raises the count,
 * redraws, plays a short pulse and then passes the result to onClapped. onClapped is the hook that
 * subclasses override to report to their own listener type, so the base listener is only called
 * when the hook is not overridden. setClapCount and reset change the count without reporting
 * anything.
 */
package com.melvelio.aravali.views.widgets.clap

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * A round clap button. Each tap adds one clap up to [MAX_CLAPS] and reports the new count to the
 * listener; taps after the maximum report isMaxReached and leave the count as it is. It draws a
 * circle, filled once the user has clapped, with the count (or "+") in the middle.
 */
open class ClapFAB : View {

    interface OnClapListener {
        fun onFabClapped(clapFab: ClapFAB, count: Int, isMaxReached: Boolean)
    }

    /**
     * Renames the generated setter so it does not clash with the explicit setListener below, which
     * has the same JVM signature.
     */
    @set:JvmName("setClapListener")
    var listener: OnClapListener? = null
    var clapCount = 0
        private set

    private val accentColor: Int
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val value = TypedValue()
        // Takes the theme's colorAccent only when it resolves to a colour int; a missing attribute
        // or a non-colour value falls back to the fixed orange.
        accentColor = if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT)
            value.data else Color.rgb(255, 111, 0)
        circlePaint.strokeWidth = dp(2f)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isFakeBoldText = true
        isClickable = true
        setOnClickListener { clap() }
    }

    fun setListener(listener: OnClapListener?) {
        this.listener = listener
    }

    fun setClapCount(count: Int) {
        // Clamps without reporting, so 60 becomes 50 and -3 becomes 0.
        clapCount = count.coerceIn(0, MAX_CLAPS)
        invalidate()
    }

    /**
     * Back to no claps and normal size, for a recycled row.
     */
    fun reset() {
        // Cancels any running pulse so a recycled row does not carry on scaling down from 1.2.
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
        clapCount = 0
        invalidate()
    }

    private fun clap() {
        // Checked before the increment: a tap at 49 reports 50 with false, and a tap at 50 reports
        // 50 with true.
        val isMaxReached = clapCount >= MAX_CLAPS
        if (!isMaxReached) {
            clapCount++
            invalidate()
            scaleX = 1.2f
            scaleY = 1.2f
            animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }
        onClapped(clapCount, isMaxReached)
    }

    protected open fun onClapped(count: Int, isMaxReached: Boolean) {
        listener?.onFabClapped(this, count, isMaxReached)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = dp(DEFAULT_SIZE_DP).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // Subtracts the stroke so the outline stays inside the view: a 96 px view with a 4 px
        // stroke gives a radius of 44.
        val radius = Math.min(width, height) / 2f - circlePaint.strokeWidth
        if (radius <= 0) return
        circlePaint.color = accentColor
        circlePaint.style = if (clapCount > 0) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawCircle(cx, cy, radius, circlePaint)

        textPaint.color = if (clapCount > 0) Color.WHITE else accentColor
        textPaint.textSize = radius * 0.8f
        val label = if (clapCount > 0) clapCount.toString() else "+"
        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down enough to centre the glyphs on cy.
        canvas.drawText(label, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    companion object {
        const val MAX_CLAPS = 50
        private const val DEFAULT_SIZE_DP = 48f
    }
}
