package com.melvelio.aravali.views.widgets.clap

import android.content.Context
import android.util.AttributeSet

/**
 * The clap button of the episode page. It claps like [ClapFAB] and reports to its own listener type.
 */
class ClapFABEpisodeInfo : ClapFAB {

    interface OnClapListener {
        fun onFabClapped(clapFab: ClapFABEpisodeInfo, count: Int, isMaxReached: Boolean)
    }

    private var clapListener: OnClapListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setListener(listener: OnClapListener?) {
        clapListener = listener
    }

    override fun onClapped(count: Int, isMaxReached: Boolean) {
        clapListener?.onFabClapped(this, count, isMaxReached)
    }
}
