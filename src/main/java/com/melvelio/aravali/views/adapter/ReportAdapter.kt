/*
 * Shows a list of feedback reasons as toggleable rows, labelling each in English or Hindi
 * according to the app language setting. Tapping a row flips its selected state and text colour,
 * adds or removes the reason's id and title in two parallel lists, and then passes the tapped view
 * to the listener. Callers read the picks back through getSelectedReportIds and
 * getSelectedReportsString.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.feedback.FeedBackReason
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_report.*

class ReportAdapter(
    val context: Context,
    private val reasonList: ArrayList<FeedBackReason>,
    val listener: (Any) -> Unit
) :
    RecyclerView.Adapter<ReportAdapter.ViewHolder>() {

    // Ids of the chosen reasons, in the order they were picked; selectedItemStrings holds their
    // titles alongside.
    private val selectedItem = ArrayList<Int>()
    private val selectedItemStrings = ArrayList<String>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return reasonList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setReportData(holder)
    }

    private fun setReportData(holder: ViewHolder) {
        val `object` = reasonList[holder.adapterPosition]
        val code = SharedPreferenceManager.getAppLanguageEnum().code
        // A language other than English or Hindi sets no text, so the row keeps whatever the
        // layout or a recycled holder already showed.
        if (code == LanguageEnum.ENGLISH.code) {
            holder.titleTv.text = `object`.language.english
            holder.titleTv2.text = `object`.language.english
        } else if (code == LanguageEnum.HINDI.code) {
            holder.titleTv.text = `object`.language.hindi
            holder.titleTv2.text = `object`.language.hindi
        }
        // Selection is restored from the id list on each bind, because a recycled holder may carry
        // another row's state.
        val selected = selectedItem.contains(`object`.id)
        holder.parent.isSelected = selected
        holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(if (selected) R.attr.orange else R.attr.textHeading))
        // Toggle the selection of this reason and report the click
        holder.parent.setOnClickListener { v: View? ->
            if (holder.parent.isSelected) {
                holder.parent.isSelected = false
                holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
                selectedItem.remove(`object`.id)
                selectedItemStrings.remove(`object`.title)
            } else {
                holder.parent.isSelected = true
                holder.titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                selectedItem.add(
                    `object`.id)
                selectedItemStrings.add(`object`.title)
            }
            listener(v!!)
        }
    }

    fun getSelectedReportIds(): ArrayList<Int> {
        // Returns the live list, so later taps change what the caller holds.
        return selectedItem
    }

    fun getSelectedReportsString(): String {
        val sb = StringBuilder()
        for (i in selectedItemStrings.indices) {
            sb.append(selectedItemStrings[i])
            // Commas go only between titles: ["Spam", "Abuse"] gives "Spam,Abuse", and with
            // nothing picked the loop appends nothing.
            if (i < selectedItemStrings.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
