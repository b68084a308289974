/*
 * Builds ViewModels for bottom-sheet fragments, handing each one the BottomSheetBaseFragment given
 * to the factory. create returns an instance of the first checked type that the requested class
 * accepts.
 */
package com.melvelio.aravali.views.viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melvelio.aravali.views.fragments.BottomSheetBaseFragment
import com.melvelio.aravali.views.viewmodel.CreateAndEditChannelFragmentViewModel
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel

class BottomSheetFragmentViewModelFactory(private val fragment: BottomSheetBaseFragment) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Checks run in order, so a requested class that both listed types extend gets a
        // PlayerFragmentViewModel.
        if (modelClass.isAssignableFrom(PlayerFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PlayerFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(CreateAndEditChannelFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CreateAndEditChannelFragmentViewModel(fragment) as T
        }
        if (modelClass.isAssignableFrom(CreateAndEditChannelFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CreateAndEditChannelFragmentViewModel(fragment) as T
        }

        // Reached for any class that no listed type can be assigned to.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
