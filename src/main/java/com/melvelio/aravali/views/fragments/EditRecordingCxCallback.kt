/*
 * Implements the activity's fragment callback with an onDataSent that ignores its data.
 */
package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity

class EditRecordingCxCallback : InitiateNewEpisodeActivity.FragmentCallback {
    override fun onDataSent(data: String) {
    }
}
