/*
 * Shows a list of settings rows followed by one version row in a RecyclerView. The constructor
 * copies the given items into its own list and appends the Int VERSION_CODE, so getItemViewType
 * tells rows apart by whether the entry is a SettingItem. Binding fills the title and subtitle,
 * hiding each when empty. For the night-mode row it shows a toggle icon in place of the arrow.
 * Taps hand the item and its position to listener, and updateItem swaps in a changed item by
 * matching its type.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.SettingItem
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer

class AccountAdapter(
    val context: Context,
    val list: ArrayList<SettingItem>,
    val listener: (Any, Int) -> Unit
) : RecyclerView.Adapter<AccountAdapter.ViewHolder>() {
    companion object {
        /**
         * Serves both as the view type of the version row and as the marker entry appended to the
         * row list.
         */
        const val VERSION_CODE = 0
        const val SETTING_ITEM = 1
        /**
         * String keys matched against SettingItem.type; in this adapter only NIGHT_MODE changes
         * how a row is laid out.
         */
        const val LOGIN = "login"
        const val LOGOUT = "logout"
        const val INVITE_FRIEND = "invite_friend"
        const val RATE = "rate"
        const val CONTACT_US = "contact_us"
        const val FOLLOW_US_ON_INSTA = "follow_us_on_insta"
        const val FOLLOW_US_ON_FB = "follow_us_on_fb"
        const val NOTIFICATION_SETTING = "notification_setting"
        const val NIGHT_MODE = "night_mode"
        const val APP_LANGUAGE = "app_language"
        const val PAYMENT = "payment"
        const val VERIFICATION = "verification"
        const val SEND_FEEDBACK = "send_feedback"
    }

    // Setting items followed by a trailing version row
    private val commonItemLists = ArrayList<Any>().apply {
        // Copied once, so later changes to list are not seen; updateItem is how a row gets
        // changed.
        addAll(list)
        add(VERSION_CODE)
    }

    override fun getItemViewType(position: Int): Int {
        // With three setting items there are four rows: positions 0 to 2 give SETTING_ITEM, and
        // position 3, holding the 0 marker, gives VERSION_CODE.
        return if (commonItemLists[position] is SettingItem) SETTING_ITEM
        else VERSION_CODE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            SETTING_ITEM -> {
                val v =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_setting, parent, false)
                ViewHolder(v)
            }
            else -> {
                val v =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_version, parent, false)
                ViewHolder(v)
            }
        }
    }

    override fun getItemCount(): Int = commonItemLists.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // Writes a fixed version string rather than reading one at run time.
            VERSION_CODE -> {
                holder.containerView.findViewById<AppCompatTextView>(R.id.buildVersionTv).text =
                    "v1.6.42"
            }
            SETTING_ITEM -> {
                setSettingView(holder)
            }
        }
    }

    private fun setSettingView(holder: ViewHolder) {
        // Reads by adapterPosition rather than the bound position, so the cast assumes the holder
        // still sits on a setting row.
        val item = commonItemLists[holder.adapterPosition] as SettingItem
        when {
            item.title != null && !CommonUtil.textIsEmpty(item.title) -> {
                holder.containerView.findViewById<AppCompatTextView>(R.id.title).text = item.title
                holder.containerView.findViewById<AppCompatTextView>(R.id.title).visibility =
                    View.VISIBLE
            }
            else -> {
                holder.containerView.findViewById<AppCompatTextView>(R.id.title).visibility =
                    View.GONE
            }
        }
        when {
            item.subtitle != null && !CommonUtil.textIsEmpty(item.subtitle) -> {
                holder.containerView.findViewById<AppCompatTextView>(R.id.subtitle).text =
                    item.subtitle
                holder.containerView.findViewById<AppCompatTextView>(R.id.subtitle).visibility =
                    View.VISIBLE
            }
            else -> {
                holder.containerView.findViewById<AppCompatTextView>(R.id.subtitle).visibility =
                    View.GONE
            }
        }

        // Compared ignoring case. The icon's selected state copies the stored night-mode flag at
        // bind time, so after the flag changes the row needs a rebind, for instance through
        // updateItem.
        if (item.type.equals(NIGHT_MODE, true)) {
            holder.containerView.findViewById<AppCompatImageView>(R.id.dayMode).visibility =
                View.VISIBLE
            holder.containerView.findViewById<AppCompatImageView>(R.id.arrow).visibility = View.GONE
            holder.containerView.findViewById<AppCompatImageView>(R.id.dayMode).isSelected =
                SharedPreferenceManager.isNightMode()
        } else {
            holder.containerView.findViewById<AppCompatImageView>(R.id.dayMode).visibility =
                View.GONE
            holder.containerView.findViewById<AppCompatImageView>(R.id.arrow).visibility =
                View.VISIBLE

        }

        holder.containerView.setOnClickListener {
            // Passes the item captured at bind time and the holder's position at tap time.
            listener.invoke(item, holder.adapterPosition)
        }
    }

    fun updateItem(items: SettingItem) {
        // Replaces only the first row whose type equals the new item's type, compared
        // case-sensitively; with no match nothing changes and no refresh is sent.
        for (list in commonItemLists.indices) {
            if (commonItemLists[list] !is SettingItem) continue
            val item = commonItemLists[list] as SettingItem
            if (items.type == item.type) {
                commonItemLists[list] = items
                notifyItemChanged(list)
                break
            }
        }
    }

    /**
     * Implements LayoutContainer, so containerView is the inflated row that the bind methods
     * search.
     */
    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
