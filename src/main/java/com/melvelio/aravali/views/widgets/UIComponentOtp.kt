/*
 * Turns an EditText into a fixed-length code field. The constructor limits input to digits and to
 * OTP_LENGTH characters and hides the cursor and background. onMeasure sizes the view for a row of
 * boxes, and onDraw paints the boxes and digits itself instead of the usual text. onTextChanged
 * keeps the selection at the end; when animation is on and the text grew, it runs a short animator
 * whose value, newDigitScale, onDraw applies to the last digit. The highlighted box is worked out
 * from the current text length and focus on each draw.
 */
package com.melvelio.aravali.views.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The one-time code entry: a number field drawn as [OTP_LENGTH] boxes, one digit in each. The box
 * that takes the next digit is outlined in the accent colour; with animation on, a new digit grows
 * into its box.
 */
class UIComponentOtp : AppCompatEditText {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val box = RectF()
    private var animationEnable = false
    /**
     * Stays at 1 between animations, so digits drawn without animation keep their full size.
     */
    private var newDigitScale = 1f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Longer input, typed or pasted, is cut to six characters by the filter.
        filters = arrayOf(InputFilter.LengthFilter(OTP_LENGTH))
        isCursorVisible = false
        setBackgroundResource(0)
        boxPaint.style = Paint.Style.STROKE
        boxPaint.strokeWidth = resources.displayMetrics.density * 1.5f
        digitPaint.textAlign = Paint.Align.CENTER
    }

    fun setAnimationEnable(enable: Boolean) {
        animationEnable = enable
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Keeps the (invisible) cursor at the end, so digits always go to the next box.
        if (text != null && selectionEnd != text.length) setSelection(text.length)
        // Deletions, and replacements of the same length, run no animation.
        if (animationEnable && lengthAfter > lengthBefore) {
            ValueAnimator.ofFloat(0.5f, 1f).apply {
                duration = 150
                addUpdateListener {
                    newDigitScale = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // Six boxes of 44 dp, each with an 8 dp gap, give 312 dp across and 44 dp high, e.g. 624 ×
        // 88 px at density 2.
        val width = resolveSize(((BOX_SIZE_DP + BOX_GAP_DP) * OTP_LENGTH * density).toInt(), widthMeasureSpec)
        setMeasuredDimension(width, resolveSize((BOX_SIZE_DP * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val density = resources.displayMetrics.density
        val gap = BOX_GAP_DP * density
        // The box side fits both the height and the width, less the stroke. At 624 × 88 px with a
        // 16 px gap, min(88, (624 − 80) / 6 ≈ 90.7) − 3 = 85 px, so the boxes start at 1.5, 102.5
        // and 203.5 px.
        val size = Math.min(height.toFloat(), (width - gap * (OTP_LENGTH - 1)) / OTP_LENGTH) - boxPaint.strokeWidth
        val code = text?.toString() ?: ""
        digitPaint.color = currentTextColor
        for (i in 0 until OTP_LENGTH) {
            val left = i * (size + gap) + boxPaint.strokeWidth / 2
            box.set(left, (height - size) / 2, left + size, (height + size) / 2)
            // With all six digits entered, no index equals code.length, so no box is highlighted.
            boxPaint.color = if (i == code.length && isFocused) highlightColorOrAccent() else currentHintTextColor
            canvas.drawRoundRect(box, size / 8, size / 8, boxPaint)
            if (i < code.length) {
                val scale = if (i == code.length - 1) newDigitScale else 1f
                digitPaint.textSize = textSize * scale
                // Shifting by half of descent plus ascent centres the glyph vertically in the box.
                canvas.drawText(code[i].toString(), box.centerX(), box.centerY() - (digitPaint.descent() + digitPaint.ascent()) / 2, digitPaint)
            }
        }
    }

    private fun highlightColorOrAccent(): Int {
        val value = android.util.TypedValue()
        // Falls back to the text colour when the theme does not resolve colorAccent.
        return if (context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)) value.data else currentTextColor
    }

    companion object {
        const val OTP_LENGTH = 6
        private const val BOX_SIZE_DP = 44
        private const val BOX_GAP_DP = 8
    }
}
