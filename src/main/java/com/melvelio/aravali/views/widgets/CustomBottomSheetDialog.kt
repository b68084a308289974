package com.melvelio.aravali.views.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R

/**
 * A bottom sheet with a title, an optional subtitle and up to two buttons (yes / done and no /
 * cancel), built from the given layout during construction. The buttons report to listener, which
 * decides whether to dismiss; a button is shown only when asked for and labelled, and removeOkay
 * drops the done button. A sheet that is not cancelable stays up until a button (or the code)
 * dismisses it, as progress sheets need.
 */
class CustomBottomSheetDialog(
    resource: Int,
    title: String?,
    subTitle: String = "",
    isCancelable: Boolean,
    layoutInflater: LayoutInflater,
    context: Context,
    showDone: Boolean = true,
    showCancel: Boolean = true,
    yes: String,
    no: String,
    private val listener: Listener,
    removeOkay: Boolean = false
) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    interface Listener {
        fun onDone(view: CustomBottomSheetDialog)
        fun onCancel(view: CustomBottomSheetDialog)
    }

    private var titleTv: AppCompatTextView? = null
    private var subTitleTv: AppCompatTextView? = null

    init {
        val dialogView: View = layoutInflater.inflate(resource, null)
        titleTv = dialogView.findViewById(R.id.title)
        subTitleTv = dialogView.findViewById(R.id.subTitle)
        titleTv?.text = title
        setSubTitle(subTitle)

        // A button shows only when asked for and labelled.
        dialogView.findViewById<MaterialButton>(R.id.done)?.apply {
            visibility = if (showDone && !removeOkay && yes.isNotEmpty()) View.VISIBLE else View.GONE
            text = yes
            setOnClickListener { listener.onDone(this@CustomBottomSheetDialog) }
        }
        dialogView.findViewById<MaterialButton>(R.id.cancel)?.apply {
            visibility = if (showCancel && no.isNotEmpty()) View.VISIBLE else View.GONE
            text = no
            setOnClickListener { listener.onCancel(this@CustomBottomSheetDialog) }
        }
        setCancelable(isCancelable)
        setContentView(dialogView)
    }

    /**
     * An empty subtitle hides its line.
     */
    fun setSubTitle(text: String) {
        subTitleTv?.text = text
        subTitleTv?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Puts the percentage into the title of a download progress sheet, e.g. "Downloading 40%".
     */
    fun updateDownloadingPercentage(per: Int) {
        titleTv?.text = context.getString(R.string.downloading_with_percentage, "$per%")
    }
}
