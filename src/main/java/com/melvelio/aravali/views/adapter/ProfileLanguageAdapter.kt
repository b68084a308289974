package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Language
import kotlinx.android.extensions.LayoutContainer

/**
 * The languages a creator can pick for the profile, one row each with a tick on the selected one.
 * A tap goes to listener, which flips the language and calls selectDeselect.
 */
class ProfileLanguageAdapter(
    val context: Context,
    var items: ArrayList<Language>,
    val listener: (Language, Int) -> Unit
) : RecyclerView.Adapter<ProfileLanguageAdapter.ViewHolder>() {

    /**
     * The one selected language, or null when none is selected.
     */
    val selectedLanguage: Language?
        get() = items.firstOrNull { it.isSelected }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_playback_speed, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.containerView.findViewById<TextView>(R.id.title).text = item.title
        holder.containerView.setOnClickListener {
            listener.invoke(item, holder.adapterPosition)
        }
        holder.containerView.findViewById<View>(R.id.checked).visibility =
            if (item.isSelected) View.VISIBLE else View.INVISIBLE
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Clears every other language and keeps the given one's state, so at most one is selected.
     */
    fun selectDeselect(item: Language, selectedPos: Int) {
        for (pos in 0 until items.size) {
            if (pos != selectedPos) {
                items[pos].isSelected = false
            }
        }
        items[selectedPos].isSelected = item.isSelected
        notifyDataSetChanged()
    }
}
