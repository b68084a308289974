/*
 * Array adapter that fills a layout chosen by the caller with DataItem titles, reading rows from
 * the list it was constructed with.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.facebook.R
import com.melvelio.aravali.model.DataItem

class DataItemArrayAdapter : ArrayAdapter<Any> {
    var layoutResourceId = 0
    /**
     * getView and getData index this list directly rather than going through getItem.
     */
    var items: ArrayList<Any>

    constructor(context: Context, layoutResourceId: Int, items: ArrayList<Any>) : super(
        context,
        layoutResourceId,
        items
    ) {
        this.layoutResourceId = layoutResourceId
        this.items = items
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        try {
            if (convertView == null) {
                convertView =
                    LayoutInflater.from(context).inflate(layoutResourceId, parent, false)
            }
            val objectItem: Any = items[position]
            // The layout must contain a TextView with this id; otherwise the error is printed and
            // the view is returned unfilled.
            val textView = convertView?.findViewById<TextView>(R.id.title)!!
            // Recycled views for objects that are not DataItem keep their previous text.
            if (objectItem is DataItem) {
                textView.text = objectItem.title
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return convertView!!
    }

    /**
     * Reads the stored list directly; an out-of-range position throws.
     */
    fun getData(position: Int): Any? {
        return items[position]
    }
}
