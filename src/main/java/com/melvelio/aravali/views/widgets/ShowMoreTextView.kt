/*
 * Shows text cut to a set number of lines or characters, ending in "..." plus a tappable "read
 * more" label; tapping it restores the full text and appends a "read less" label, which cuts the
 * text again. Cutting needs the text's layout, so setShowingLine or setShowingChar registers a
 * global layout listener that does the work once and then removes itself. mainText keeps the uncut
 * text between these steps. Labels and colors are read when the listener and spans run, so their
 * setters must be called before the next layout pass.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager

class ShowMoreTextView : AppCompatTextView {
    /**
     * Uncut text restored on "read more"; it comes from the inflated text, from the first layout
     * pass, or from setNewText.
     */
    private var mainText: String? = null
    private var showingLine = 1
    private var showMore = "read more"
    private var showLess = "read less"
    private val dotdot = "..."
    private val MAGIC_NUMBER = 5
    /**
     * Makes the layout pass copy the view's text into mainText only once; a later pass after "read
     * less" would otherwise store text that already ends in the label.
     */
    private var isAlreadySet = false
    private var showingChar = 0
    /**
     * Picks character mode over line mode; setShowingChar and setShowingLine each overwrite it, so
     * the last call decides.
     */
    private var isCharEnable = false
    private var showMoreTextColor = -11890462
    private var showLessTextColor = -11890462
    /**
     * Only the value "player" sends an event when "read more" is tapped; any other value, or null,
     * sends nothing.
     */
    var source: String? = null

    constructor(context: Context) : super(context) {
        showMore = context.getString(R.string.text_read_more)
        showLess = context.getString(R.string.text_read_less)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        showMore = context.getString(R.string.text_read_more)
        showLess = context.getString(R.string.text_read_less)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mainText = text.toString()
    }

    private fun addShowMore() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                var text = text.toString()
                if (!isAlreadySet) {
                    mainText = getText().toString()
                    isAlreadySet = true
                }
                if (isCharEnable) {
                    // When the limit is not below the text length, nothing is cut: showingChar 30
                    // on a 20-character text logs, removes the listener and adds no label.
                    if (showingChar >= text.length) {
                        try {
                            throw Exception("Character count cannot be exceed total line count")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            return
                        }
                    }
                    // With showingChar 10, "Hello wonderful world" becomes "Hello wond" followed
                    // by "..." and the label.
                    text = text.substring(0, showingChar)
                    text += dotdot + showMore
                    setText(text)
                    Log.d(TAG, "Text: $text")
                } else {
                    // If the text already fits in showingLine lines, it stays as it is, gets no
                    // label, and the listener is removed.
                    if (showingLine >= lineCount) {
                        try {
                            throw Exception("Line Number cannot be exceed total line count $lineCount")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(TAG, "Error: ${e.message}")
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            return
                        }
                    }
                    var stringBuilder = ""
                    var start = 0
                    // Joins the first showingLine lines by the layout's end offsets, so spaces or
                    // breaks at line ends are kept.
                    for (i in 0 until showingLine) {
                        val end = layout.getLineEnd(i)
                        stringBuilder += text.substring(start, end)
                        start = end
                    }
                    try {
                        // Trims room for the suffix. With "read more" (9 characters) this is 3 + 9
                        // + 5 = 17 characters, so 60 collected characters become 43 + "..." +
                        // "read more" = 55. If fewer than 17 characters were collected, all of
                        // them are dropped and only the suffix is shown.
                        val shortened = stringBuilder.substring(
                            0,
                            (stringBuilder.length - (dotdot.length + showMore.length + MAGIC_NUMBER)).coerceAtLeast(0)
                        )
                        Log.d(TAG, "Text: $shortened")
                        Log.d(TAG, "Text: $stringBuilder")
                        stringBuilder = shortened + dotdot + showMore
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    text = stringBuilder
                    setText(text)
                }
                setShowMoreColoringAndClickable()
                // Removing the listener stops later layout passes, including the one caused by
                // setText, from cutting the text again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Turns the last "..." plus label characters into a colored, tappable span (12 characters with
     * "read more"); the range comes from the label length, so the text must end with exactly that
     * suffix.
     */
    private fun setShowMoreColoringAndClickable() {
        val str = SpannableString(text)
        Log.d(TAG, "Text: ${text}")
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            override fun onClick(view: View?) {
                source?.let {
                    when (it) {
                        "player" -> {
                            EventsManager.sendShowMoreEvent("player_episode_description_more_clicked")
                        }
                        "channel_fragment" -> {
                        }
                    }
                }
                // Lifts the line limit set by setShowingLine so the full text is not clipped.
                maxLines = Int.MAX_VALUE
                // setText must come before showLessButton, which reads the current text to append
                // "..." and the "read less" label.
                setText(mainText)
                showLessButton()
                Log.d(TAG, "Item clicked: ${mainText!!}")
            }
        }
        str.setSpan(
            clickableSpan,
            text.length - (dotdot.length + showMore.length),
            text.length,
            0
        )
        str.setSpan(
            ForegroundColorSpan(showMoreTextColor),
            text.length - (dotdot.length + showMore.length),
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        movementMethod = LinkMovementMethod.getInstance()
        setText(str, TextView.BufferType.SPANNABLE)
    }

    /**
     * Appends "..." and the "read less" label to the current text and makes only that suffix
     * tappable and colored.
     */
    private fun showLessButton() {
        var text = text.toString()
        text += dotdot + showLess
        val str = SpannableString(text)
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            override fun onClick(view: View?) {
                // Restores the line limit and schedules another cut on the next layout; because
                // isAlreadySet is true, mainText keeps the uncut text.
                maxLines = showingLine
                addShowMore()
                Log.d(TAG, "Item clicked: ")
            }
        }
        str.setSpan(
            clickableSpan,
            text.length - (dotdot.length + showLess.length),
            text.length,
            0
        )
        str.setSpan(
            ForegroundColorSpan(showLessTextColor),
            text.length - (dotdot.length + showLess.length),
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        movementMethod = LinkMovementMethod.getInstance()
        setText(str, TextView.BufferType.SPANNABLE)
    }

    /**
     * A value of 0 is rejected by printing a stack trace and changes nothing; otherwise maxLines
     * clips the view at once, and the listener cuts the text on the next layout.
     */
    fun setShowingLine(lineNumber: Int) {
        if (lineNumber != 0) {
            isCharEnable = false
            showingLine = lineNumber
            maxLines = showingLine
            addShowMore()
        } else
            try {
                throw Exception("Line Number cannot be 0")
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    /**
     * Unlike setShowingLine, this leaves maxLines unchanged; 0 is rejected the same way.
     */
    fun setShowingChar(character: Int) {
        if (character != 0) {
            isCharEnable = true
            showingChar = character
            addShowMore()
        } else
            try {
                throw Exception("Character length cannot be 0")
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    fun addShowMoreText(text: String) {
        showMore = text
    }

    fun addShowLessText(text: String) {
        showLess = text
    }

    /*Call this method to set showMore text color*/
    fun setShowMoreColor(color: Int) {
        showMoreTextColor = color
    }

    /*Call this method to set showLess text color*/
    fun setShowLessTextColor(color: Int) {
        showLessTextColor = color
    }

    /*Call this method to set new text*/
    fun setNewText(string: String?) {
        if (string != null) {
            mainText = string
            setText(mainText)
        } else {
            setText("")
        }
    }

    companion object {
        private val TAG = ShowMoreTextView::class.java.name
    }
}
