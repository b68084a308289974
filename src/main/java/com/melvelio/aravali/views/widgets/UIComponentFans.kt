/*
 * Inflates ui_component_fans in every constructor, then writes a count into its countTv through
 * one private setCount. The public overloads take a channel, playlist or episode, read the number
 * that object holds and pass it on.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.utils.CommonUtil

/**
 * The listens count of a channel, playlist or episode header, e.g. "1.5k" over its label.
 */
class UIComponentFans : FrameLayout {

    private var mCountTv: AppCompatTextView? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val view: View = inflate(context, R.layout.ui_component_fans, null)
        mCountTv = view.findViewById(R.id.countTv)
        addView(view)
    }

    fun setCount(channel: Channel?) {
        // A null channel, or a null count on it, shows as 0.
        setCount(channel?.nListens ?: 0)
    }

    fun setCount(playlist: Playlist?) {
        setCount(playlist?.nListens ?: 0)
    }

    fun setCount(episode: Episode?) {
        // Episodes show their plays (nPlays) rather than listens.
        setCount(episode?.nPlays ?: 0)
    }

    private fun setCount(count: Int) {
        // The text comes from CommonUtil.coolFormat with 0 as its second argument. Nothing is
        // written if the layout has no countTv.
        mCountTv?.text = CommonUtil.coolFormat(count, 0)
    }
}
