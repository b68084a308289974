/*
 * Shows each notification as a tickable chip and keeps a caller-owned selection list in step with
 * taps. Binding marks a chip selected when the shared selectedItem list contains its item. A tap
 * flips the chip's look, adds or removes the item in that list, then calls the listener. The id
 * lists, the joined id string and the summary text are all derived from selectedItem at call time,
 * so they reflect every tap made so far.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.Notification
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chips_tick.*

class NotificationSelectorAdapter(
    val context: Context,
    val itemList: ArrayList<Notification>,
    val selectedItem: ArrayList<Notification>,
    val listener: (Any) -> Unit
) : RecyclerView.Adapter<NotificationSelectorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_chips_tick, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = itemList.size

    // The bound position is ignored; setData reads adapterPosition itself.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.setData()

    private fun ViewHolder.setData() {
        val item = itemList[adapterPosition]
        titleTv.text = item.title
        titleTv2.text = item.title
        // Membership is tested with contains, so it depends on Notification's equals.
        if (selectedItem.contains(item)) {
            parent.isSelected = true
            titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
            tickIv1.visibility = View.VISIBLE
            tickIv2.visibility = View.VISIBLE
        } else {
            parent.isSelected = false
            titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
            tickIv1.visibility = View.GONE
            tickIv2.visibility = View.GONE
        }
        // Toggles the chip and keeps the selection list in sync
        parent.setOnClickListener {
            // The view's own selected flag is taken as the current state, so it must match what
            // the bind step set from selectedItem.
            if (parent.isSelected) {
                parent.isSelected = false
                titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
                selectedItem.remove(itemList[adapterPosition])
                tickIv1.visibility = View.GONE
                tickIv2.visibility = View.GONE
            } else {
                parent.isSelected = true
                titleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                selectedItem.add(itemList[adapterPosition])
                tickIv1.visibility = View.VISIBLE
                tickIv2.visibility = View.VISIBLE
            }
            // The listener gets the item captured when the row was bound.
            listener.invoke(item)
        }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    // A fresh list each call, ordered as items were selected; every selected item must have a
    // non-null id or this throws.
    val selectedIds: ArrayList<Int> get() {
        return ArrayList(selectedItem.map { it.id!! })
    }

    fun getNotSelectedIds(): ArrayList<Int> {
        // Items are kept whenever they are not equal to any selected item, preserving itemList
        // order.
        val x = itemList.minus(selectedItem) as ArrayList<Notification>
        return ArrayList(x.map { it.id!! })
    }

    val selectedIdsInString: String get() {
        return TextUtils.join(",", selectedIds)
    }

    fun getSelectedSettings() = selectedItem

    // For 3 items with only "Offers" selected this returns "Offers". With none selected it returns
    // the no_notifications text, and with all 3 selected it returns the all_the_notifications
    // text. Titles must be non-null.
    fun getNotificationSettingSubText(): String {
        val selectedList = ArrayList<String>()
        getSelectedSettings().forEach { notification ->
            selectedList.add(notification.title!!)
        }
        return if (selectedIds.size <= 0)
            context.getString(R.string.no_notifications)
        else if (selectedIds.size == itemList.size)
            context.getString(R.string.all_the_notifications)
        else
            TextUtils.join(", ", selectedList)
    }
}
