package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.melvelio.aravali.R

/**
 * The round profile picture with an "add photo" badge of the edit profile form; callers put the
 * chosen picture into mImageView.
 */
class UIComponentAddProfilePhoto : FrameLayout {

    var mImageView: AppCompatImageView? = null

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
        val view: View = inflate(context, R.layout.ui_component_add_profile_photo, null)
        mImageView = view.findViewById(R.id.imageIv)
        addView(view)
    }
}
