/*
 * Shows a splash of expanding circles and, two seconds after each resume, routes the user onward
 * based on two remote config flags and the Firebase sign-in state. When the signup wall is
 * required, or shown and not skipped, a user without a full sign-in goes to LoginActivity.
 * Otherwise the user is signed in anonymously if needed, and loadActivity opens MainActivity or
 * SuggestChannelActivity. All timing runs on one Handler: onResume posts the route runnable and
 * the first circle, onPause removes them, and clearHandlerMap cancels pending animation steps
 * before the activity finishes.
 */
package com.melvelio.aravali.views.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.instabug.library.InstabugTrackingDelegate
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager

class SplashActivity : BaseActivity() {
    private val TAG = SplashActivity::class.java.simpleName

    /**
     * Created with the activity on the main thread, so every runnable posted to it runs on the UI
     * thread.
     */
    val handler = Handler()
    private lateinit var routeRunnable: Runnable
    /**
     * Delay in milliseconds between adding successive circles.
     */
    private val animationTime: Long = 1000
    /**
     * Pixels added to a circle's width and height on each animation step.
     */
    private val speed = 6
    /**
     * Every posted animation runnable is recorded here so clearHandlerMap can remove whichever
     * ones are still pending.
     */
    private val animationRunnables = ArrayList<Runnable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.SplashTheme)
        setContentView(R.layout.activity_splash)

        EventsManager.setEventName("splash_screen_viewed").send()
        // Clears the stored sleep timer slug each time this screen is created.
        SharedPreferenceManager.setSleepTimerSlug("")

        // Both flags true lets only a signed-in user through. The wall flag alone also lets
        // through a user who skipped auth. With the wall flag off nobody is sent to login, and a
        // user with neither a full nor an anonymous session is first signed in anonymously.
        routeRunnable = Runnable {
            if (FirebaseRemoteConfigManager.getBoolean("signup_wall_visible")
                && FirebaseRemoteConfigManager.getBoolean("signup_mandatory")
            ) {
                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                    loadActivity()
                } else {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    intent.putExtra(
                        "source",
                        RxEventType.SIGNUP_WALL_VISIBLE.name
                    )
                    startActivity(intent)
                    clearHandlerMap()
                    finish()
                }
            } else if (FirebaseRemoteConfigManager.getBoolean("signup_wall_visible")) {
                if (SharedPreferenceManager.isAuthSkipped() || FirebaseAuthUserManager.isUserLoggedIn()) {
                    loadActivity()
                } else {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    intent.putExtra(
                        "source",
                        RxEventType.SIGNUP_WALL_VISIBLE.name
                    )
                    startActivity(intent)
                    clearHandlerMap()
                    finish()
                }
            } else {
                if (!FirebaseAuthUserManager.isUserLoggedIn() && !FirebaseAuthUserManager.isAnonymousLoggedIn()) {
                    // In this branch loadActivity runs only when the anonymous sign-in callback
                    // fires, after this runnable has already returned.
                    AuthManager.signInAnonymously(object :
                        AuthManager.IAuthCredentialAnonymouslyLoginCallback {
                        override fun onSignInAnonymously() {
                            loadActivity()
                        }
                    })
                } else {
                    FirebaseAuthUserManager.retrieveIdToken(true)
                    loadActivity()
                }
            }

            // Runs after whichever branch was taken, including those that have already called
            // finish().
            checkWorkmanager()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if ((application as KukuFMApplication).instabugEnabled)
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(event, this)
        return super.dispatchTouchEvent(event)
    }

    @SuppressLint("RestrictedApi")
    fun checkWorkmanager() {
        // On API 21 and up, reads all work spec ids from WorkManager's internal database on an
        // AsyncTask thread, keeping the query off the main thread, and only logs whether any
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val workManager = WorkManager.getInstance()
            AsyncTask.execute(Runnable {
                val statuses = (workManager as WorkManagerImpl).workDatabase.workSpecDao()
                    .allWorkSpecIds
                Log.d(TAG, if (statuses.size > 0) "Jobs are available" else "Jobs are not available")
            })
        }
    }

    /**
     * Clearing the animation callbacks before finish() keeps pending circle steps from running
     * after the screen is left.
     */
    internal fun loadActivity() {
        loadSuggesttedChannelOrMainActivity()
        clearHandlerMap()
        finish()
    }

    private fun loadSuggesttedChannelOrMainActivity() {
        if (SharedPreferenceManager.isSuggestedChannelScreenViewed()) {
            val tempIntent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(tempIntent)
        } else {
            val suggestChannelIntent = Intent(this@SplashActivity, SuggestChannelActivity::class.java)
            startActivity(suggestChannelIntent)
        }
    }

    /**
     * Each AddCircleRunnable schedules the next one, so one call starts a chain that adds a circle
     * every animationTime milliseconds until its callbacks are removed.
     */
    private fun addAndAnimateCircleInIntervals(delay: Long) {
        val runnable = AddCircleRunnable()
        handler.postDelayed(runnable, delay)
        animationRunnables.add(runnable)
    }

    /**
     * Inserted at index 0 so each new circle sits behind the earlier ones; the tag holds the
     * current size in pixels, starting at the same 100 as the layout params.
     */
    private fun addCircle(): View {
        val view =
            LayoutInflater.from(this@SplashActivity)
                .inflate(R.layout.layout_circle_view, null, false)
        val frameLayout = findViewById<FrameLayout>(R.id.flSplash)
        frameLayout.addView(view, 0)
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.width = 100
        params.height = 100
        params.gravity = Gravity.CENTER
        view.layoutParams = params
        view.tag = 100
        return view
    }

    /**
     * A new runnable is created for every step, so each step of each circle is a separate entry in
     * animationRunnables.
     */
    private fun animateCircle(view: View, delay: Long) {
        val runnable = AnimateCircleRunnable(view)
        handler.postDelayed(runnable, delay)
        animationRunnables.add(runnable)
    }

    inner class AddCircleRunnable : Runnable {

        override fun run() {
            val viewH = addCircle()
            animateCircle(viewH, 0)
            addAndAnimateCircleInIntervals(animationTime)
        }
    }

    inner class AnimateCircleRunnable constructor(val view: View) : Runnable {

        /**
         * Grows the circle by speed pixels, sets alpha from its width relative to the frame
         * height, then reposts itself with no delay. With a frame height of 1000 and a tag of 100,
         * the width becomes 106 and 106*100/1000 is 10 by integer division, giving alpha 0.1. An
         * unmeasured frame counts as 100 high.
         */
        override fun run() {

            try {
                Log.d("SplashActivity", "AnimateCircleRunnable")
                val frameLayout = findViewById<FrameLayout>(R.id.flSplash)
                var maxHeight = frameLayout.height
                if (maxHeight <= 0) {
                    maxHeight = 100
                }
                var currentHeight = view.tag as Int
                val params = view.layoutParams as FrameLayout.LayoutParams
                params.height = currentHeight + speed
                params.width = currentHeight + speed
                val transparent = params.width * 100 / maxHeight
                val alpha = transparent.toFloat() / 100.toFloat()
                params.gravity = Gravity.CENTER
                view.layoutParams = params
                view.tag = currentHeight + speed
                view.alpha = alpha
                animateCircle(view, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal fun clearHandlerMap() {
        for (i in animationRunnables.indices) {
            handler.removeCallbacks(animationRunnables[i])
        }
    }

    override fun onPause() {
        // A pause before the two seconds pass cancels routing, and the next onResume starts the
        // full delay again.
        handler.removeCallbacks(routeRunnable)
        clearHandlerMap()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(routeRunnable, 2000)
        // Each resume starts a new circle chain, while circles added earlier stay in the layout.
        addAndAnimateCircleInIntervals(0)
    }

    /**
     * Nothing is released here; the handler callbacks are already removed in onPause.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
