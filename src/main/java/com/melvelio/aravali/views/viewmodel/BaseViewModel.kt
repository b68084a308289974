package com.melvelio.aravali.views.viewmodel

import androidx.lifecycle.ViewModel
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.views.module.BaseModule

/**
 * Each view model names its module; the module's subscriptions end with the view model.
 */
abstract class BaseViewModel : ViewModel() {

    abstract fun setViewModel(): BaseModule

    val appDisposable: AppDisposable
        get() = setViewModel().appDisposable

    fun onDestroy() {
        appDisposable.dispose()
    }

    override fun onCleared() {
        super.onCleared()
        onDestroy()
    }
}
