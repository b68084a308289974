/*
 * Runs a sign-in screen offering phone, Google and Facebook login plus an optional skip, and
 * routes the user onward once a profile is fetched. onViewCreated creates the view model, signs in
 * anonymously when no Firebase user exists, sets up the header and reads `source`;
 * onActivityCreated then wires the social buttons, the phone field and the phone login button. The
 * view model reports back through the IModuleListener callbacks: a sent code opens OTPFragment,
 * and a completed login calls getMe, whose success picks between finishing the activity and
 * opening EditProfileFragment. The `source` argument and `mCountryCode` are shared state that
 * shape the header, the analytics events and the routing after login.
 */
package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.CallbackManager
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.GoogleAuthProvider
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.utils.PhoneNumberUtils
import com.melvelio.aravali.views.activities.LoginActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SettingActivity
import com.melvelio.aravali.views.activities.SuggestChannelActivity
import com.melvelio.aravali.views.adapter.CountryCodeAdapter
import com.melvelio.aravali.views.module.LoginFragmentModule
import com.melvelio.aravali.views.viewmodel.LoginFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn

/**
 * Acts as the view model's listener: most callbacks below return early when the fragment is no
 * longer attached, because they touch views, fragmentManager or requireActivity.
 */
class LoginFragment : BaseFragment(), LoginFragmentModule.IModuleListener {

    companion object {

        val TAG: String = LoginFragment::class.java.simpleName

        const val EMAIL = "email"
        const val PUBLIC_PROFILE = "public_profile"

        /**
         * Arguments are attached only when source is non-null, so a bundle passed with a null
         * source is dropped. The bundle is merged after "source", so a "source" key inside it
         * replaces the one given here.
         */
        fun newInstance(source: String?, bundle: Bundle?): LoginFragment {
            val fragment = LoginFragment()
            if (source != null) {
                val args = Bundle()
                args.putString("source", source)
                if (bundle != null)
                    args.putAll(bundle)
                fragment.arguments = args
            }
            return fragment
        }
    }

    private var viewModel: LoginFragmentViewModel? = null
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Built in setupFacebookAndGoogle and released in onPause; the Google button builds its
     * sign-in intent from it.
     */
    var mGoogleApiClient: GoogleApiClient? = null

    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private val RC_SIGN_IN_GOOGLE = 9001
    /**
     * Country dialing digits without the plus sign; null means no country was picked, and callers
     * fall back to "91".
     */
    private var mCountryCode: String? = null
    /**
     * Filled from the "source" argument in initializeHeader; it picks the header text, tags every
     * event and steers routing in onGetMeApiSuccess and startMainActivity.
     */
    private var source: String? = null
    private var countryCodeAdapter: CountryCodeAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model must exist before the anonymous sign-in below and before
        // onActivityCreated reads its facebookCallback.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(LoginFragmentViewModel::class.java)
        if (!FirebaseAuthUserManager.isUserLoggedIn()) viewModel?.loginAnonymously()
        // Also reads `source` and sends "login_screen_viewed", so the back and close handlers
        // below see the final source.
        initializeHeader()
        requireView().findViewById<FrameLayout>(R.id.backArrowFl)?.setOnClickListener {
            fragmentManager?.popBackStack()
            sendEvent("login_screen_dismissed")
        }
        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.mRootLyt?.setOnClickListener {
            activity?.finish()
            sendEvent("login_screen_dismissed")
            // This is a substring match, so any source that contains the enum name also closes the
            // new-episode screen.
            if (source != null && source!!.contains(RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name)) {
                RxBus.publish(RxEvent.Action(RxEventType.FINISH_INITIATE_NEW_EPISODE_ACTIVITY))
            }
        }
        // Skip is offered only when the signup wall is on, signup is not mandatory and the user
        // has not skipped before.
        if (FirebaseRemoteConfigManager.getBoolean("signup_wall_visible") && !FirebaseRemoteConfigManager.getBoolean("signup_mandatory") && !SharedPreferenceManager.isAuthSkipped()) {
            requireView().findViewById<FrameLayout>(R.id.skipCont)?.visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.skip)?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    // The skip label is swapped for a spinner. The phone login handler refuses to
                    // run while this spinner is visible.
                    if (ConnectivityReceiver.isConnected(activity)) {
                        requireView().findViewById<AppCompatTextView>(R.id.skip)?.visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.skipProgress)?.visibility = View.VISIBLE
                        AuthManager.signInAnonymously(object : AuthManager.IAuthCredentialAnonymouslyLoginCallback {

                            override fun onSignInAnonymously() {
                                // The callback can arrive after the fragment is detached, and the
                                // code below needs requireActivity.
                                if (!isAdded) return
                                // Remembered so that skip is not offered again; onGetMeApiSuccess
                                // sets it back to false after a real login.
                                SharedPreferenceManager.setAuthSkipped(true)
                                loadSuggesttedChannelOrMainActivity()
                                activity?.finish()
                            }
                        })
                        return
                    }
                    showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                }
            })

        }
    }

    /**
     * Opens MainActivity when the suggested-channel screen was already seen, otherwise
     * SuggestChannelActivity.
     */
    fun loadSuggesttedChannelOrMainActivity() {
        if(SharedPreferenceManager.isSuggestedChannelScreenViewed())
            startActivity(Intent(requireActivity(), MainActivity::class.java))
        else
            startActivity(Intent(requireActivity(), SuggestChannelActivity::class.java))
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so viewModel is already set when initialize registers its
        // facebookCallback.
        initialize()
        requireView().findViewById<MaterialButton>(R.id.phoneLoginBtn)?.setOnClickListener {
            // The handler stops when offline or while either spinner shows, and every one of these
            // cases shows the no-internet toast. The `!!` throws if either progress view is absent
            // from the layout.
            if (!ConnectivityReceiver.isConnected(context) || requireView().findViewById<ProgressBar>(R.id.skipProgress)?.let { it.visibility == View.VISIBLE }!! || requireView().findViewById<ProgressBar>(R.id.loginProgress)?.let { it.visibility == View.VISIBLE }!!) {
                showToast(requireContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            sendEvent("login_screen_login_clicked")
            // Fewer than 2 characters only turns the title orange. Exactly 2 digits passes this
            // check, while the TextWatcher restores the colour only above 2.
            if (requireView().findViewById<TextInputEditText>(R.id.inputEt).text.toString().length < 2) {
                requireView().findViewById<AppCompatTextView>(R.id.title).setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                return@setOnClickListener
            }
            CommonUtil.hideKeyboard(requireContext())
            // Matches the "+91" that initialize pre-fills in the country field when the user never
            // opened the picker.
            if (mCountryCode == null) mCountryCode = "91"
            val mobile = requireView().findViewById<TextInputEditText>(R.id.inputEt)?.text.toString()
            viewModel?.signInWithPhone(mobile, mCountryCode!!)
            // The spinner stays on until onCodeSent or onAuthError turns it off.
            toggleLoginButtonProgress(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // getResult throws ApiException when Google sign-in did not succeed; that case is only
        // printed, and the button is re-enabled by its own timer.
        if (requestCode == RC_SIGN_IN_GOOGLE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)!!
                // The ID token, available because requestIdToken was set in
                // setupFacebookAndGoogle, is turned into a Firebase credential; no access token is
                // passed.
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                viewModel?.signInWithGoogle(credential)
            } catch (e: ApiException) {
                // Google Sign In failed
                e.printStackTrace()
            }
        }
    }


    private fun initializeHeader() {
        // In LoginActivity with no source, the header shows the plain login title with no back or
        // close. With a source, it shows that source's title and hides close only for the signup
        // wall. SettingActivity shows the back arrow instead, and other hosts keep the layout
        // defaults.
        if (context != null && context is LoginActivity) {
            if (arguments == null || arguments?.containsKey("source") != true || CommonUtil.textIsEmpty(arguments?.getString("source"))) {
                requireView().findViewById<AppCompatTextView>(R.id.headerTv)?.text = getString(R.string.login)
                requireView().findViewById<FrameLayout>(R.id.backArrowFl)?.visibility = View.GONE
                requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.visibility = View.GONE
            } else {
                source = arguments?.getString("source")
                requireView().findViewById<AppCompatTextView>(R.id.headerTv)?.text = getHeaderText(source!!)
                requireView().findViewById<FrameLayout>(R.id.backArrowFl)?.visibility = View.GONE
                if(source == RxEventType.SIGNUP_WALL_VISIBLE.name){
                    requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.visibility = View.GONE
                }else{
                    requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.visibility = View.VISIBLE
                }
            }
        } else if (context is SettingActivity) {
            requireView().findViewById<FrameLayout>(R.id.backArrowFl)?.visibility = View.VISIBLE
            requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)?.visibility = View.GONE
        }

        // The source is read again whatever the host, so a SettingActivity host also tags events
        // and routes by it.
        if (arguments?.containsKey("source") == true) {
            source = arguments?.getString("source")
        }
        sendEvent("login_screen_viewed")
    }

    private fun sendEvent(eventName: String) {

        // Falls back to "loginActivity" for a null or empty source. getHeaderText maps that value
        // to the generic signup message.
        val source: String = if (this.source != null && !CommonUtil.textIsEmpty(this.source)) this.source!! else "loginActivity"
        // The current phone field text.
        val since = requireView().findViewById<TextInputEditText>(R.id.inputEt)?.text.toString()
        val headerText = getHeaderText(source)
        // Either branch sends the event name with the source and the screen_title that
        // getHeaderText derives from it.
        if (eventName.equals("login_screen_login_clicked", true) && since.length > 2) {
            EventsManager.setEventName(eventName)
                .addProperty("source", source)
                .addProperty("screen_title", headerText)
                .send()
        } else {
            EventsManager.setEventName(eventName)
                .addProperty("source", source)
                .addProperty("screen_title", headerText)
                .send()
        }
    }

    /**
     * A success event carries only the status; any other status also carries the error message.
     */
    private fun sendLoginStatusEvent(status: String, message: String) {
        if (status.equals("success", true)) {
            EventsManager.setEventName("login_status")
                .addProperty("status", status)
                .send()
        } else {
            EventsManager.setEventName("login_status")
                .addProperty("status", status)
                .addProperty("message", message)
                .send()
        }
    }

    /**
     * Matching ignores case and the first match wins, so "subscribe" and the SUBSCRIBE name give
     * the same text. Any unlisted source, including the "loginActivity" fallback, gets the generic
     * signup text.
     */
    private fun getHeaderText(source: String): String {
        val headerTitle: String
        if (source.equals(RxEventType.LIBRARY.name, true))
            headerTitle = getString(R.string.login_library_message)
        else if (source.equals(RxEventType.SUBSCRIBE.name, true))
            headerTitle = getString(R.string.login_subscribe_message)
        else if (source.equals("subscribe", true))
            headerTitle = getString(R.string.login_subscribe_message)
        else if (source.equals(RxEventType.PROFILE.name, true))
            headerTitle = getString(R.string.login_profile_message)
        else if (source.equals(RxEventType.SIGNUP_WALL_VISIBLE.name, true))
            headerTitle = getString(R.string.login)
        else if (source.equals(RxEventType.EPISODE_COMMENT_LIKE.name, true))
            headerTitle = getString(R.string.login_to_like_comment)
        else if (source.equals(RxEventType.ACCOUNT_PROFILE_CLICKED.name, true))
            headerTitle = getString(R.string.login)
        else
            headerTitle = getString(R.string.these_feature_need_you_to_signup)

        return headerTitle
    }

    /**
     * Stops the auto-management bound to the activity in setupFacebookAndGoogle and disconnects
     * the client.
     */
    override fun onPause() {
        super.onPause()
        if (mGoogleApiClient != null) {
            mGoogleApiClient?.stopAutoManage(requireActivity())
            mGoogleApiClient?.disconnect()
        }
    }

    /**
     * The button text is cleared while the spinner shows and restored to the login label
     * afterwards.
     */
    private fun toggleLoginButtonProgress(toggle: Boolean) {
        with(requireView()) {
            findViewById<ProgressBar>(R.id.loginProgress).visibility = if (toggle) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(R.id.phoneLoginBtn).text = if (toggle) "" else getString(R.string.login)
        }
    }

    /**
     * Logs success, then fetches the profile; the result arrives in onGetMeApiSuccess or
     * onGetMeApiFailure.
     */
    override fun onPhoneAuthCompleted() {
        if (activity == null || !isAdded) return
        sendLoginStatusEvent("success", "")
        viewModel?.getMe()
    }

    /**
     * The profile is fetched only when a last signed-in Google account exists; otherwise nothing
     * follows the success event.
     */
    override fun onGoogleAuthCompleted() {
        if (activity == null || !isAdded) return
        sendLoginStatusEvent("success", "")
        val account = GoogleSignIn.getLastSignedInAccount(requireActivity())
        if (account != null) {
            val personName = account.displayName
            Toast.makeText(context, "Success " + personName, Toast.LENGTH_SHORT).show()
            viewModel?.getMe()
        }
    }

    override fun onFacebookAuthCompleted() {
        if (activity == null || !isAdded) return
        sendLoginStatusEvent("success", "")
        viewModel?.getMe()
    }

    /**
     * Stops the spinner and pushes OTPFragment with the typed number, "+" plus the country digits,
     * the verification id, and the source or the LIBRARY name when none is set.
     */
    override fun onCodeSent(verificationId: String) {
        if (activity == null || !isAdded) return

        toggleLoginButtonProgress(false)
        Toast.makeText(context, getString(R.string.getting_otp_automatically), Toast.LENGTH_SHORT).show()
        if (mCountryCode == null) mCountryCode = "91"
        FragmentHelper.add(R.id.container, fragmentManager!!, OTPFragment.newInstance(requireView().findViewById<TextInputEditText>(R.id.inputEt).text.toString(), "+$mCountryCode", verificationId, source ?: RxEventType.LIBRARY.name), "OTP")
    }

    override fun onAnonymouslyAuthCompleted() { }

    /**
     * The skipped flag is cleared before the attachment check, so it persists even if the fragment
     * is gone. The signup wall always goes to startMainActivity. A user with a name also goes
     * there, unless the stored user lacks required details and the source is one of the three
     * upload sources. A user without a name goes to EditProfileFragment, and outside the upload
     * sources FINISH_MAIN_ACTIVITY is also published.
     */
    override fun onGetMeApiSuccess(response: UserResponse) {
        SharedPreferenceManager.setAuthSkipped(false)
        if (activity == null || !isAdded) return
        if (source == RxEventType.SIGNUP_WALL_VISIBLE.name) {
            startMainActivity()
        } else if (response.user?.hasName() == true) {
            if (!SharedPreferenceManager.getUser()!!.hasRequiredDetails() && source != null && (source == RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name || source == RxEventType.ACCOUNT_UPLOAD_CLICKED.name || source == RxEventType.PROFILE_AUDIO_UPLOAD_CLICKED.name)) {
                FragmentHelper.replace(R.id.container, fragmentManager!!, EditProfileFragment.newInstance(response.user!!, source!!, "create_episode_flow"), "EditProfileFragment")
                return
            }
            startMainActivity()
        } else {
            if (source != null && (source == RxEventType.SHARED_AUDIO_UPLOAD_LOGIN.name || source == RxEventType.ACCOUNT_UPLOAD_CLICKED.name || source == RxEventType.PROFILE_AUDIO_UPLOAD_CLICKED.name)) {
                FragmentHelper.replace(R.id.container, fragmentManager!!, EditProfileFragment.newInstance(response.user!!, source!!, "create_episode_flow"), "EditProfileFragment")
            } else {
                FragmentHelper.replace(R.id.container, fragmentManager!!, EditProfileFragment.newInstance(response.user!!), "EditProfileFragment")

                RxBus.publish(RxEvent.Action(RxEventType.FINISH_MAIN_ACTIVITY))
            }
        }
    }

    override fun onAuthError(error: String) {
        if (activity == null || !isAdded) return
        // Every auth error, whatever its text, is shown as the incorrect-phone message on the
        // field and logged as a failure.
        requireView().findViewById<TextInputEditText>(R.id.inputEt)?.error = getString(R.string.error_phone_incorrect_message)
        toggleLoginButtonProgress(false)
        sendLoginStatusEvent("failure", error)
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        // Only the message is shown to the user.
        showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * The country field is made non-focusable, so a tap opens the bottom sheet instead of the
     * keyboard. The adapter is built once and reused by every sheet.
     */
    private fun initialize() {
        setupFacebookAndGoogle()
        setupEditText()
        requireView().findViewById<TextInputEditText>(R.id.countryCode)?.setText("+91")
        requireView().findViewById<TextInputEditText>(R.id.countryCode)?.isFocusable = false
        requireView().findViewById<TextInputEditText>(R.id.countryCode)?.setOnClickListener {
            showCountryCodeBottomSheet()
        }
        countryCodeAdapter = CountryCodeAdapter(PhoneNumberUtils.getCountryList())

    }

    private fun setupFacebookAndGoogle() {
        // requestIdToken is what makes account.idToken available in onActivityResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)
        // enableAutoManage ties the client to the activity lifecycle, and its connection-failure
        // listener is empty.
        mGoogleApiClient = GoogleApiClient.Builder(requireContext())
            .enableAutoManage(requireActivity()) { }
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()

        // This Facebook LoginButton is not added to the layout; the facebookBtn card triggers it
        // through performClick. The "rerequest" auth type asks again for permissions the user
        // declined earlier.
        val facebookButton = LoginButton(requireContext())
        facebookButton.setReadPermissions(listOf(EMAIL, PUBLIC_PROFILE))
        facebookButton.fragment = this
        facebookButton.setAuthType("rerequest")
        val callbackManager = CallbackManager.Factory.create()
        facebookButton.registerCallback(callbackManager, viewModel?.facebookCallback)

        requireView().findViewById<CardView>(R.id.facebookBtn)?.setOnClickListener {
            if (ConnectivityReceiver.isConnected(context)) {
                // The card is disabled for 500 ms to absorb repeated taps, and re-enabled only if
                // the fragment is still attached.
                requireView().findViewById<CardView>(R.id.facebookBtn)?.isEnabled = false
                sendEvent("login_screen_facebook_clicked")
                facebookButton.performClick()
                android.os.Handler().postDelayed({
                    if (isAdded) requireView().findViewById<CardView>(R.id.facebookBtn).isEnabled = true
                }, 500)
                return@setOnClickListener
            }
            showToast(requireContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
        }

        requireView().findViewById<CardView>(R.id.googleBtn)?.setOnClickListener {

            if (ConnectivityReceiver.isConnected(context)) {
                // The same guard as the Facebook card, but with a 1000 ms window.
                requireView().findViewById<CardView>(R.id.googleBtn)?.isEnabled = false
                sendEvent("login_screen_google_clicked")
                val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
                startActivityForResult(signInIntent, RC_SIGN_IN_GOOGLE)
                Handler().postDelayed({
                    if (isAdded) requireView().findViewById<CardView>(R.id.googleBtn).isEnabled = true
                }, 1000)
                return@setOnClickListener
            }
            showToast(requireContext()!!.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
        }
    }

    private fun setupEditText() {
        // Restricts the field to a numeric keyboard.
        requireView().findViewById<TextInputEditText>(R.id.inputEt)?.inputType = InputType.TYPE_CLASS_NUMBER
        requireView().findViewById<TextInputEditText>(R.id.inputEt)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Above 2 characters, the title returns from the orange warning to its normal
                // colour.
                if (s!!.length > 2) {
                    requireView().findViewById<AppCompatTextView>(R.id.title)?.setTextColor(CommonUtil.getColorFromAttr(R.attr.sideTextColor))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        requireView().findViewById<TextInputEditText>(R.id.inputEt)?.setOnClickListener {
            sendEvent("login_screen_phone_field_clicked")
        }
    }

    /**
     * The fragment arguments are copied into the result intent. The signup wall launches
     * MainActivity or SuggestChannelActivity. Any other recognised source is published on RxBus
     * together with LOGGED_IN, and no result is set. The activity is finished in every case.
     */
    private fun startMainActivity() {
        val intent = Intent()
        if (arguments != null) {
            intent.putExtras(arguments!!)
        }
        var shouldRxBusEvent = false
        if (source != null && !CommonUtil.textIsEmpty(source)) {
            val eventType = RxEventType.get(source!!)
            if (eventType != null) {
                if (eventType == RxEventType.SIGNUP_WALL_VISIBLE) {
                    // For example, with no channels and the suggested screen never seen,
                    // SuggestChannelActivity opens. With at least one channel, the screen is
                    // marked seen and MainActivity opens.
                    if (SharedPreferenceManager.getMyChannels().size > 0 || SharedPreferenceManager.isSuggestedChannelScreenViewed()) {
                        SharedPreferenceManager.setSuggestedChannelScreenViewed()
                        startActivity(Intent(requireActivity(), MainActivity::class.java))
                    } else {
                        startActivity(Intent(requireActivity(), SuggestChannelActivity::class.java))
                    }
                } else {
                    RxBus.publish(RxEvent.Action(eventType))
                    RxBus.publish(RxEvent.Action(RxEventType.LOGGED_IN))
                    shouldRxBusEvent = true
                }
            }
        }

        // The signup-wall path and unknown or missing sources reach here with the flag still
        // false, so they return RESULT_OK.
        if (!shouldRxBusEvent) {
            requireActivity().setResult(Activity.RESULT_OK, intent)
        }
        requireActivity().finish()
    }

    private fun showCountryCodeBottomSheet() {
        val dialog =
            BottomSheetDialog(requireContext(), R.style.BottomSheetDialog)
        val view = layoutInflater.inflate(
            R.layout.bs_country_code_selector,
            null
        )
        dialog.setContentView(view)

        view.findViewById<RecyclerView>(R.id.countryRv)?.apply {
            layoutManager = LinearLayoutManager(this@LoginFragment.context)
            setHasFixedSize(true)
            adapter = countryCodeAdapter
        }

        countryCodeAdapter?.setClickListener(object : CountryCodeAdapter.ItemClickListener {
            override fun onItemClick(country: String) {
                // Keeps the trimmed text before the first "-". For example, an entry "91 - India"
                // gives "91" and shows "+91"; an entry with no "-" is kept whole.
                mCountryCode = country.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()[0].trim { it <= ' ' }
                val countryText = "+$mCountryCode"
                requireView().findViewById<TextInputEditText>(R.id.countryCode)?.setText(countryText)
                dialog.dismiss()
            }
        })

        dialog.show()
    }


    /**
     * Lets the view model release whatever it holds when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }
}
