/*
 * Shows each genre in genresList as a tag whose text is the genre title, and reports a tapped tag
 * to the listener. Each bind looks up its genre by the holder's adapter position and sets a click
 * handler on the tag's parent view.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.Genre

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_genre_tag.*

class GenreTagsAdapter(
        val context: Context,
        val genresList: List<Genre>,
        val listener: (Genre, Int) -> Unit
) : RecyclerView.Adapter<GenreTagsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_genre_tag, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return genresList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setTagData(holder)
    }

    private fun setTagData(holder: ViewHolder) {
        // The holder's adapter position is used instead of the position argument; while binding,
        // the two are the same.
        val genre = genresList[holder.adapterPosition]
        holder.titleTv.text = genre.title
        holder.parent.setOnClickListener {
            // The genre is fixed at bind time, but the position is read again when the tag is
            // clicked.
            listener(genre, holder.adapterPosition)
        }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
