/*
 * Shows languages as rows the user can toggle. The current selection lives in the adapter's own
 * copy of the starting selected list. Binding colours each row and sets its selected state from
 * that copy. A tap flips the row's selected state and colour, adds or removes the language in the
 * copy, and then tells the listener. Callers read the final selection through selectedLanguages.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.utils.CommonUtil

class ContentLanguageAdapter(
    val context: Context,
    private val itemList: ArrayList<Language>,
    selectedItemList: ArrayList<Language>
) : RecyclerView.Adapter<ContentLanguageAdapter.LanguagesAdapterViewHolder>() {

    private var listener: ContentLanguageAdapterListener? = null
    /**
     * A copy, so toggling never changes the list the caller passed in.
     */
    private val selectedItem: ArrayList<Language> = ArrayList(selectedItemList)

    /**
     * Exposes the live internal list, so the caller sees later toggles too.
     */
    val selectedLanguages: ArrayList<Language> get() {
        return selectedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguagesAdapterViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_language, parent, false)
        return LanguagesAdapterViewHolder(context, v)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: LanguagesAdapterViewHolder, position: Int) {
        val item = itemList[position]
        holder.titleTv.text = item.title
        // contains matches languages by Language equality, so the starting selection may hold
        // objects other than the ones in itemList.
        if (selectedItem.contains(item)) {
            holder.parent.isSelected = true
            holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
        } else {
            holder.parent.isSelected=false
            holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
        }
        holder.titleTv.text = item.title
        holder.parent.setOnClickListener {
            // The toggle decision reads the view's selected flag, which bind set from the list.
            // View and list therefore stay in step as long as nothing else changes either one.
            if (holder.parent.isSelected) {
                holder.parent.isSelected = false
                holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
                // The item is looked up by the position captured at bind time. remove drops only
                // the first equal entry.
                selectedItem.remove(itemList[position])
            } else {
                holder.parent.isSelected = true
                holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                selectedItem.add(itemList[position])
            }
            // The listener gets the holder's current adapter position, which can differ from the
            // position captured at bind time, along with the captured item and the tapped view.
            listener?.onClickItemAt(holder.adapterPosition, item, it)
        }
    }

    class LanguagesAdapterViewHolder(
        context: Context,
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(com.kukufm.audiobook.R.id.titleTv)
        var parent: FrameLayout = itemView.findViewById(com.kukufm.audiobook.R.id.parent)
    }

    /**
     * Registers the single listener; a later call replaces the earlier one.
     */
    fun onClick(listener: ContentLanguageAdapterListener) {
        this.listener = listener
    }

    interface ContentLanguageAdapterListener {
        fun onClickItemAt(position: Int, language: Language, view: View)
    }

}
