/*
 * Renders ContentType entries as tappable chips and keeps a running selection of the ones the user
 * has tapped on. Binding writes the title into both text views and installs a click listener that
 * flips the chip view's selected state, recolors titleTv, adds or removes the item's id and title
 * in two parallel lists and finally hands the tapped item to listener. Callers read the selection
 * afterwards as an id list or as one comma-joined title string.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chips.*
import kotlinx.android.synthetic.main.item_chips.view.*

class ContentTypeAdapter(
    val context: Context,
    private val reasonList: ArrayList<ContentType>,
    val listener: (Any) -> Unit
) :
    RecyclerView.Adapter<ContentTypeAdapter.ViewHolder>() {

    // Ids in the order they were selected; removal is by value, so deselecting drops the first
    // matching id.
    private val selectedItem = ArrayList<Int>()
    // Titles kept in step with selectedItem, for getSelectedReportsString.
    private val selectedItemStrings = ArrayList<String>()

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_chips, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return reasonList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setReportData(holder)
    }

    private fun setReportData(holder: ViewHolder) {
        val item = reasonList[holder.adapterPosition]
        SharedPreferenceManager.getAppLanguageEnum().code

        holder.containerView.titleTv.text = item.title
        holder.containerView.titleTv2.text = item.title

        // The chip view's isSelected flag is the only record of whether this row is on, so each
        // tap toggles from whatever that flag currently says.
        holder.parent.setOnClickListener {
            if (holder.parent.isSelected) {
                holder.parent.isSelected = false
                holder.containerView.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
                // item.id must be non-null here and when adding, or !! throws inside the click
                // handler.
                selectedItem.remove(item.id!!)
                selectedItemStrings.remove(item.title)
            } else {
                holder.parent.isSelected = true
                holder.containerView.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                selectedItem.add(item.id!!)
                selectedItemStrings.add(item.title!!)
            }
            listener.invoke(item)
        }
    }

    // Returns the same list the adapter keeps changing, so later taps alter what a caller already
    // holds.
    fun getSelectedReportIds(): ArrayList<Int> = selectedItem

    fun getSelectedReportsString(): String {
        val stringBuilder = StringBuilder()
        // Adds a comma after every title but the last: ["Music", "News"] gives "Music,News", and
        // no selection gives an empty string.
        for (i in selectedItemStrings.indices) {
            stringBuilder.append(selectedItemStrings[i])
            if (i < selectedItemStrings.size - 1) {
                stringBuilder.append(",")
            }
        }
        return stringBuilder.toString()
    }
}
