package com.melvelio.aravali.views.widgets.xcardview

import android.content.Context
import android.util.AttributeSet

/**
 * The app's card container: a rounded, elevated frame (AndroidX CardView) that the layouts
 * use for cards, fields and buttons.
 */
class CardView : androidx.cardview.widget.CardView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
