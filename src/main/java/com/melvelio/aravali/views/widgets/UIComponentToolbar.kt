/*
 * A Toolbar subclass that inflates a custom layout, reads a navigation icon and an optional menu
 * resource from XML attributes, and forwards back and menu-item clicks to a ClickListener. The
 * search and share setters attach click handlers to views inside menu items. A tap on either share
 * view makes it the target for progress calls by storing it in toolbarShareView, then swaps its
 * icon for a progress bar. These setters need the menu already inflated with the matching items.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.melvelio.aravali.R

class UIComponentToolbar : Toolbar {

    private var mContext: Context? = null

    private var mNavigationIcon: Int = R.drawable.ic_back
    /**
     * -1 means no menu. setOptionalMenu inflates only ids greater than -1.
     */
    private var mOptionalMenu: Int = -1
    private var listener: ClickListener? = null

    private var toolbarSearchIconView: View? = null
    private var toolbarWhatsAppIconView: View? = null
    private var toolbarCommonIconView: View? = null

    private var toolbarShareView: View? = null

    private fun initAttributes(attrs: AttributeSet?) {
        val array = this.context.obtainStyledAttributes(attrs, R.styleable.UIComponentToolbar)
        // index 0: navigation icon, index 1: optional menu
        if (array.hasValue(0)) {
            mNavigationIcon = array.getResourceId(0, R.drawable.ic_back)
        }
        if (array.hasValue(1)) {
            mOptionalMenu = array.getResourceId(1, -1)
        }
        // The TypedArray is recycled here, so it must not be read after this line.
        array.recycle()
    }

    private fun initView() {
        val headerLayoutView: View =
            View.inflate(context, R.layout.ui_component_toolbar, null)
        addView(headerLayoutView)
    }

    fun setViews() {
        // Falls back to the back arrow when the stored icon equals NO_ID (-1).
        if (mNavigationIcon == NO_ID) {
            mNavigationIcon = R.drawable.ic_back
        }
        setData(mNavigationIcon, mOptionalMenu)
    }

    fun setClickListener(listener: ClickListener) {
        this.listener = listener
    }

    fun setData(toolbarIcon: Int, toolbarOptionalMenu: Int) {
        setNavigationIcon(toolbarIcon)
        setOptionalMenu(toolbarOptionalMenu)
        // The listener is read at click time, so setClickListener may be called before or after
        // setData.
        setNavigationOnClickListener {
            if (listener != null)
                listener?.onBackClicked()
        }
    }

    fun setOptionalMenu(toolbarOptionalMenu: Int) {
        if (toolbarOptionalMenu > -1) {
            inflateMenu(toolbarOptionalMenu)
            setOnMenuItemClickListener {
                if (listener != null)
                    listener?.onMenuOptionClicked(it?.itemId)
                // Returning false tells the Toolbar the click was not consumed.
                false
            }
        }
    }

    /**
     * If the menu lacks item_search, item!! throws a NullPointerException. The click passes the
     * whole action view, not the inner icon.
     */
    fun setSearchClick(listener: (View) -> Unit) {
        val item = menu?.findItem(R.id.item_search)
        toolbarSearchIconView = item!!.actionView
        toolbarSearchIconView?.let{it->
            it.findViewById<View>(R.id.icon_search)?.let {
                it.setOnClickListener {
                    listener(toolbarSearchIconView!!)
                }
            }
        }
    }

    fun setWhatsAppShareClick(listener: (View) -> Unit) {
        val item = menu?.findItem(R.id.whatsapp_share)
        toolbarWhatsAppIconView = item!!.actionView
        toolbarWhatsAppIconView?.let { it ->
            it.findViewById<View>(R.id.icon_episode_share)?.let {
                it.setOnClickListener {
                    // Records which share view was tapped, so the later progress toggle and
                    // isProgressVisibile act on this view.
                    toolbarShareView = toolbarWhatsAppIconView
                    toggleToolbarProgressVisible(true)
                    listener(toolbarShareView!!)
                }
            }
        }
    }

    fun setCommonShareClick(listener: (View) -> Unit) {
        val item = menu?.findItem(R.id.common_share)
        toolbarCommonIconView = item!!.actionView
        toolbarCommonIconView?.let { it ->
            it.findViewById<View>(R.id.icon_episode_share)?.let {
                it.setOnClickListener {
                    toolbarShareView = toolbarCommonIconView
                    toggleToolbarProgressVisible(true)
                    listener(toolbarShareView!!)
                }
            }
        }
    }

    /**
     * Does nothing until a share icon has been tapped, because toolbarShareView starts null. For
     * example, show=true shows progress_bar and hides icon_episode_share, and show=false reverses
     * both.
     */
    fun toggleToolbarProgressVisible(show: Boolean) {
        toolbarShareView?.let {
            it.findViewById<View>(R.id.progress_bar)?.let {
                if (show)
                    it.visibility = VISIBLE
                else
                    it.visibility = GONE
            }
        }
        toolbarShareView?.let {
            it.findViewById<View>(R.id.icon_episode_share)?.let {
                if (show)
                    it.visibility = GONE
                else
                    it.visibility = VISIBLE
            }
        }
    }

    /**
     * Returns false when no share view has been tapped yet or when that view has no progress_bar.
     */
    fun isProgressVisibile(): Boolean {
        toolbarShareView?.let {
            it.findViewById<View>(R.id.progress_bar)?.let {
                return it.visibility == VISIBLE
            }
        }
        return false
    }

    /**
     * Unlike the other constructors, this one reads no attributes and calls no setViews, so there
     * is no icon or menu until setData is called.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        initView()
        // Attributes must be read before setViews so that the XML values reach setData.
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


    interface ClickListener {
        fun onBackClicked()
        fun onMenuOptionClicked(id: Int?)
    }
}
