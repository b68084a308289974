/*
 * Shows one of three profile screens in the container, chosen from intent extras, and fetches the
 * current user from the API to show the edit screen when no routing extra is present. Touch events
 * go to Instabug when the application enables it, and activity results are passed on to the
 * fragment in the container.
 */
package com.melvelio.aravali.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.instabug.library.InstabugTrackingDelegate
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.fragments.ChannelVerificationFragment
import com.melvelio.aravali.views.fragments.EditProfileFragment
import com.melvelio.aravali.views.fragments.PaymentVerificationFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class EditProfileActivity : BaseActivity() {

    private var mProfileMeta: User? = null
    private val TAG = EditProfileActivity::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // In night mode the default status bar is kept; otherwise API 23 and above get dark status
        // bar icons and API 21–22 get an accent-coloured bar instead.
        if (!SharedPreferenceManager.isNightMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor  = ContextCompat.getColor(this, R.color.colorAccent)
            }
        }
        // The "user" extra only acts as a flag; the profile itself comes from shared preferences
        // on the next line.
        if (intent.hasExtra("user")) {
            mProfileMeta = SharedPreferenceManager.getUser()
            // When "to_edit_profile" is present, "goto" must be present too, or the !! throws.
            if (intent.hasExtra("to_edit_profile")) FragmentHelper.replace(R.id.container, supportFragmentManager, EditProfileFragment.newInstance(mProfileMeta, intent.getStringExtra("to_edit_profile")!!, intent.getStringExtra("goto")!!), "EditProfileFragment") else FragmentHelper.replace(R.id.container, supportFragmentManager, EditProfileFragment.newInstance(mProfileMeta), "EditProfileFragment")
        } else if (intent.hasExtra("to_channel_verification")) {
            // mProfileMeta is only assigned in the "user" branch, so it is still null when this
            // branch or the payment branch runs.
            FragmentHelper.replace(R.id.container, supportFragmentManager, ChannelVerificationFragment.newInstance(mProfileMeta), "ChannelVerificationFragment")
        } else if (intent.hasExtra("to_payment_verification")) {
            FragmentHelper.replace(R.id.container, supportFragmentManager, PaymentVerificationFragment.newInstance(mProfileMeta), "PaymentVerificationFragment")
        } else fetchUser()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if ((application as KukuFMApplication).instabugEnabled) InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The Disposable returned by subscribeWith is not kept, hence the suppressed lint check.
     */
    @SuppressLint("CheckResult")
    fun fetchUser() {
        // The request runs on an IO thread and results come back on the main thread, so the
        // fragment transaction happens on the UI thread.
        KukuFMApplication.getInstance().getAPIService().getMe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UserResponse>>() {
                override fun onSuccess(response: Response<UserResponse>) {
                    when {
                        // A null body falls through the when, leaving the container empty.
                        response.body() != null -> {
                            if (intent.hasExtra("to_edit_profile")) FragmentHelper.replace(R.id.container, supportFragmentManager, EditProfileFragment.newInstance(response.body()!!.user, intent.getStringExtra("to_edit_profile")!!, intent.getStringExtra("goto")!!), "EditProfileFragment") else FragmentHelper.replace(R.id.container, supportFragmentManager, EditProfileFragment.newInstance(response.body()!!.user), "EditProfileFragment")
                        }
                    }
                }

                // Failures are only logged, so the screen stays blank with no message to the user.
                override fun onFailure(code: Int, message: String) {
                    DebugLogger.d(TAG, message)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment currently in the container receives the result only if it is an
        // edit-profile or payment-verification fragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment != null && fragment is EditProfileFragment) fragment.onActivityResult(requestCode, resultCode, data)
        if (fragment != null && fragment is PaymentVerificationFragment) fragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only delegates to the base implementation.
     */
    override fun finish() {
        super.finish()
    }
}
