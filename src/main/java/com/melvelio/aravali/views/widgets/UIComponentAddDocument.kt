/*
 * Inflates ui_component_add_document into itself from every constructor. It keeps the layout's
 * bgImageIv view in mBgImageIv for callers to fill.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.melvelio.aravali.R

/**
 * The "add document" card of the payment verification form; callers put the picked or uploaded
 * document into mBgImageIv.
 */
class UIComponentAddDocument : FrameLayout {

    /**
     * Null if the layout has no bgImageIv.
     */
    var mBgImageIv: AppCompatImageView? = null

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
        // Inflated without a parent, so the size attributes of the layout's root are dropped;
        // addView then gives it FrameLayout's default layout parameters.
        val view: View = inflate(context, R.layout.ui_component_add_document, null)
        mBgImageIv = view.findViewById(R.id.bgImageIv)
        addView(view)
    }
}
