package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.melvelio.aravali.R

/**
 * The round close (X) button of sheets and full-screen pages. mRootLyt is its clickable root; a
 * listener set on the component itself goes to the root too.
 */
class UIComponentCloseBtn : FrameLayout {

    var mRootLyt: FrameLayout? = null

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
        val view: View = inflate(context, R.layout.ui_component_close_btn, null)
        mRootLyt = view.findViewById(R.id.rootLyt)
        addView(view)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        mRootLyt?.setOnClickListener(l)
    }
}
