/*
 * Shows an error state made of an icon, a title, an optional description and an optional button,
 * filled either from XML attributes or later through setData. initView inflates the layout and
 * keeps references to its four child views. initAttributes then reads the attributes into the
 * stored fields, and setViews pushes those fields into the views and forwards button clicks to the
 * Listener given by setListener.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.R as FacebookR
import com.kukufm.audiobook.R as KukuR
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.CommonUtil

class UIComponentErrorStates : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    private var mIcon  = -1
    private var mTitle: String? = null
    private var mDescription: String? = null
    private var mButtonLabel: String? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        initAttributes(attrs)
        setViews()
    }

    interface Listener {
        fun onButtonClicked()
    }

    private var listener: Listener? = null

    /**
     * Reads styleable indices 3, 1 and 0 as the title, description and button label, and index 2
     * as the icon resource; each field keeps its previous value when its attribute is absent.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        val t: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.UIComponentErrorStates
        )

        if (t.hasValue(3)) {
            mTitle = t.getString(3)
        }

        if (t.hasValue(1)) {
            mDescription =
                t.getString(1)
        }

        if (t.hasValue(0)) {
            mButtonLabel =
                t.getString(0)
        }

        if (t.hasValue(2)) {
            mIcon =
                t.getResourceId(2, mIcon)
            // This works because initView has already run in each constructor and set icon; the
            // icon is applied at once, unlike the text fields, which wait for setViews.
            icon?.setImageResource(mIcon)
        }
    }

    var title: TextView? = null
    var icon: AppCompatImageView? = null
    var description: TextView? = null
    var proceed: AppCompatButton? = null

    private fun initView() {
        val view: View = inflate(context, R.layout.ui_component_error_states, null)
        icon = view.findViewById(R.id.icon) as AppCompatImageView?
        title = view.findViewById(FacebookR.id.title) as TextView?
        description = view.findViewById(KukuR.id.description) as TextView?
        proceed = view.findViewById(KukuR.id.proceed) as AppCompatButton?

        addView(view)
    }

    private fun setViews() {
        setData(mTitle, mDescription, mButtonLabel)

        // listener is read at click time, so setListener can be called after inflation and the
        // button still reaches it.
        proceed?.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                listener?.onButtonClicked()
            }
        })
    }

    /**
     * Replaces all three stored values, so passing null for one of them clears it. The description
     * and button are shown or hidden according to CommonUtil.textIsEmpty on their text, while the
     * title's visibility is never changed, even when it is empty.
     */
    fun setData(title: String?, desc: String?, buttonLabel: String?) {
        mTitle = title
        mDescription = desc
        mButtonLabel = buttonLabel

        this.title?.text = mTitle
        this.description?.text = mDescription
        if (!CommonUtil.textIsEmpty(mDescription)) {
            this.description?.visibility = VISIBLE
        } else {
            this.description?.visibility = GONE
        }
        this.proceed?.text = mButtonLabel
        if (!CommonUtil.textIsEmpty(buttonLabel)) {
            this.proceed?.visibility = VISIBLE
        } else {
            this.proceed?.visibility = GONE
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    val button: AppCompatButton? get() {
        return proceed
    }

    fun buttonTitle():String?{
        return mButtonLabel
    }
}
