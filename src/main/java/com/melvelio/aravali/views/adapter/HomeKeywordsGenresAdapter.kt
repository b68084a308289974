/*
 * Renders each Genre as a hashtag-style keyword chip in a RecyclerView, built from
 * item_home_keyword, and forwards the tapped Genre to the caller's listener. The item count comes
 * straight from genreList, and every bind sets the text and replaces the click handler on the
 * recycled view.
 */
package com.melvelio.aravali.views.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.Genre

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_keyword.view.*

class HomeKeywordsGenresAdapter(
    val context: Context,
    val genreList: ArrayList<Genre>,
    val listener: ((Genre) -> Unit)
) : RecyclerView.Adapter<HomeKeywordsGenresAdapter.HomeKeywordsHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeKeywordsHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_home_keyword, parent, false)

        return HomeKeywordsHolder(v)
    }

    override fun getItemCount(): Int {
        return genreList.size
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: HomeKeywordsHolder, position: Int) {

        // A "#" is put before the title, so a genre titled "Drama" shows as "#Drama".
        holder.containerView.tvKeyword.text = "#${genreList[holder.adapterPosition].title}"
        holder.containerView.tvKeyword.setOnClickListener {
            // The lookup happens at tap time through adapterPosition, so the Genre passed on
            // matches the row's current slot.
            listener.invoke(genreList[holder.adapterPosition])
        }
    }

    class HomeKeywordsHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
