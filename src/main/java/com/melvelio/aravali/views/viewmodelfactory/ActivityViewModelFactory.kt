/*
 * Builds the activity ViewModels for ViewModelProvider, and each one gets the same BaseActivity
 * that was given to the factory. create tests the requested class against each supported type in
 * turn and returns an instance of the first that matches.
 */
package com.melvelio.aravali.views.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melvelio.aravali.views.activities.BaseActivity
import com.melvelio.aravali.views.viewmodel.ChannelEpisodeReorderActivityViewModel
import com.melvelio.aravali.views.viewmodel.MainActivityViewModel
import com.melvelio.aravali.views.viewmodel.SuggestChannelActivityViewModel

class ActivityViewModelFactory(private val activity: BaseActivity) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when the listed class equals or extends the requested one, and
        // that test is what makes the unchecked cast to T hold.
        if (modelClass.isAssignableFrom(MainActivityViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MainActivityViewModel(activity) as T
        }
        if (modelClass.isAssignableFrom(SuggestChannelActivityViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SuggestChannelActivityViewModel(activity) as T
        }

        if (modelClass.isAssignableFrom(ChannelEpisodeReorderActivityViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ChannelEpisodeReorderActivityViewModel(activity) as T
        }
        // Any requested class not covered by the three checks above ends here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
