/*
 * Shows an error state made of an icon, a title, an optional description and an optional action
 * button, all inflated from a layout into this frame. Text comes from XML attributes when the view
 * is built from a layout, or later from setData. setData both stores the strings and sets
 * visibility, so the description and the button disappear when their text is empty. Button clicks
 * go to the Listener last passed to setListener. Only the constructors that take attributes
 * install that click handler.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.CommonUtil

class UIComponentNewErrorStates : FrameLayout {

    var icon: AppCompatImageView? = null
    var title: TextView? = null
    var description: TextView? = null
    var proceed: AppCompatButton? = null
    /**
     * Starts at -1 and is also the fallback given to getResourceId. An icon attribute that holds
     * no resource therefore sends -1 to setImageResource.
     */
    private var mIcon = -1

    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mButtonLabel: String? = null

    private var listener: Listener? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    private fun initView() {
        // The layout is inflated with a null parent, then attached by addView as this frame's
        // single child.
        val view = inflate(context, R.layout.ui_component_new_error_states, null)
        icon = view.findViewById(R.id.icon)
        title = view.findViewById(R.id.title)
        description = view.findViewById(R.id.description)
        proceed = view.findViewById(R.id.proceed)
        addView(view)
    }

    // Styleable indices: 0 button label, 1 description, 2 icon, 3 title
    private fun initAttributes(attrs: AttributeSet?) {
        attrs?.let {
            context.obtainStyledAttributes(
                it,
                com.melvelio.aravali.R.styleable.UIComponentErrorStates
            )
        }?.run {
            // Each string changes only when its attribute is present and otherwise stays null.
            // Only the icon is applied to a view here; the strings reach the views later through
            // setViews.
            if (hasValue(3)) {
                mTitle = getString(3)
            }
            if (hasValue(1)) {
                mDescription =
                    getString(1)
            }
            if (hasValue(0)) {
                mButtonLabel =
                    getString(0)
            }
            if (hasValue(2)) {
                val resourceId = getResourceId(
                    2,
                    mIcon
                )
                mIcon = resourceId
                icon?.setImageResource(resourceId)
            }
        }
    }

    private fun setViews() {
        setData(mTitle, mDescription, mButtonLabel)
        proceed?.setOnClickListener {
            listener?.onButtonClicked()
        }
    }

    fun buttonTitle() = mButtonLabel

    val button get() = proceed

    /**
     * Overwrites all three stored strings, even with null, so buttonTitle returns the last label
     * given. Example: a null description and the label "Retry" hide the description and show the
     * button reading "Retry".
     */
    fun setData(title: String?, desc: String?, buttonLabel: String?) {
        mTitle = title
        mDescription = desc
        mButtonLabel = buttonLabel
        this.title?.text = mTitle
        this.description?.text = mDescription
        if (!CommonUtil.textIsEmpty(mDescription)) {
            this.description?.visibility = View.VISIBLE
        } else {
            this.description?.visibility = View.GONE
        }
        proceed?.text = mButtonLabel
        if (!CommonUtil.textIsEmpty(buttonLabel)) {
            proceed?.visibility = View.VISIBLE
        } else {
            proceed?.visibility = View.GONE
        }
    }

    interface Listener {
        fun onButtonClicked()
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
    }
}
