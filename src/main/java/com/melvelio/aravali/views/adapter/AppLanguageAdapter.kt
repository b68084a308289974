/*
 * Lists languages in a RecyclerView using a layout resource given by the caller, and marks the row
 * whose id equals selectedId in orange. A tap flips that row's selected state and color at once,
 * then reports the position, item and view to the listener set through onClick. setId stores a new
 * selection and rebinds every row, which replaces any tapped states with the stored one.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.utils.CommonUtil

class AppLanguageAdapter(
    val context: Context,
    private val itemList: ArrayList<Language>,
    val inflate: Int
) : RecyclerView.Adapter<AppLanguageAdapter.LanguageListViewHolder>() {

    /**
     * Stays -1 until setId is called; rows whose id is null are never marked.
     */
    private var selectedId: Int = -1
    private var listener: RecyclerViewItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageListViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(
                inflate,
                parent,
                false
            )
        return LanguageListViewHolder(context, view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: LanguageListViewHolder, position: Int) {
        val item = itemList[position]
        holder.titleTv.text = item.title
        holder.parent.setOnClickListener {

            // Taps do not clear other rows, so several rows can show as selected until the next
            // rebind.
            if (holder.parent.isSelected) {
                holder.parent.isSelected = false
                holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
            } else {
                holder.parent.isSelected = true
                holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
            }

            // The listener must be registered through onClick before any row is tapped.
            listener!!.onClick(
                holder.adapterPosition,
                item, it
            )
        }

        // Runs after the click listener is attached and sets the state shown at bind time,
        // whatever a former row in this holder showed.
        if (item.id != null && item.id == selectedId) {
            holder.parent.isSelected = true
            holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
        } else {
            holder.parent.isSelected = false
            holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
        }

    }

    fun setId(id: Int) {
        selectedId = id
        notifyDataSetChanged()
    }

    fun onClick(listener: RecyclerViewItemClickListener) {
        this.listener = listener
    }

    interface RecyclerViewItemClickListener {
        fun onClick(adapterPosition: Int, item: Language, it: View)
    }

    class LanguageListViewHolder(context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var titleTv: TextView = itemView.findViewById(com.kukufm.audiobook.R.id.titleTv)
        var parent: View = itemView.findViewById(com.kukufm.audiobook.R.id.parent)
    }
}
