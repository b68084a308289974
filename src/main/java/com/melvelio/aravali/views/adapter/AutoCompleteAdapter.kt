/*
 * Suggests tags for a comma-separated text field and remembers which suggestions the user picked.
 * The filter takes the last term, runs a blocking search call, and publishes the results into
 * resultList, which getView, getItem and getCount read. A click on a row stores its DataItem in
 * idsHashMap by id and passes the item to listener. setPreSelectedItems fills the same map in
 * advance. getIds and getNonSelectedTitles then split the final text and look each term up in that
 * map by title.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.model.DataItem
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.network.IAPIService

class AutoCompleteAdapter(
    private val mContext: Context,
    var listener: (Any?) -> Unit,
) : BaseAdapter(), Filterable {

    val mKukuFMApplication: KukuFMApplication = KukuFMApplication.getInstance()
    val apiService: IAPIService = mKukuFMApplication.getAPIService()
    val appDisposable = AppDisposable()
    /**
     * Replaced as a whole on each non-empty publish; an empty result leaves the previous
     * suggestions in place.
     */
    private var resultList: List<Any> = ArrayList()
    /**
     * Picked or preselected items keyed by id, so picking the same item twice keeps one entry;
     * title lookups scan the values.
     */
    private var idsHashMap: HashMap<Int, DataItem> = HashMap()

    override fun getFilter() = object : Filter() {
        // Android runs this on a worker thread, which is what lets search block on its network
        // call here.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            if (constraint != null && constraint.toString().isNotEmpty()) {
                // Only the last comma-separated term is searched
                val parts = constraint.toString().split(",")
                val result: ArrayList<DataItem>
                if (parts.isNotEmpty()) {
                    val lastValue = parts[parts.size - 1]
                    // For "rock, ja" only "ja" is sent.
                    result = search(lastValue.trim())
                } else {
                    result = search(constraint.toString())
                }
                filterResults.values = result
                filterResults.count = result.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null && results.count > 0) {
                resultList = results.values as ArrayList<Any>
                notifyDataSetChanged()
            } else {
                // Nothing matched: resultList keeps its old contents and the dropdown is told its
                // data is invalid.
                notifyDataSetInvalidated()
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        try {
            if (convertView == null) {
                convertView =
                    LayoutInflater.from(mContext).inflate(R.layout.item_auto_complete, parent, false)
            }
            val objectItem = resultList[position]
            // If the layout lacks this id the call throws, the catch below prints it, and the view
            // is returned unfilled.
            val textView = convertView?.findViewById<TextView>(com.facebook.R.id.title)!!
            // Only DataItem rows set text, so a recycled view bound to any other object keeps its
            // previous title.
            if (objectItem is DataItem) {
                textView.text = objectItem.title
            }
            convertView.isClickable = true
            convertView.setOnClickListener {
                if (objectItem is DataItem) {
                    // Recorded before the listener runs, so a listener that calls getIds already
                    // sees this item.
                    idsHashMap[objectItem.id!!] = objectItem
                }
                listener(objectItem)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return resultList[position]
    }

    /**
     * Ids are positions, so they are not stable when a new result list is published.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return resultList.size
    }

    fun search(value: String): ArrayList<DataItem> {
        Log.d("Start Search", "----------- $value")
        // Waits for the first emission of the tag search with type "creator"; a null body or null
        // suggestions makes the !! throw.
        val searchResponse = mKukuFMApplication.getAPIService().searchUserTags(value, "creator")
            .blockingFirst()?.body()
        return searchResponse?.suggestions!!
    }

    /**
     * Maps each comma-separated title to a stored id and skips unknown ones: with Rock=3 and
     * Jazz=7 stored, "rock, Blues ,jazz" gives "3,7".
     */
    fun getIds(values: String): String {
        val parts = values.split(",")
        val result = StringBuilder()
        for (str in parts) {
            val dataItem = getDataItemByName(str.trim().toLowerCase())
            if (dataItem != null) {
                if (result.toString().isNotEmpty()) {
                    result.append(",${dataItem.id}")
                } else {
                    result.append(dataItem.id.toString())
                }
            }
        }
        return result.toString()
    }

    /**
     * Counterpart of getIds that keeps unmatched non-blank terms untrimmed, so "Rock, Blues" with
     * only Rock stored returns " Blues".
     */
    fun getNonSelectedTitles(values: String): String {
        val parts = values.split(",")
        val result = StringBuilder()
        for (str in parts) {
            val dataItem = getDataItemByName(str.trim().toLowerCase())
            if (dataItem == null) {
                if (str.trim().isNotEmpty()) {
                    if (result.toString().isNotEmpty()) {
                        result.append(",$str")
                    } else {
                        result.append(str)
                    }
                }
            }
        }
        return result.toString()
    }

    fun setPreSelectedItems(items: ArrayList<DataItem>) {
        for (i in 0 until items.size)
            // Blank titles are skipped because no typed term could match them by name; a null
            // title or id throws.
            if (items[i].title!!.trim().isNotEmpty())
                idsHashMap[items[i].id!!] = items[i]
    }

    fun getDataItemByName(name: String): DataItem? {
        // Case-insensitive linear scan; if two ids share a title, HashMap iteration order decides
        // which one is returned.
        for ((_, _dataItem) in idsHashMap.entries) {
            if (name.equals(_dataItem.title, true)) {
                return _dataItem
            }
        }
        return null
    }
}
