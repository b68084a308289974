/*
 * Shows the settings screen for a user, hosting either a language-selection fragment or the
 * general settings fragment in the container view. The user comes from the launching intent's
 * "user" extra when it is present. Otherwise it is fetched with getMe(), falling back to the user
 * stored in SharedPreferenceManager when the body is empty or the call fails. Every path ends in
 * openSettingFragment, which hides the progress bar and picks the fragment from the intent's
 * "source" extra. Activity results are passed on only when an edit-profile fragment is in the
 * container.
 */
package com.melvelio.aravali.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import com.instabug.library.InstabugTrackingDelegate
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.fragments.AppLanguageFragment
import com.melvelio.aravali.views.fragments.EditProfileFragment
import com.melvelio.aravali.views.fragments.SettingsFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class SettingActivity : BaseActivity() {

    private val TAG = SettingActivity::class.java.simpleName
    /**
     * Set only on the intent-extra path; a fetched user goes straight to the fragment and is not
     * kept here.
     */
    private var mProfileMeta: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // With no "user" extra the progress bar stays visible until the fetchUser callback opens
        // the fragment.
        if (intent!!.hasExtra("user")) {
            mProfileMeta = intent!!.getParcelableExtra("user")
            openSettingFragment(mProfileMeta)
        } else {
            fetchUser()
        }
    }

    /**
     * Each touch is reported to Instabug when the application has it enabled, then dispatched as
     * usual.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if ((application as KukuFMApplication).instabugEnabled)
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(event, this)
        return super.dispatchTouchEvent(event)
    }

    private fun openSettingFragment(user: User?) {
        if (intent!!.hasExtra("source")) {
            val source = intent!!.getStringExtra("source")
            val preLoader = findViewById<View>(R.id.preLoader) as ProgressBar
            preLoader.visibility = View.GONE

            // Source "app_language" opens the language fragment; any other source opens general
            // settings and passes the source on, so "profile" gives
            // SettingsFragment.newInstance(user, "profile").
            if (source == "app_language") {
                // Receives the user argument, either from the "user" extra or from a getMe() fetch.
                FragmentHelper.replace(
                    R.id.container,
                    supportFragmentManager!!,
                    AppLanguageFragment.newInstance(user, source!!),
                    AppLanguageFragment.TAG
                )
            } else {
                FragmentHelper.replace(
                    R.id.container,
                    supportFragmentManager,
                    SettingsFragment.newInstance(user, source),
                    SettingsFragment.TAG
                )
            }
        } else {
            val preLoader = findViewById<View>(R.id.preLoader) as ProgressBar
            preLoader.visibility = View.GONE
            // Without a source extra the settings fragment is created with an empty source string.
            FragmentHelper.replace(
                R.id.container,
                supportFragmentManager,
                SettingsFragment.newInstance(user, ""),
                SettingsFragment.TAG
            )
        }
    }

    @SuppressLint("CheckResult")
    fun fetchUser() {
        // The request runs on the IO scheduler and the callbacks on the main thread, so they can
        // update views and replace fragments.
        KukuFMApplication.instance.getAPIService().getMe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                override fun onSuccess(response: Response<UserResponse>) {
                    // On an empty body the settings are shown with the stored user, if any.
                    if (response.body() != null) {

                        // A user already stored is kept, and the fetched one is saved only when
                        // none is stored, yet the fragment still receives the fetched user.
                        if (SharedPreferenceManager.getUser() == null)
                            SharedPreferenceManager.setUser(response.body()?.user!!)

                        val preLoader = findViewById<View>(R.id.preLoader) as ProgressBar
                        preLoader.visibility = View.GONE
                        openSettingFragment(response.body()!!.user)

                    } else {
                        openSettingFragment(SharedPreferenceManager.getUser())
                    }
                }

                // Failures are logged and the settings are shown with the stored user, if any.
                override fun onFailure(statusCode: Int, message: String) {
                    DebugLogger.d(TAG, message)
                    openSettingFragment(SharedPreferenceManager.getUser())
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a fragment of type EditProfileFragment currently in the container is handed the
        // result; any other fragment there gets nothing from this method.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is EditProfileFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }
}
