package com.melvelio.aravali.views.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager

/**
 * The "add photo" square of the episode and channel forms. It shows the picture it was given (a URL or a
 * local path) over its prompt and remembers it.
 */
class UIComponentAddPhoto : FrameLayout {

    private var mImageView: AppCompatImageView? = null
    var isPictureSet = false
        private set
    /**
     * The picture last set, as a Uri; its path is the file of a picked picture.
     */
    var imageUri: Uri? = null
        private set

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
        val view: View = inflate(context, R.layout.ui_component_add_photo, null)
        mImageView = view.findViewById(R.id.imageIv)
        addView(view)
    }

    fun setPicture(path: String) {
        ImageManager.loadImage(mImageView!!, path)
        imageUri = Uri.parse(path)
        isPictureSet = true
    }
}
