package com.melvelio.aravali.views.viewmodel

import android.content.Context
import android.view.LayoutInflater
import androidx.lifecycle.ViewModel
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.FloatingBottomSheetDialog

/**
 * Each view model names its module; the module's subscriptions end with the view model. It also
 * keeps the screen's one alert sheet and one list sheet, so a callback can dismiss them later.
 */
abstract class BaseViewModel : ViewModel() {

    abstract fun setViewModel(): BaseModule

    val appDisposable: AppDisposable
        get() = setViewModel().appDisposable

    private var bottomSheetDialog: CustomBottomSheetDialog? = null
    private var floatingBottomSheetDialog: FloatingBottomSheetDialog? = null

    fun onDestroy() {
        appDisposable.dispose()
        dismissBottomSheetDialog()
        dismissFloatingBottomSheetDialog()
    }

    override fun onCleared() {
        super.onCleared()
        onDestroy()
    }

    /**
     * Shows an alert sheet in place of any earlier one: isClickable lets a tap outside close it,
     * isCloseable and isCancellable show the ok and cancel buttons. listener hears true for ok
     * and false for cancel; the sheet stays up until dismissBottomSheetDialog.
     */
    fun showBottomSheetDialog(
        layoutResId: Int, title: String, message: String, isClickable: Boolean, layoutInflater: LayoutInflater,
        context: Context, isCloseable: Boolean, isCancellable: Boolean, okTitle: String, cancelTitle: String,
        listener: (Boolean) -> Unit
    ) {
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = CustomBottomSheetDialog(
            layoutResId, title, message, isClickable, layoutInflater, context, isCloseable, isCancellable, okTitle, cancelTitle,
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) = listener(true)
                override fun onCancel(view: CustomBottomSheetDialog) = listener(false)
            })
        bottomSheetDialog?.show()
    }

    fun dismissBottomSheetDialog() {
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
    }

    /**
     * Shows the items as a tappable list sheet and returns it; listener hears the tapped item and
     * its position.
     */
    fun showFloatingBottomSheetDialog(
        layout: Int, items: ArrayList<out Any>, inflater: LayoutInflater, context: Context,
        listener: (Any, Int) -> Unit
    ): FloatingBottomSheetDialog? {
        floatingBottomSheetDialog?.dismiss()
        floatingBottomSheetDialog = FloatingBottomSheetDialog(layout, ArrayList<Any>(items), inflater, context, listener = listener)
        floatingBottomSheetDialog?.show()
        return floatingBottomSheetDialog
    }

    fun dismissFloatingBottomSheetDialog() {
        floatingBottomSheetDialog?.dismiss()
        floatingBottomSheetDialog = null
    }
}
