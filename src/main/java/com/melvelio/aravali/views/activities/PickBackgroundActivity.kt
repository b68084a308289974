package com.melvelio.aravali.views.activities

import android.os.Bundle
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.fragments.BackgroundPickerFragment

/**
 * Background music picker, started for a result by the recording editor. BackgroundPickerFragment
 * fills R.id.container and finishes this activity with the chosen LocalAudio (RESULT_OK), or it
 * is closed without one.
 */
class PickBackgroundActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_background)
        if (savedInstanceState == null) {
            FragmentHelper.replace(
                R.id.container,
                supportFragmentManager,
                BackgroundPickerFragment.newInstance(),
                BackgroundPickerFragment.TAG
            )
        }
    }
}
