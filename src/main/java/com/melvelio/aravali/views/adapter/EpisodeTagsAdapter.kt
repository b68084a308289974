/*
 * Shows a list of Tag items as selectable chips and tracks which ones the user has picked. Tapping
 * a chip flips its selected state and title colour, adds or removes its id and title in two
 * parallel lists, then hands the Tag to the listener. setAllSelected fills both lists with every
 * tag and notifies each row with the SET_SELECTED payload, which the payload overload of
 * onBindViewHolder applies by restyling the row in place. A full bind goes through setReportData,
 * which rebuilds the selection look from the id list, so recycled rows keep their state.
 * selectedIds and getSelectedReportsString read the lists back.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Tag
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chips.*

class EpisodeTagsAdapter(
    val context: Context,
    private val items: ArrayList<Tag>,
    val listener: (Any) -> Unit
) :
    RecyclerView.Adapter<EpisodeTagsAdapter.ViewHolder>() {

    companion object {
        const val SET_SELECTED = "set_selected"
    }


    // Ids and titles are added in pairs by every path, so the two lists grow together; this one
    // decides which rows look selected.
    private val selectedItem = arrayListOf<Int>()
    // Titles are kept in selection order and are only used to build the joined string in
    // getSelectedReportsString.
    private val selectedItemStrings = arrayListOf<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_chips, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A payload other than SET_SELECTED is ignored and leaves the row unchanged; only an empty
        // payload list falls through to a full bind.
        if (payloads.isNotEmpty()) {
            payloads.forEach { payload ->
                if (payload is String) {
                    if (payload == SET_SELECTED){
                        val item = items[holder.adapterPosition]
                        holder.parent.isSelected = true
                        holder.titleTv.setTextColor(
                            CommonUtil.getColorFromAttr(
                                R.attr.orange
                            )
                        )
                        // The check keeps a tag from being listed twice, for example when
                        // setAllSelected has already added it before this payload is applied.
                        if (!selectedItem.contains(item.id!!)) {
                            selectedItem.add(item.id!!)
                            selectedItemStrings.add(item.title!!)
                        }

                    }
                }
            }
        } else super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setReportData(holder)
    }

    private fun setReportData(holder: ViewHolder) {
        val item = items[holder.adapterPosition]
        SharedPreferenceManager.getAppLanguageEnum().code
        holder.titleTv.text = item.title
        holder.titleTv2.text = item.title
        // A tag with a null id counts as unselected.
        val isSel = item.id?.let { selectedItem.contains(it) } == true
        holder.parent.isSelected = isSel
        holder.titleTv.setTextColor(
            CommonUtil.getColorFromAttr(
                if (isSel) R.attr.orange else R.attr.textHeading
            )
        )

        // The listener runs after the toggle, so anything it reads through selectedIds already
        // includes this tap.
        holder.parent.setOnClickListener {
            if (holder.parent.isSelected) {
                holder.parent.isSelected = false
                holder.titleTv.setTextColor(
                    CommonUtil.getColorFromAttr(
                        R.attr.textHeading
                    )
                )
                selectedItem.remove(item.id!!)
                selectedItemStrings.remove(item.title)
            } else {
                holder.parent.isSelected = true
                holder.titleTv.setTextColor(
                    CommonUtil.getColorFromAttr(
                        R.attr.orange
                    )
                )
                selectedItem.add(item.id!!)
                selectedItemStrings.add(item.title!!)
            }
            listener.invoke(item)
        }

    }

    val selectedIds: ArrayList<Int> get() {
        return selectedItem
    }

    // Titles are joined in the order they were selected; for ["A","B","C"] the result is "A,B,C",
    // and an empty selection gives "".
    fun getSelectedReportsString(): String {
        val s = StringBuilder()
        for (i in selectedItemStrings.indices) {
            s.append(selectedItemStrings[i])

            /*
            * This if statement adds a comma to the end of every element
            * except the last one
            * */
            if (i < selectedItemStrings.size - 1) {
                s.append(",")
            }
        }


        return s.toString()
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    // Each row is notified with the SET_SELECTED payload, so the visible chips are restyled
    // without a full rebind.
    fun setAllSelected(){
        for(x in items.indices){
            val item = items[x]
            if (!selectedItem.contains(item.id!!)) {
                selectedItem.add(item.id!!)
                selectedItemStrings.add(item.title!!)
            }
            notifyItemChanged(x, SET_SELECTED)
        }
    }


}
