package com.melvelio.aravali.views.activities

import android.content.Intent
import android.os.Bundle
import com.melvelio.aravali.R
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.fragments.EditProfileFragment
import com.melvelio.aravali.views.fragments.LoginFragment

/**
 * Sign-in host. It opens LoginFragment with the "source" extra and the other extras (a channel
 * slug or user id to act on after login); the fragments go on to OTPFragment and
 * EditProfileFragment in R.id.container and finish this activity when done.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            FragmentHelper.replace(
                R.id.container,
                supportFragmentManager,
                LoginFragment.newInstance(intent.getStringExtra("source"), intent.extras),
                LoginFragment.TAG
            )
        }
    }

    /**
     * The crop screen of EditProfileFragment reports to this activity, so its result is handed on
     * to the fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is EditProfileFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
