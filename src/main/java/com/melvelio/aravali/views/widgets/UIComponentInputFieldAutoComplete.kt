/*
 * A form field that lets the user build a comma-separated list of items from auto-complete
 * suggestions. It inflates a layout holding a title label, a DelayAutoCompleteTextView, a card and
 * a progress bar. The constructors first inflate, then read XML attributes, then apply hints and
 * an optional right icon, and that icon also switches the field to click-only selection. Picking a
 * suggestion runs setSelectedItem, which swaps the last typed fragment for the chosen title. The
 * adapter later turns the text back into ids and unmatched titles.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.model.DataItem
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.AutoCompleteAdapter
import com.melvelio.aravali.views.widgets.xcardview.CardView

class UIComponentInputFieldAutoComplete : FrameLayout {

    private var mTitleTv: TextView? = null
    private var mTitleHint: String? = null
    var mInputEt: DelayAutoCompleteTextView? = null
    private var mInputHint: String? = null
    private var mInputRightIcon = -1
    var mCard: CardView? = null
    private var mPreloader: ProgressBar? = null
    var mContext: Context? = null
    private var titleHintColor: ColorStateList? = null
    private var textChangeListener: TextChangeListener? = null
    private var autoCompleteAdapter: AutoCompleteAdapter? = null

    /**
     * Reads no attributes and skips setViews, so this field gets no hints and no icon.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        initView()
    }

    /**
     * The order matters: initView creates the child views that setViews writes into, and
     * initAttributes fills the fields that setViews reads.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        initView()
        initAttributes(attrs)
        setViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        initView()
        initAttributes(attrs)
        setViews()
    }

    private fun setViews() {
        setDrawableRight()
        if (!mTitleHint.isNullOrEmpty()) {
            mTitleTv?.hint = mTitleHint
        }
        if (!mInputHint.isNullOrEmpty()) {
            mInputEt?.hint = mInputHint
        }
    }


    /**
     * If attribute 1 is missing, mInputRightIcon stays -1, and setDrawableRight takes that as no
     * icon.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        // Indices into R.styleable.UIComponentInputField: 0 = input hint, 1 = input icon, 2 = title hint
        val styleableAttr = context.obtainStyledAttributes(attrs, R.styleable.UIComponentInputField)
        if (styleableAttr.hasValue(2))
            mTitleHint = styleableAttr.getString(2)

        if (styleableAttr.hasValue(0))
            mInputHint = styleableAttr.getString(0)

        if (styleableAttr.hasValue(1)) {
            mInputRightIcon = styleableAttr.getResourceId(1, mInputRightIcon)
        }

        styleableAttr.recycle()
    }

    private fun initView() {
        val rootView = View.inflate(context, R.layout.ui_component_input_field_autocomplete, null)
        mTitleTv = rootView?.findViewById(R.id.title)
        mInputEt = rootView?.findViewById(R.id.input)
        mCard = rootView?.findViewById(R.id.card)
        mPreloader = rootView?.findViewById(R.id.preloader)
        addView(rootView)
        // When a suggestion is picked, the drop-down is closed and the item is appended. The cast
        // assumes the adapter passes a DataItem.
        autoCompleteAdapter = AutoCompleteAdapter(mContext!!, {
            mInputEt?.dismissDropDown()
            setSelectedItem(it as DataItem)
        })
        mInputEt?.setAdapter(autoCompleteAdapter)
        // The progress bar becomes the input's loading indicator, and the non-null assertion needs
        // the layout to contain R.id.preloader.
        mInputEt?.setLoadingIndicator(mPreloader!!)
    }

    /**
     * Replaces the text of the input, not of the title label.
     */
    fun setTitle(t: String) {
        mInputEt?.setText(t)
    }

    fun setHint(t: String) {
        mInputEt?.hint = t
    }

    fun setTitleHint(t: String) {
        mTitleTv?.setHint(t)
    }

    fun setMaxLines(n:Int) {
        mInputEt?.setMaxLines(n)
        mInputEt?.setEllipsize(TextUtils.TruncateAt.END)
    }

    /**
     * The input is made non-focusable, so tapping it does not start editing. Taps go to the
     * listeners installed by setOnClick.
     */
    fun setAsSelection() {
        mInputEt?.hint = context.getString(R.string.click_here)
        mInputEt?.isFocusable = false
        mInputEt?.isClickable = true
    }

    fun getTitle(): String {
        return mInputEt?.text.toString()
    }

    private fun setDrawableRight() {
        // -1 means no icon was configured, because resource ids are never negative.
        if (mInputRightIcon > -1) {
            try {
                var dIcon: Drawable?  = null
                // On versions before Lollipop, the vector resource is loaded through
                // VectorDrawableCompat.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dIcon = VectorDrawableCompat.create(
                        mContext?.resources!!,
                        mInputRightIcon, mContext?.theme
                    )
                } else {
                    dIcon = mContext?.resources?.getDrawable(mInputRightIcon, AuthManager.activity.theme)
                }
                mInputEt?.setCompoundDrawablesWithIntrinsicBounds(null, null, dIcon, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setAsSelection()
        }
    }

    fun setOnClick(listener: (Any) -> Unit) {
        setAsSelection()
        mCard?.setOnClickListener {
            listener(it)
        }
        mInputEt?.setOnClickListener {
            listener(it)
        }
    }

    /**
     * The current title hint colours are kept in titleHintColor before the title turns red, and
     * the input is marked selected.
     */
    fun setErrorState() {
        titleHintColor = mTitleTv?.hintTextColors
        mTitleTv?.setHintTextColor(CommonUtil.getColorFromAttr(R.attr.redAlert))
        mInputEt?.isSelected = true
    }

    /**
     * Worked example: the text "apple, ban" splits into ["apple", " ban"]. "apple" is kept trimmed
     * and "ban" is replaced, giving "apple, banana, " for an item titled "banana". Text with no
     * comma, such as "ba", becomes just "banana, ". Blank middle entries are dropped. The adapter
     * is detached during setText so the rewrite does not trigger filtering, and it is re-attached
     * at the end.
     */
    fun setSelectedItem(item: DataItem) {
        mInputEt?.setAdapter(null)
        // Keep the already completed comma-separated entries and replace the last one with the chosen item
        var arr = getTitle().split(",")
        val sb = StringBuilder()
        if (arr.size > 1) {
            for(i in 0..arr.size-2) {
                if (arr[i].trim().toString().isNotEmpty()) {
                    sb.append(arr[i].trim().toString() + ", ")
                }
            }
            sb.append(item.title + ", ")

        } else {
            sb.append(item.title + ", ")
        }
        setTitle(sb.toString())
        // Moves the cursor to the end so the user can keep typing the next entry.
        mInputEt?.setSelection(getTitle().length)
        mInputEt?.setAdapter(autoCompleteAdapter)
    }

    /**
     * Example: titles "A", " ", "B" give "A, B, ". An empty list gives ", ", and a null title
     * throws. The adapter is also given the items, so getIds can later recognise them.
     */
    fun setPreSelectedItems(items: ArrayList<DataItem>) {
        mInputEt?.setAdapter(null)
        autoCompleteAdapter?.setPreSelectedItems(items)
        val sb = StringBuilder()
        items.forEach { item ->
            if (item.title!!.trim().isNotEmpty()) {
                if (sb.toString().isNotEmpty())
                    sb.append(", " + item.title)
                else
                    sb.append(item.title)
            }
        }
        setTitle(sb.toString() + ", ")
        mInputEt?.setAdapter(autoCompleteAdapter)
    }

    /**
     * Is empty when there is no adapter. Otherwise the adapter resolves the current text into ids.
     */
    val selectedIds: String get() {
        if (autoCompleteAdapter != null) {
            return autoCompleteAdapter?.getIds(getTitle())!!
        }
        return ""
    }

    /**
     * Is empty when there is no adapter. Otherwise the adapter returns the entries of the current
     * text that do not match a selected item.
     */
    fun getNonSelectedTitles(): String {
        if (autoCompleteAdapter != null) {
            return autoCompleteAdapter?.getNonSelectedTitles(getTitle())!!
        }
        return ""
    }


    interface ItemClickListener {
        fun onItemClicked(any: Any)
    }

    fun setItemClickListener(callback: (Any) -> Unit) {

    }

    interface TextChangeListener {
        fun onTextChanged()
    }
}
