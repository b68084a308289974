/*
 * Shows the screen where the user types the SMS code for phone login, and moves on to a next
 * screen once the code is accepted. It reads the number, country code, verification id and source
 * from its arguments, builds a Firebase phone credential from the typed code and passes it to
 * OTPFragmentViewModel. Results come back through the IModuleListener overrides: onCodeSent swaps
 * in a new verification id, onPhoneAuthCompleted asks for the user profile, and onGetMeApiSuccess
 * picks the next screen from the profile, the stored channels and the source string. Every
 * override with a body first returns when the fragment is no longer attached to an activity.
 */
package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.PhoneAuthProvider
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.LoginActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SettingActivity
import com.melvelio.aravali.views.activities.SuggestChannelActivity
import com.melvelio.aravali.views.module.OTPFragmentModule
import com.melvelio.aravali.views.viewmodel.OTPFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.UIComponentOtp

class OTPFragment : BaseFragment(), OTPFragmentModule.IModuleListener {

    /**
     * Starts as the id passed in the arguments. A resend replaces it through onCodeSent, so the
     * next submit builds its credential against the latest code.
     */
    private var mVerificationId: String? = null
    private var mNumber: String? = null
    private var mCountryCode: String? = null
    private var viewModel: OTPFragmentViewModel? = null
    /**
     * Compared by name with RxEventType constants in startMainActivity and onGetMeApiSuccess to
     * choose how the login flow ends.
     */
    private var source: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(OTPFragmentViewModel::class.java)

        if (arguments != null && arguments?.containsKey("source") == true)
            source = arguments?.getString("source")

        sendEvent("enter_otp_screen_viewed")

        // With no logged-in Firebase user, signs in anonymously first; onAnonymouslyAuthCompleted
        // ignores the result.
        if (!FirebaseAuthUserManager.isUserLoggedIn()) {
            val anonymousViewModel = viewModel
            anonymousViewModel?.loginAnonymously()

        }
        if (arguments != null) {
            mNumber = arguments?.getString(NUMBER)
            mCountryCode = arguments?.getString(COUNTRY_CODE)
            mVerificationId = arguments?.getString(VERIFICATION_ID)
        }

        // Inside settings only the back arrow shows, and on the login screen only the close
        // button. Any other host keeps the layout's own visibility.
        if (context is SettingActivity) {
            requireView().findViewById<FrameLayout>(R.id.backArrowFl).visibility = View.VISIBLE
            requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn).visibility = View.GONE
        } else if (context is LoginActivity) {
            requireView().findViewById<FrameLayout>(R.id.backArrowFl).visibility = View.GONE
            requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn).visibility = View.VISIBLE
        }

        // Editing the number, closing and going back all pop this fragment off the back stack.
        requireView().findViewById<AppCompatTextView>(R.id.editNumberTv).setOnClickListener { getFragmentManager()?.popBackStack() }
        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn).mRootLyt?.setOnClickListener { getFragmentManager()?.popBackStack() }

        requireView().findViewById<FrameLayout>(R.id.backArrowFl)?.setOnClickListener { getFragmentManager()?.popBackStack() }

        requireView().findViewById<MaterialButton>(R.id.loginBtn).setOnClickListener {
            // If building the credential throws IllegalArgumentException, the catch shows the
            // wrong-code toast and sends the error event, and submitCode is never called.
            try {
                val code = requireView().findViewById<UIComponentOtp>(R.id.otpView).getText().toString()
                val credential = PhoneAuthProvider.getCredential(mVerificationId
                        ?: "", code)
                sendEvent("enter_otp_screen_submitted")
                CommonUtil.hideKeyboard(context!!)
                viewModel?.submitCode(credential)
            } catch (e: IllegalArgumentException) {
                showToast(getString(R.string.verification_code_is_wrong), Toast.LENGTH_LONG)
                sendEvent("enter_otp_screen_error")
                e.printStackTrace()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.resendCodeTv)?.setOnClickListener {
            sendEvent("enter_otp_screen_resend_code_clicked")
            // The resend link stays disabled and dimmed to half opacity until onAuthError restores
            // it. onCodeSent does not re-enable it.
            requireView().findViewById<AppCompatTextView>(R.id.resendCodeTv)?.isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.resendCodeTv)?.alpha = 0.5f
            // Plain concatenation, so country code "+91" and number "9876543210" become
            // "+919876543210".
            val phoneNumber = mCountryCode + mNumber
            viewModel?.resendCode(phoneNumber)

        }

        requireView().findViewById<UIComponentOtp>(R.id.otpView).setFocusableInTouchMode(true)
        requireView().findViewById<UIComponentOtp>(R.id.otpView).setAnimationEnable(true)

        requireView().findViewById<AppCompatTextView>(R.id.otpTv).text = getString(R.string.we_have_sent_an_otp, mCountryCode,
                mNumber)
    }

    /**
     * Ends the host activity. The fragment's arguments are copied into the result intent as
     * extras.
     */
    private fun startMainActivity() {
        val bundle = arguments
        val intent = Intent()
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // When the source maps to a known event, listeners are notified instead of returning a result
        var hasStartedMainActivity = false
        if (source != null && !CommonUtil.textIsEmpty(source)) {
            // When get finds no constant for the source, or the source is empty, nothing is
            // published and the activity finishes with RESULT_OK.
            val rxEventType = RxEventType.get(source!!)
            if (rxEventType != null) {
                RxBus.publish(RxEvent.Action(rxEventType))
                // LOGGED_IN always follows the source-specific event, in that order.
                RxBus.publish(RxEvent.Action(RxEventType.LOGGED_IN))
                hasStartedMainActivity = true
            }
        }

        if (!hasStartedMainActivity) {
            getActivity()!!.setResult(Activity.RESULT_OK, intent)
        }
        getActivity()!!.finish()
    }


    /**
     * A named user from the signup wall goes to MainActivity or SuggestChannelActivity. A named
     * user from the shared audio upload flow who lacks required details goes to profile editing.
     * Any other named user ends through startMainActivity. Users without a name always get the
     * profile editor.
     */
    override fun onGetMeApiSuccess(response: UserResponse) {
        if (getActivity() == null || !isAdded) return
        if (response.user != null && response.user!!.hasName()) {
            val hasFinishedSignup = source?.equals(RxEventType.SIGNUP_WALL_VISIBLE.name)!!
            if (hasFinishedSignup) {
                // A null channel list counts as 0. With 2 saved channels, or with 0 but the
                // suggestion screen already seen, the flag is set and MainActivity opens. With 0
                // channels and the flag unset, SuggestChannelActivity opens.
                if (SharedPreferenceManager.getMyChannels()?.size ?: 0 > 0 || SharedPreferenceManager.isSuggestedChannelScreenViewed()) {
                    SharedPreferenceManager.setSuggestedChannelScreenViewed()
                    startActivity(Intent(context, MainActivity::class.java))
                } else {
                    startActivity(Intent(context, SuggestChannelActivity::class.java))
                }
                if (getActivity() != null) getActivity()!!.finish()
            } else {
                // Checks the user held in shared preferences, not the fresh response, for the
                // required fields.
                val hasEnteredRequiredFields = SharedPreferenceManager.getUser()?.hasRequiredDetails()!!
                if (!hasEnteredRequiredFields && source != null && source!!.equals(RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name, ignoreCase = false)) {
                    // Replaces this fragment inside the same container, so the host activity stays
                    // open for the profile step.
                    FragmentHelper.replace(R.id.container, getFragmentManager()!!, EditProfileFragment.newInstance(response.user!!, source!!, "create_episode_flow") as Fragment, "EditProfileFragment")
                } else {
                    startMainActivity()
                }
            }
        } else {
            val hasFinishedSignup = source?.equals(RxEventType.SIGNUP_WALL_VISIBLE.name)!!
            if (hasFinishedSignup) {
                if (SharedPreferenceManager.getMyChannels()?.size ?: 0 > 0 || SharedPreferenceManager.isSuggestedChannelScreenViewed()) {
                    SharedPreferenceManager.setSuggestedChannelScreenViewed()
                    startActivity(Intent(context, MainActivity::class.java))
                } else {
                    startActivity(Intent(context, SuggestChannelActivity::class.java))
                }
                if (getActivity() != null) getActivity()!!.finish()
            } else if (source != null && source!!.equals(RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name, ignoreCase = false)) {
                FragmentHelper.replace(R.id.container, getFragmentManager()!!, EditProfileFragment.newInstance(response.user, source!!, "create_episode_flow") as Fragment, "EditProfileFragment")
            } else {
                // Announces FINISH_MAIN_ACTIVITY before showing the profile editor with only the
                // user.
                RxBus.publish(RxEvent.Action(RxEventType.FINISH_MAIN_ACTIVITY))
                FragmentHelper.replace(R.id.container, getFragmentManager()!!, EditProfileFragment.newInstance(response.user) as Fragment, "EditProfileFragment")
            }
        }
    }


    /**
     * Shows the server message and stays on this screen, so the user can submit again.
     */
    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        if (getActivity() == null || !isAdded) return
        showToast(message, Toast.LENGTH_SHORT)

    }

    /**
     * Logs the success and fetches the profile. Its result arrives in onGetMeApiSuccess or
     * onGetMeApiFailure.
     */
    override fun onPhoneAuthCompleted() {
        if (getActivity() == null || !isAdded) return
        sendLoginStatusEvent("success", "")

        viewModel?.getMe()
    }

    override fun onAnonymouslyAuthCompleted() {

    }

    /**
     * Re-enables the resend link, shows the error and logs it with its message.
     */
    override fun onAuthError(error: String) {
        if (getActivity() == null || !isAdded) return
        requireView().findViewById<AppCompatTextView>(R.id.resendCodeTv)?.isEnabled = true
        requireView().findViewById<AppCompatTextView>(R.id.resendCodeTv)?.alpha = 1f
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show()
        sendLoginStatusEvent("failure",error)

    }

    /**
     * Only the stored id changes here. The link and the entered code are left as they are.
     */
    override fun onCodeSent(verificationId: String) {
        if (getActivity() == null || !isAdded) return
        mVerificationId = verificationId
    }

    private fun sendEvent(eventName: String?) {
        EventsManager
                .setEventName(eventName)
                .send()
    }

    /**
     * A status of "success" in any letter case sends only the status. Any other status also sends
     * the message property.
     */
    private fun sendLoginStatusEvent(status: String, message: String) {
        if (status.equals("success", true))
        EventsManager
                .setEventName("login_status")
                .addProperty("status", status)

                .send()
        else EventsManager
                .setEventName("login_status")
                .addProperty("status", status)
                .addProperty("message",message)
                .send()
    }

    companion object {

        const val NUMBER = "number"
        const val COUNTRY_CODE = "country_code"
        const val VERIFICATION_ID = "verification_id"

        /**
         * Arguments are attached only when both number and verificationId are non-null. Otherwise
         * the fragment has no arguments, so its number, code, id and source fields stay null.
         */
        fun newInstance(number: String?, countryCode: String, verificationId: String?, source: String?): OTPFragment {
            val fragment = OTPFragment()
            if (number != null && verificationId != null) {
                val args = Bundle()
                args.putString(NUMBER, number)
                args.putString(COUNTRY_CODE, countryCode)
                args.putString(VERIFICATION_ID, verificationId)
                args.putString("source", source)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
