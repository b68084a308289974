/*
 * Shows a grid of languages in a bottom sheet dialog: the inflated layout's langRecycle
 * RecyclerView gets a GridLayoutManager with columnCount columns, an AppLanguageAdapter that uses
 * item_language rows, and spacing from AppLanguageFragment.ItemDecoration. Setup runs in the
 * initializer. On a tap, the adapter is first given the chosen language's id, and only then does
 * the listener receive the language.
 */
package com.melvelio.aravali.views.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.views.adapter.AppLanguageAdapter
import com.melvelio.aravali.views.fragments.AppLanguageFragment

class GridBottomSheetDialog(
    var resource: Int,
    var mData: ArrayList<Language>,
    var inflater: LayoutInflater,
    var ct: Context,
    var columnCount: Int,
    var listener: (language: Language) -> Unit
) : BottomSheetDialog(ct, R.style.BottomSheetDialog) {

    init {
        setView()
    }

    private fun setView() {
        val dialogView: View? = inflater.inflate(resource, null)
        val recyclerView: RecyclerView? = dialogView?.findViewById(R.id.langRecycle)
        val adapter = AppLanguageAdapter(ct, mData, R.layout.item_language)
        // columnCount goes straight to GridLayoutManager, which requires at least one column.
        recyclerView?.layoutManager = GridLayoutManager(ct, columnCount)
        recyclerView?.addItemDecoration(
            AppLanguageFragment.ItemDecoration(
                0,
                0,
                0,
                20
            )
        )
        recyclerView?.adapter = adapter
        adapter.onClick(object : AppLanguageAdapter.RecyclerViewItemClickListener {
            override fun onClick(adapterPosition: Int, item: Language, it: View) {
                // item.id must be non-null here; a null id throws before the listener runs.
                adapter.setId(item.id!!)
                listener.invoke(item)
            }
        })
        setContentView(dialogView)
    }
}
