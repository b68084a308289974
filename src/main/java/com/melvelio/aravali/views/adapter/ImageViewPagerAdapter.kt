/*
 * Supplies banner pages to InfinitePagerAdapter. Each getItemView call prepares one page view for
 * the Banner at that index of items, loads its image through ImageManager and wires a click that
 * hands that Banner to listener. The page count is the size of items.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Banner
import com.melvelio.aravali.views.widgets.scroller.InfinitePagerAdapter

class ImageViewPagerAdapter(val context: Context, val items: List<Banner>, val listener: (Banner) -> Unit) : InfinitePagerAdapter() {
    private val TAG = ImageViewPagerAdapter::class.java.simpleName
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A fresh item_image_slide view is inflated on every call, but convertView is used instead
     * whenever one is passed. The view is added to container before it is returned, and it is not
     * attached when container is null.
     */
    override fun getItemView(position: Int, convertView: View?, container: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_image_slide, container, false)
        var v = convertView ?: view
        if (v == null)
            v = view
        val picture = v.findViewById<AppCompatImageView>(R.id.picture)!!
        val flPicture = v.findViewById<FrameLayout>(R.id.flPicture)!!
        val banner = items[position]
        container?.addView(v)
        ImageManager.loadImage(picture, banner.image)
        // The click handler reads the Banner back from the tag, so a reused view reports the
        // banner bound to it last.
        flPicture.tag = banner
        flPicture.setOnClickListener { listener(flPicture.tag as Banner) }

        val res = context.resources
        if (position == 0) {
            flPicture.setPadding(res.getDimensionPixelSize(R.dimen.dp_5), 0, res.getDimensionPixelSize(R.dimen.dp_5), 0)
        } else if (position == items.size - 1) {
            flPicture.setPadding(res.getDimensionPixelSize(R.dimen.dp_5), 0, res.getDimensionPixelSize(R.dimen.dp_5), 0)
        } else {
            flPicture.setPadding(res.getDimensionPixelSize(R.dimen.dp_5), 0, res.getDimensionPixelSize(R.dimen.dp_5), 0)
        }
        return v
    }
}
