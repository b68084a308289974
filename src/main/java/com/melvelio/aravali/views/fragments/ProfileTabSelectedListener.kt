/*
 * Restyles the custom views of profile tabs as TabLayout reports selection changes. A selected tab
 * shows its selector view, has a black title and gets a tint on its icon. An unselected tab hides
 * the selector, takes its title color from profile_tab_icon_color and clears the icon tint. Each
 * tab must have a custom view that holds selectorView, the title and icon, or the casts throw.
 */
package com.melvelio.aravali.views.fragments

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

import com.google.android.material.tabs.TabLayout
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.CommonUtil

class ProfileTabSelectedListener : TabLayout.OnTabSelectedListener {

    /**
     * Reselecting only keeps the selector visible, because the colors were already set when the
     * tab was first selected.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        (tab?.customView?.findViewById<View>(R.id.selectorView) as View).visibility = View.VISIBLE
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView?.findViewById<View>(R.id.selectorView) as View).visibility = View.GONE
        (tab?.customView?.findViewById<TextView>(com.facebook.R.id.title) as TextView)
            .setTextColor(CommonUtil.getColorFromAttr(R.attr.profile_tab_icon_color))
        // Passing null removes the tint, so the icon goes back to its drawable's own colors.
        ImageViewCompat.setImageTintList(tab?.customView?.findViewById<AppCompatImageView>(R.id.icon) as AppCompatImageView, null)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        (tab?.customView?.findViewById<View>(R.id.selectorView) as View).visibility = View.VISIBLE
        (tab?.customView?.findViewById<TextView>(com.facebook.R.id.title) as TextView)
            .setTextColor(CommonUtil.getColorFromAttr(R.attr.black))
        // The tint comes from the theme attribute bottom_nav_selected_color, read through
        // CommonUtil.getColorFromAttr.
        ImageViewCompat.setImageTintList(
            tab?.customView?.findViewById<AppCompatImageView>(R.id.icon) as AppCompatImageView,
            ColorStateList.valueOf(CommonUtil.getColorFromAttr(R.attr.bottom_nav_selected_color))
        )
    }

}
