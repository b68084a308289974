/*
 * Shows one string per row and reports the tapped row's string through an ItemClickListener. The
 * listener is copied into each ViewHolder when it is created, so setClickListener has to run
 * before the rows are first created; holders created earlier keep a null listener and ignore taps.
 */
package com.melvelio.aravali.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_country_code.view.*

class CountryCodeAdapter(private val mData: ArrayList<String>) :
    RecyclerView.Adapter<CountryCodeAdapter.ViewHolder>() {
    // Null until setClickListener is called; read only in onCreateViewHolder.
    private var mClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_country_code, parent, false)
        return ViewHolder(view, mClickListener)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads by holder.adapterPosition rather than the position argument.
        val country = mData[holder.adapterPosition]
        holder.bind(country)
    }

    class ViewHolder(override val containerView: View, private var mClickListener: ItemClickListener?) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(value: String) {
            containerView.title.text = value
            // Re-installed on every bind so the closure captures the string currently shown in
            // this recycled row.
            containerView.setOnClickListener {
                mClickListener?.onItemClick(value)
            }
        }
    }

    fun setClickListener(itemClickListener: ItemClickListener) {
        mClickListener = itemClickListener
    }

    // Single callback taking the tapped row's string value.
    interface ItemClickListener {
        fun onItemClick(country: String)
    }
}
