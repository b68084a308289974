/*
 * Drives the app's start and sign-in screens under Robolectric, then checks which screen comes
 * next and what sign-in state and stored token result. Before and After hooks bracket every test:
 * AppHost is booted first, and the activated remote-config values that `flags` writes are cleared
 * afterwards, so no test's flags leak into the next. The helpers `splashRoute` and `loginScreen`
 * launch the app and pick up the screen it starts. `askForCode`, `type` and `signInWithGoogle`
 * work the login screen's views. `tokenClaims` decodes the stored ID token so a test can check
 * which identity signed in. The channel tests read the suggestion list back from the API service
 * to see which channels were followed.
 */
package com.melvelio.aravali.views.activities

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.SignInHubActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.scanshop.assists.RxBus
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.network.APIService
import com.melvelio.aravali.utils.CommonUtil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Start and sign-in as a user runs them: the splash routes by the remote-config flags and the sign-in
 * state, the login screen signs in with a phone and code, Google, Facebook or a skip, and the
 * suggested-channel screen follows the picked channels and goes on to the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Runs before every test, so each test starts from the state AppHost.boot sets up rather than
     * from one an earlier test left behind.
     */
    @Before
    fun boot() {
        AppHost.boot()
    }

    /**
     * The map cleared here lives in the remote-config instance held statically by the manager, so
     * without this a test's flags would still be active in the next test.
     */
    @After
    fun dropFlags() {
        fetchedFlags().clear()
    }

    /** The values a remote-config fetch activated, which the code reads before the defaults XML. */
    @Suppress("UNCHECKED_CAST")
    private fun fetchedFlags(): MutableMap<String, String> {
        // The result is dropped; the flag is read only for its effect on the manager before its
        // remoteConfig field is read below.
        FirebaseRemoteConfigManager.getBoolean("signup_wall_visible")
        // get(null) reads a static field, so every test reaches the same remote-config instance
        // through the manager.
        val config = FirebaseRemoteConfigManager::class.java.getDeclaredField("remoteConfig")
            .apply { isAccessible = true }.get(null)
        // Returns the live map rather than a copy, so putting or clearing entries changes the flag
        // lookups at once, with no fetch.
        return FirebaseRemoteConfig::class.java.getDeclaredField("active")
            .apply { isAccessible = true }.get(config) as MutableMap<String, String>
    }

    /**
     * The active map holds strings, so the booleans are written as text: flags(wall = true,
     * mandatory = false) stores signup_wall_visible = "true" and signup_mandatory = "false".
     */
    private fun flags(wall: Boolean, mandatory: Boolean) {
        fetchedFlags().putAll(mapOf("signup_wall_visible" to "$wall", "signup_mandatory" to "$mandatory"))
    }

    /** The intent of the screen the splash sends the user to, after its delay. */
    private fun splashRoute(): Intent {
        // Launches the app from the start, so the splash runs its routing again on each call, even
        // within one test.
        AppHost.launch()
        var started: Intent? = null
        // Polls the application's started-activity queue for up to 6000 ms; `also` keeps the first
        // intent found, because each read takes that intent off the queue.
        AppHost.runUntil(6_000) { shadowOf(AppHost.app).nextStartedActivity?.also { started = it } != null }
        // If no screen starts within the wait, started is still null and `!!` throws, which fails
        // the test.
        return started!!
    }

    /**
     * Declared as FragmentActivity because callers need its supportFragmentManager to find the
     * code screen's fragment.
     */
    private fun loginScreen(): FragmentActivity {
        AppHost.launch()
        // The cast throws if the splash sends the user anywhere else, so callers depend on the
        // default flags routing a new user to the login screen.
        return AppHost.next() as LoginActivity
    }

    /** Types a number, taps Continue and waits for the code screen. */
    private fun askForCode(login: FragmentActivity, number: String) {
        type(login, R.id.inputEt, number)
        AppHost.tap(login, "Continue")
        // The code screen counts as shown only once the fragment tagged "OTP" is resumed, not
        // merely added.
        assertTrue(AppHost.runUntil { login.supportFragmentManager.findFragmentByTag("OTP")?.isResumed == true })
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<android.widget.EditText>(id).setText(text)
    }

    /** The claims of the ID token the app now sends to its server. */
    private fun tokenClaims(): JSONObject =
        JSONObject(String(Base64.decode(SharedPreferenceManager.getFirebaseAuthToken()!!.split('.')[1], Base64.URL_SAFE)))

    /** Taps Google's button and hands the sign-in activity's answer back to the login screen, as Android does. */
    private fun signInWithGoogle(login: FragmentActivity): Int {
        // The tap starts Google's sign-in activity for a result; the two lines after it take apart
        // what it started.
        AppHost.tap(login, "Continue with Google")
        // Drops one entry from the application's queue of started activities; the request used
        // below comes from the login screen's own record of starts that await a result.
        shadowOf(AppHost.app).nextStartedActivity
        val request = shadowOf(login).nextStartedActivityForResult
        // Builds the sign-in activity from the request intent; its setup sets the result it would
        // hand back, and that result depends on the device accounts.
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).setup().get()
        // Delivers that result to the login screen's onActivityResult, in the same way Android
        // does when the sign-in activity finishes.
        shadowOf(login).receiveResult(request.intent, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        // Returns the result code so a test can check for RESULT_CANCELED when the device has no
        // Google account.
        return shadowOf(hub).resultCode
    }

    private fun addDeviceAccount(name: String, type: String) {
        // Puts the account on the shadow AccountManager of the device; the tests pass "com.google"
        // for Google and "com.facebook.auth.login" for Facebook.
        shadowOf(AccountManager.get(AppHost.app)).addAccount(Account(name, type))
    }

    // The splash sends a new user, under the shipped flags (wall on, not mandatory), to the sign-up wall.
    @Test
    fun splashSendsANewUserToTheSignUpWall() {
        // No flags are set here, so the routing follows the default values.
        AppHost.launch()
        val login = AppHost.next()!!

        assertTrue(login is LoginActivity)
        // The source extra holds the enum's name, which tells the login screen why it was opened.
        assertEquals(RxEventType.SIGNUP_WALL_VISIBLE.name, login.intent.getStringExtra("source"))
        // Skip shows because, under the defaults, sign-up is not mandatory.
        assertTrue("Skip" in AppHost.texts(login))
    }

    @Test
    fun splashLetsThroughOnlyWhomTheFlagsAllow() {
        // A user who skipped before still lands on the login screen once sign-up is mandatory.
        SharedPreferenceManager.setAuthSkipped(true)
        flags(wall = true, mandatory = true)
        assertEquals(LoginActivity::class.java.name, splashRoute().component!!.className)

        // A Facebook credential makes a non-anonymous session, and that user goes past the wall to
        // the suggestions.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("EAAtokenOfADeviceUser42"))
        assertEquals(SuggestChannelActivity::class.java.name, splashRoute().component!!.className)

        // Signed out again, with skip still recorded: once the flags make sign-up optional, the
        // skip is enough to pass the wall.
        FirebaseAuth.getInstance().signOut()
        flags(wall = true, mandatory = false)
        assertEquals(SuggestChannelActivity::class.java.name, splashRoute().component!!.className)
    }

    @Test
    fun withoutTheWallSplashMakesAnAnonymousSessionAndOnceSuggestionsAreSeenOpensTheMainScreen() {
        // With the wall hidden, the splash itself signs the user in anonymously before routing on.
        flags(wall = false, mandatory = false)
        assertEquals(SuggestChannelActivity::class.java.name, splashRoute().component!!.className)
        assertTrue(FirebaseAuthUserManager.isAnonymousLoggedIn())
        // The claims come from the token stored after that sign-in, so the server would receive an
        // anonymous identity.
        assertTrue(tokenClaims().getBoolean("anonymous"))

        // Once the suggestions are marked as viewed, the same launch goes straight to the main
        // screen.
        SharedPreferenceManager.setSuggestedChannelScreenViewed()
        assertEquals(MainActivity::class.java.name, splashRoute().component!!.className)
    }

    // A phone number, the code on the OTP screen, signed in, /users/me fetched, on to the suggestions.
    @Test
    fun phoneNumberAndCodeSignIn() {
        val login = loginScreen()
        askForCode(login, "9876543210")
        // The screen adds the +91 prefix to the ten digits typed.
        assertTrue("We have sent an OTP to +91 9876543210" in AppHost.texts(login))

        type(login, R.id.otpView, "123456")
        AppHost.tap(login, "Verify")
        val next = AppHost.next()

        assertTrue(next is SuggestChannelActivity)
        assertTrue(login.isFinishing)
        assertTrue(FirebaseAuthUserManager.isUserLoggedIn())
        // The token carries the number in full international form, with the prefix and no space:
        // "+91" joined to "9876543210".
        assertEquals("+919876543210", tokenClaims().getString("phone_number"))
        // a number that never signed in is a new user, with no name yet (the sign-up wall routes it on)
        assertEquals("+919876543210", SharedPreferenceManager.getUser()!!.mobile)
        assertNull(SharedPreferenceManager.getUser()!!.name)
    }

    @Test
    fun aTooShortNumberIsRefusedByTheScreenAndAnImpossibleOneBySignIn() {
        val login = loginScreen()
        // One digit fails the screen's own length check, so no sign-in is attempted.
        type(login, R.id.inputEt, "9")
        AppHost.tap(login, "Continue")
        AppHost.run(300)
        // That refusal is shown only by the title turning orange, checked after 300 ms; no
        // progress indicator appears.
        assertEquals(CommonUtil.getColorFromAttr(R.attr.orange), login.findViewById<AppCompatTextView>(R.id.title).currentTextColor)
        assertEquals(View.GONE, login.findViewById<View>(R.id.loginProgress).visibility)

        // Five digits pass the screen's check, but sign-in rejects the number, and the error is
        // set on the input.
        type(login, R.id.inputEt, "98765")
        AppHost.tap(login, "Continue")
        val input = login.findViewById<TextInputEditText>(R.id.inputEt)
        assertTrue(AppHost.runUntil { input.error != null })
        assertEquals(login.getString(R.string.error_phone_incorrect_message), input.error.toString())
        // After this rejection no code screen was added and no session exists.
        assertNull(login.supportFragmentManager.findFragmentByTag("OTP"))
        assertFalse(FirebaseAuthUserManager.isUserLoggedIn())
    }

    @Test
    fun theOtpScreenRefusesAnEmptyOrWrongCode() {
        val login = loginScreen()
        askForCode(login, "9876543210")

        // An empty code is refused at once with a toast, before any sign-in is tried.
        AppHost.tap(login, "Verify")
        assertEquals(login.getString(R.string.verification_code_is_wrong), ShadowToast.getTextOfLatestToast())

        type(login, R.id.otpView, "12")
        AppHost.tap(login, "Verify")
        // "12" gets past the empty check, so the test waits for a different toast, one raised by
        // the failed sign-in.
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() != login.getString(R.string.verification_code_is_wrong) })
        assertFalse(FirebaseAuthUserManager.isUserLoggedIn())
        assertFalse(login.isFinishing)
    }

    @Test
    fun signingInFromALibraryPromptAnnouncesItAndReturns() {
        val events = ArrayList<RxEventType>()
        // The subscription is made before the login screen opens so that the LIBRARY event, sent
        // as the screen starts, is captured.
        val subscription = RxBus.listen(RxEvent.Action::class.java).subscribe { events.add(it.eventType) }
        // As BaseFragment.login(RxEventType.LIBRARY) opens it.
        val login = AppHost.show(Intent(AppHost.app, LoginActivity::class.java).putExtra("source", RxEventType.LIBRARY.name)) as LoginActivity
        assertEquals(login.getString(R.string.login_library_message), login.findViewById<AppCompatTextView>(R.id.headerTv).text.toString())
        askForCode(login, "9800000001")
        type(login, R.id.otpView, "123456")
        AppHost.tap(login, "Verify")
        // This wait ends on the screen finishing rather than on a new screen, since a library
        // prompt returns to its caller.
        assertTrue(AppHost.runUntil { login.isFinishing })
        subscription.dispose()

        // The filter drops any other events, so the check is only that LIBRARY came before
        // LOGGED_IN.
        assertEquals(listOf(RxEventType.LIBRARY, RxEventType.LOGGED_IN), events.filter { it == RxEventType.LIBRARY || it == RxEventType.LOGGED_IN })
        assertTrue(FirebaseAuthUserManager.isUserLoggedIn())
        // No screen starts within 500 ms, which shows the sign-in returns the user instead of
        // routing them on.
        assertNull(AppHost.next(500))
    }

    // Google sign-in with the device's Google account.
    @Test
    fun googleSignIn() {
        addDeviceAccount("asha.rao@example.com", "com.google")
        val login = loginScreen()
        signInWithGoogle(login)
        val next = AppHost.next()

        // The server's user already has channels, so the suggestions count as seen.
        assertTrue(next is MainActivity)
        // The viewed flag is set without the suggestion screen ever showing.
        assertTrue(SharedPreferenceManager.isSuggestedChannelScreenViewed())
        assertEquals("Success asha.rao", ShadowToast.getTextOfLatestToast())
        assertTrue(FirebaseAuthUserManager.isUserLoggedIn())
        assertEquals("asha.rao@example.com", tokenClaims().getString("email"))
    }

    // Facebook sign-in with the device's Facebook account.
    @Test
    fun facebookSignIn() {
        addDeviceAccount("asha.rao", "com.facebook.auth.login")
        val login = loginScreen()
        AppHost.tap(login, "Continue with Facebook")
        val next = AppHost.next()

        // an account the server has not seen is a new user, with no channels: on to the suggestions
        assertTrue(next is SuggestChannelActivity)
        assertTrue(FirebaseAuthUserManager.isUserLoggedIn())
        // The provider claim tells this sign-in apart from the Google and phone ones.
        assertEquals("facebook.com", tokenClaims().getString("provider"))
    }

    @Test
    fun withoutADeviceAccountGoogleAndFacebookLeaveTheUserSignedOut() {
        val login = loginScreen()
        // With no Google account on the device, the sign-in activity ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, signInWithGoogle(login))
        AppHost.tap(login, "Continue with Facebook")
        // With no Facebook account, the failure shows as an error on the phone input.
        val input = login.findViewById<TextInputEditText>(R.id.inputEt)
        assertTrue(AppHost.runUntil { input.error != null })

        assertFalse(FirebaseAuthUserManager.isUserLoggedIn())
        assertFalse(login.isFinishing)
        assertNull(AppHost.next(500))
    }

    @Test
    fun theCodeScreenTakesATapOnItsEmptyPartNotTheLoginScreenBeneath() {
        // A Facebook account is added so that, if the tap reached the button, it would sign the
        // user in and the test would see it.
        addDeviceAccount("asha.rao", "com.facebook.auth.login")
        val login = loginScreen()
        askForCode(login, "9876543210")
        // below the code screen's views, where the login screen's Facebook button lies under it
        val facebook = login.findViewById<View>(R.id.facebookBtn)
        // Takes the button's position in the window; the touch is sent at its center, at x plus
        // half the width and y plus half the height.
        val at = IntArray(2).also { facebook.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events go through the decor view, so they reach whichever screen is on top,
            // here the code screen.
            login.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + facebook.width / 2f, at[1] + facebook.height / 2f, 0))
        }

        assertNull(AppHost.next(1000))
        assertFalse(FirebaseAuthUserManager.isUserLoggedIn())
        // Verify is still shown, so the code screen was neither dismissed nor passed through.
        assertTrue("Verify" in AppHost.texts(login))
    }

    // Skip signs in anonymously and goes on.
    @Test
    fun skipSignsInAnonymously() {
        val login = loginScreen()
        AppHost.tap(login, "Skip")
        val next = AppHost.next()

        assertTrue(next is SuggestChannelActivity)
        assertTrue(login.isFinishing)
        assertTrue(FirebaseAuthUserManager.isAnonymousLoggedIn())
        // The skip is recorded, which the splash later reads, as
        // splashLetsThroughOnlyWhomTheFlagsAllow shows.
        assertTrue(SharedPreferenceManager.isAuthSkipped())
    }

    @Test
    fun whenSignUpIsMandatoryTheWallOffersNoSkip() {
        flags(wall = true, mandatory = true)
        val login = loginScreen()

        assertFalse("Skip" in AppHost.texts(login))
        // With no skip offered, the header shows the plain login string instead of a wall message.
        assertEquals(login.getString(R.string.login), login.findViewById<AppCompatTextView>(R.id.headerTv).text.toString())
    }

    // The suggestions listed, some followed, Done, marked as viewed, the main screen.
    @Test
    fun suggestedChannelsFollowedThenMainScreen() {
        AppHost.tap(loginScreen(), "Skip")
        val screen = AppHost.next()!!
        val rcv = screen.findViewById<RecyclerView>(R.id.rcv)
        // Waits for bound rows as well as adapter items, because texts reads only the views that
        // are laid out.
        assertTrue(AppHost.runUntil { (rcv.adapter?.itemCount ?: 0) > 0 && rcv.childCount > 0 })
        // Removes the heading and the Done button, so only channel titles are left, in screen
        // order.
        val titles = AppHost.texts(screen).filter { it != "Pick channels you like" && it != "Done" }
        val suggested = KukuFMApplication.getInstance().getAPIService().getSuggestedChannels().blockingFirst()!!.body()!!.channels!!
        // The shown titles must match the start of the API's list in order; only as many as are on
        // screen are compared.
        assertEquals(suggested.map { it.title }.take(titles.size), titles)

        AppHost.tap(screen, titles[0])
        AppHost.tap(screen, "Done")
        val main = AppHost.next()

        assertTrue(main is MainActivity)
        assertTrue(SharedPreferenceManager.isSuggestedChannelScreenViewed())
        val left = KukuFMApplication.getInstance().getAPIService().getSuggestedChannels().blockingFirst()!!.body()!!.channels!!
        // Fetched again, the list lacks exactly its first title, so the followed channel is left
        // out of later suggestions.
        assertEquals(suggested.map { it.title }.drop(1), left.map { it.title })
    }

    @Test
    fun aChannelTappedTwiceIsNotFollowed() {
        AppHost.tap(loginScreen(), "Skip")
        val screen = AppHost.next()!!
        val rcv = screen.findViewById<RecyclerView>(R.id.rcv)
        AppHost.runUntil { rcv.childCount > 0 }
        // Index 1 of the screen's texts is the title tapped twice below.
        val title = AppHost.texts(screen)[1]
        AppHost.tap(screen, title)
        AppHost.run(100)
        // The first tap shows the check mark on the first row, so the second tap takes it away.
        assertEquals(View.VISIBLE, rcv.getChildAt(0).findViewById<View>(R.id.checkCont).visibility)
        AppHost.tap(screen, title)
        AppHost.tap(screen, "Done")
        assertTrue(AppHost.next() is MainActivity)
        val left = KukuFMApplication.getInstance().getAPIService().getSuggestedChannels().blockingFirst()!!.body()!!.channels!!
        // The title is still suggested afterwards, so the double tap left the channel unfollowed.
        assertTrue(title in left.map { it.title })
    }

    @Test
    fun suggestionsThatCannotBeLoadedArePassedOver() {
        // Points the API at a local port where the test expects nothing to answer, so the
        // suggestion fetch fails.
        System.setProperty(APIService.BASE_URL_PROPERTY, "http://127.0.0.1:9")
        val screen = AppHost.show(Intent(AppHost.app, SuggestChannelActivity::class.java))

        // A failed load does not hold the user on the screen: it moves on to the main screen and
        // marks the suggestions as viewed.
        assertTrue(AppHost.next() is MainActivity)
        assertTrue(screen.isFinishing)
        assertTrue(SharedPreferenceManager.isSuggestedChannelScreenViewed())
    }
}
