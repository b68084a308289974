/*
 * Displays each ContentType title as a tappable tag in a RecyclerView and hands the tapped
 * ContentType to the caller's listener. Views come from item_genre_tag, and the row count follows
 * contentTypeList. Each bind both fills the title and attaches the click handler.
 */
package com.melvelio.aravali.views.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.ContentType

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_genre_tag.view.*

class HomeKeywordsContentTypeAdapter(
    val context: Context,
    val contentTypeList: ArrayList<ContentType>,
    val listener: ((ContentType) -> Unit)
) : RecyclerView.Adapter<HomeKeywordsContentTypeAdapter.HomeKeywordsHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeKeywordsHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_genre_tag, parent, false)

        return HomeKeywordsHolder(view)
    }

    override fun getItemCount(): Int {
        return contentTypeList.size
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: HomeKeywordsHolder, position: Int) {

        holder.containerView.titleTv.text = contentTypeList[holder.adapterPosition].title
        holder.containerView.titleTv.setOnClickListener {
            // The index is read when the tag is tapped, not when it was bound, so the listener
            // gets the item at the holder's current position.
            listener.invoke(contentTypeList[holder.adapterPosition])
        }
    }

    class HomeKeywordsHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
    }
}
