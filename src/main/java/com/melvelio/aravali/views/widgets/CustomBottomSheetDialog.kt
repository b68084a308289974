package com.melvelio.aravali.views.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R

/**
 * A bottom sheet with a title, an optional subtitle and up to two buttons, built from the given
 * layout during construction. The done and cancel buttons report to listener, which decides
 * whether to dismiss; a button is shown only when asked for. A sheet that is not cancelable stays
 * up until a button (or the code) dismisses it, as progress sheets need.
 */
class CustomBottomSheetDialog(
    private val resource: Int,
    private val title: String,
    private val subTitle: String,
    private val cancelable: Boolean,
    private val inflater: LayoutInflater,
    private val ct: Context,
    private val showDone: Boolean,
    private val showCancel: Boolean,
    private val doneText: String,
    private val cancelText: String,
    private val listener: Listener
) : BottomSheetDialog(ct, R.style.BottomSheetDialog) {

    interface Listener {
        fun onDone(view: CustomBottomSheetDialog)
        fun onCancel(view: CustomBottomSheetDialog)
    }

    private var titleTv: AppCompatTextView? = null
    private var subTitleTv: AppCompatTextView? = null

    init {
        setView()
    }

    private fun setView() {
        val dialogView: View = inflater.inflate(resource, null)
        titleTv = dialogView.findViewById(R.id.title)
        subTitleTv = dialogView.findViewById(R.id.subTitle)
        titleTv?.text = title
        setSubTitle(subTitle)

        dialogView.findViewById<MaterialButton>(R.id.done)?.apply {
            visibility = if (showDone) View.VISIBLE else View.GONE
            text = doneText
            setOnClickListener { listener.onDone(this@CustomBottomSheetDialog) }
        }
        dialogView.findViewById<MaterialButton>(R.id.cancel)?.apply {
            visibility = if (showCancel) View.VISIBLE else View.GONE
            text = cancelText
            setOnClickListener { listener.onCancel(this@CustomBottomSheetDialog) }
        }
        setCancelable(cancelable)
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
        titleTv?.text = ct.getString(R.string.downloading_with_percentage, "$per%")
    }
}
