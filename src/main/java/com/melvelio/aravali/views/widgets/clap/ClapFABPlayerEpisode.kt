package com.melvelio.aravali.views.widgets.clap

import android.content.Context
import android.util.AttributeSet

/**
 * The clap button of a row in the player's episode list. It claps like [ClapFAB] and reports to its own listener type.
 */
class ClapFABPlayerEpisode : ClapFAB {

    interface OnClapListener {
        fun onFabClapped(clapFab: ClapFABPlayerEpisode, count: Int, isMaxReached: Boolean)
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
