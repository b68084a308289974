/*
 * Common activity base that applies the stored or remotely configured language and the day or
 * night theme, forwards touches to Instabug when the application enables it, and republishes
 * selected activity results on RxBus. While resumed it runs a timer that logs an on-screen
 * analytics event. Subclasses that call initPlayerCallBack get MusicPlayer playback changes, and a
 * first pause can then raise a bottom-sheet nudge; the variant depends on whether playback passed
 * one minute, and persisted counters cap how often it appears. The pauseNudgeBottomSheet field
 * holds the one nudge on screen and is cleared when it is dismissed or playback resumes. Voice
 * search intents are built from a SearchableInfo that setSearchableInfo must supply before
 * onVoiceClicked runs.
 */
package com.melvelio.aravali.views.activities

import android.app.PendingIntent
import android.app.SearchableInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.instabug.library.InstabugTrackingDelegate
import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.SubscribeManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.ContextWrapper
import com.melvelio.aravali.views.fragments.PlayerFragment
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.theartofdev.edmodo.cropper.CropImage

import java.util.Locale
import java.util.Random
import java.util.Timer
import java.util.TimerTask

open class BaseActivity : AppCompatActivity(), MusicPlayer.PlayerCallBack {

    /**
     * Both voice intents are rebuilt on every onVoiceClicked call, so they hold no state between
     * clicks.
     */
    private var mVoiceAppSearchIntent: Intent? = null
    private var mVoiceWebSearchIntent: Intent? = null
    /**
     * Lateinit: onVoiceClicked reads it, and reading it before setSearchableInfo runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSearchable: SearchableInfo
    /**
     * MusicPlayer is an object, so this field points every activity at the same player that
     * callbacks are registered with.
     */
    private val mMusicPlayer: MusicPlayer = MusicPlayer
    /**
     * Non-null only while a nudge sheet exists; onPlaybackStateChanged checks it so a second sheet
     * is not stacked on the first.
     */
    private var pauseNudgeBottomSheet: BottomSheetDialog? = null
    var playerFragment: PlayerFragment? = null

    /**
     * Null whenever no timer is scheduled; startActivityTimer and stopActivityTimer keep it that
     * way.
     */
    private var activityTimer: Timer? = null

    /**
     * True from onResume until onPause; onActivityResult checks it before subscribing for request
     * code 2.
     */
    var isActivityRunning = false

    /**
     * Runs before onCreate, so the locale chosen here applies to every resource the activity later
     * loads.
     */
    override fun attachBaseContext(newBase: Context?) {
        val defaultAppLanguage = getDefaultAppLanguage()
        // Only a non-empty language that is not "en" (ignoring case, so "EN" counts as English)
        // gets a wrapped context. For example, "hi" wraps newBase with Locale("hi"), while "" or
        // "en" attach newBase as it is. The wrapping branch needs newBase to be non-null because
        // of the !! operator.
        if (!TextUtils.isEmpty(defaultAppLanguage) && !defaultAppLanguage.equals("en", true)) {
            Locale(defaultAppLanguage).apply {
                super.attachBaseContext(ContextWrapper.wrap(newBase!!, this))
            }
        } else if (newBase != null) super.attachBaseContext(newBase)
    }


    /**
     * Chooses between the stored language and the remote config "app_language" value. The stored
     * value wins once the deep-link flag or the user-changed flag is set. Otherwise the remote
     * value is returned and also saved.
     */
    private fun getDefaultAppLanguage(): String {
        /***
         * Get language from FirebaseRemoteConfigManager
         */
        val defaultLanguageKey = FirebaseRemoteConfigManager.getString("app_language")

        /***
         * Get language from SharedPreferance
         */
        val defaultLanguage = SharedPreferenceManager.getAppLanguage()

        /***
         * Check FB link is process or not,
         * If user open app from fb deeplink - return defaultLanguage
         */
        val isFbLinkProcessed = SharedPreferenceManager.isFbLinkProcessed()

        /**
         * Check user change language or not
         */
        val isUserChangedLanguage = SharedPreferenceManager.isUserChangedLanguage()


        // When either preference flag is true, the stored language must be non-null, because !!
        // throws on null.
        return if (isFbLinkProcessed) defaultLanguage!!
        else {
            if (isUserChangedLanguage)
                defaultLanguage!!
            else {
                // Saving the remote value means the stored language follows remote config until
                // one of the two flags is set. For example, remote "ta" with both flags false
                // saves "ta" and returns "ta".
                SharedPreferenceManager.setAppLanguage(defaultLanguageKey)
                defaultLanguageKey
            }
        }
    }


    /**
     * The theme comes from the persisted night-mode preference: AppThemeDark when it is on,
     * AppTheme otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SharedPreferenceManager.isNightMode()) setTheme(R.style.AppThemeDark)
        else setTheme(R.style.AppTheme)
    }

    /**
     * Adds the light-status-bar flag by OR-ing it into the existing visibility bits, so other
     * system UI flags stay as they were, and paints the bar white. On a light background the
     * system then draws dark status icons.
     */
    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var flags = window.decorView.systemUiVisibility
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.decorView.systemUiVisibility = flags
            window.statusBarColor = Color.WHITE
        }
    }

    /**
     * Reverses setLightStatusBar. Masking with the inverted flag clears only the light-status-bar
     * bit, and the bar is painted black.
     */
    fun setDarkStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var flags = window.decorView.systemUiVisibility
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            window.decorView.systemUiVisibility = flags
            window.statusBarColor = Color.BLACK
        }
    }

    /**
     * The cast needs the application instance to be the app's own Application subclass. Instabug
     * is only notified when that instance's instabugEnabled flag is set. The super call runs on
     * every path, so normal touch dispatch and its return value are unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (((application) as KukuFMApplication).instabugEnabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this)
        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Marks the activity running and restarts the on-screen timer, so the timer only counts time
     * while the activity is in the foreground.
     */
    override fun onResume() {
        super.onResume()

        isActivityRunning = true
        startActivityTimer()
    }

    /**
     * Mirrors onResume: the flag is cleared and the timer cancelled, so no on-screen events are
     * logged while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        isActivityRunning = false
        stopActivityTimer()
    }

    /**
     * For the camera, gallery and crop request codes, the raw result is republished unchanged on
     * RxBus so subscribers can handle it. The two update request codes only show a toast when the
     * result is not RESULT_OK. Any other request code is ignored unless the result is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.RC_CHANNEL_CAMERA) {
            RxBus.publish(RxEvent.ActivityResult(requestCode, resultCode, data))
        } else if (requestCode == Constants.RC_CHANNEL_GALLERY) {
            RxBus.publish(RxEvent.ActivityResult(requestCode, resultCode, data))
        } else if (requestCode == Constants.RC_EPISODE_CAMERA) {
            RxBus.publish(RxEvent.ActivityResult(requestCode, resultCode, data))
        } else if (requestCode == Constants.RC_PAYMENT_CAMERA) {
            RxBus.publish(RxEvent.ActivityResult(requestCode, resultCode, data))
        } else if (requestCode == Constants.RC_PAYMENT_GALLERY) {
            RxBus.publish(RxEvent.ActivityResult(requestCode, resultCode, data))
        } else if (requestCode == Constants.RC_EPISODE_GALLERY) {
            RxBus.publish(RxEvent.ActivityResult(requestCode, resultCode, data))
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            RxBus.publish(RxEvent.ActivityResult(requestCode, resultCode, data))
        } else if (requestCode == Constants.IMMEDIATE_UPDATE_REQUESTCODE || requestCode == Constants.FLEXIBLE_UPDATE_REQUESTCODE) {
            if (resultCode != RESULT_OK)
                showToast("In app Update failed", Toast.LENGTH_SHORT)
        } else if (resultCode == RESULT_OK) {
            // Request code 2 is acted on only with an OK result, a running activity and a non-null
            // intent with extras.
            if (requestCode == 2) {
                if (isActivityRunning && data != null) {
                    val bundle = data.extras
                    if (bundle != null) {
                        // Two-step lookup: the "channel_slug" extra gives the name of a second
                        // extra, and that second extra holds the slug passed to
                        // SubscribeManager.subscribe.
                        val key = bundle.getString("channel_slug")
                        val channelSlugFromResult = data.getStringExtra(key)
                        SubscribeManager.subscribe(channelSlugFromResult, false, "")
                    }
                }
            }
        }
    }

    /**
     * Stopping the timer here covers destruction without a matching onPause. Removing the callback
     * stops MusicPlayer from calling back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopActivityTimer()
        diePlayerCallBack()
    }

    /**
     * Opt-in: this class never calls it itself. A subclass must call it to receive
     * onPlaybackStateChanged and, through it, the pause nudges. onDestroy undoes the registration.
     */
    fun initPlayerCallBack() {
        mMusicPlayer.addPlayerCallBack(this)
    }

    private fun diePlayerCallBack() {
        mMusicPlayer.removePlayerCallBack(this)
    }

    fun setSearchableInfo(searchableInfo: SearchableInfo) {
        mSearchable = searchableInfo
    }

    /**
     * Default no-op hooks that subclasses override; callers may invoke them on any BaseActivity.
     */
    open fun hideBottomPlayer() = Unit
    open fun showBottomPlayer() = Unit
    open fun openChannelFragment(slug: String) {}

    /**
     * When voiceSearchLaunchWebSearch is set, the web-search recognizer is launched. Otherwise,
     * when voiceSearchLaunchRecognizer is set, the in-app recognizer is launched. If neither flag
     * is set, nothing starts. When no activity can handle the chosen intent, the
     * ActivityNotFoundException is caught and the click does nothing.
     */
    fun onVoiceClicked() {
        // Launch the intent and get results directly rather than using the search provider
        mVoiceWebSearchIntent = Intent(RecognizerIntent.ACTION_WEB_SEARCH)
        mVoiceWebSearchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mVoiceWebSearchIntent?.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH
        )
        mVoiceAppSearchIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        mVoiceAppSearchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            when {
                mSearchable.voiceSearchLaunchWebSearch -> startActivity(
                    createVoiceWebSearchIntent(
                        mVoiceWebSearchIntent!!, mSearchable
                    )
                )
                mSearchable.voiceSearchLaunchRecognizer -> startActivity(
                    createVoiceAppSearchIntent(
                        mVoiceAppSearchIntent!!, mSearchable
                    )
                )
            }
        } catch (e: ActivityNotFoundException) {
        }
    }


    /**
     * Copies the base intent so the stored field is left as it is, and adds "calling_package" as
     * the search activity's short flattened component name, or null when the searchable has no
     * search activity.
     */
    private fun createVoiceWebSearchIntent(baseIntent: Intent, searchable: SearchableInfo): Intent {
        val voiceIntent = Intent(baseIntent)
        val searchActivity = searchable.searchActivity
        voiceIntent.putExtra(
            "calling_package",
            searchActivity?.flattenToShortString()
        )
        return voiceIntent
    }

    /**
     * Builds a speech-recognizer intent whose recognized results are sent, through a
     * PendingIntent, as an ACTION_SEARCH intent to the searchable's search activity. Recognizer
     * settings start at defaults and are replaced by any values the SearchableInfo declares.
     */
    private fun createVoiceAppSearchIntent(baseIntent: Intent, searchable: SearchableInfo): Intent {
        val searchActivity = searchable.searchActivity

        // Intent that receives the search results of the voice recognizer
        val queryIntent = Intent(Intent.ACTION_SEARCH)
        queryIntent.component = searchActivity
        // FLAG_ONE_SHOT lets the PendingIntent fire only once, so a single recognition delivers
        // results a single time. Request code 0 is used for every such PendingIntent.
        val pending = PendingIntent.getActivity(
            this, 0, queryIntent,
            PendingIntent.FLAG_ONE_SHOT
        )

        // Bundle handed to the recognizer along with the pending intent, always built (even if empty)
        val appSearchData = Bundle()


        // Now build the intent for the voice search activity
        // from the parameters of the searchable info.
        val voiceIntent = Intent(baseIntent)
        val resources = resources

        var languageModel = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        var prompt: String? = null
        var language: String? = null
        var maxResults = 1
        // A zero resource id or count means the searchable does not declare that setting, so the
        // default stays. For example, voiceMaxResults 5 gives 5 results and 0 keeps 1, and a zero
        // prompt id leaves the prompt extra null.
        if (searchable.voiceLanguageModeId != 0) {
            languageModel = resources.getString(searchable.voiceLanguageModeId)
        }
        if (searchable.voicePromptTextId != 0) {
            prompt = resources.getString(searchable.voicePromptTextId)
        }
        if (searchable.voiceLanguageId != 0) {
            language = resources.getString(searchable.voiceLanguageId)
        }
        if (searchable.voiceMaxResults != 0) {
            maxResults = searchable.voiceMaxResults
        }

        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel)
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt)
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
        voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults)
        voiceIntent.putExtra(
            "calling_package",
            searchActivity?.flattenToShortString()
        )

        // The recognizer delivers its results by firing this PendingIntent, together with the
        // appSearchData bundle, which is attached here even though it is empty.
        voiceIntent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT, pending)
        voiceIntent.putExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT_BUNDLE, appSearchData)

        return voiceIntent
    }

    /**
     * When the activity is finishing, the toast is skipped, so callers can use this from late
     * callbacks without a check of their own.
     */
    fun showToast(message: String, length: Int) {
        if (!isFinishing) Toast.makeText(this, message, length).show()
    }

    /**
     * Acts only when the remote flag "pause_nudge" is true and either MusicPlayer reports an empty
     * playing type or MusicLibrary's playing type is not exactly "radio" (case-sensitive). A pause
     * shows a nudge only on the player's first-time pause, whose flag is cleared at once, and only
     * when no sheet exists. A play state closes any open sheet. All other states are ignored.
     */
    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        playbackState?.let {
            if (FirebaseRemoteConfigManager.getBoolean("pause_nudge") && (CommonUtil.textIsEmpty(
                    MusicPlayer.getPlayingType()
                ) || !MusicLibrary.getPlayingType().equals("radio", false)))
                when (playbackState.state) {
                    PlaybackStateCompat.STATE_PAUSED -> {
                        if (MusicPlayer.isIsFirstTimePaused()) {
                            MusicPlayer.setIsFirstTimePaused()
                            if (pauseNudgeBottomSheet == null)
                                showPauseNudgeDialog()
                        }
                    }
                    PlaybackStateCompat.STATE_PLAYING -> {
                        pauseNudgeBottomSheet?.dismiss()
                        pauseNudgeBottomSheet = null
                    }
                }
        }
    }

    /**
     * Paused at or before 60000 ms, which is one minute, gives the category-explore sheet; later
     * gives the continue-listening sheet. Each variant has its own persisted counter, and the
     * sheet is shown only while that counter is below 2. For example, a pause at 45000 ms with
     * counter 1 shows it and raises the counter to 2, so later early pauses show nothing.
     */
    fun showPauseNudgeDialog() {
        if (mMusicPlayer.getSeekPosition() <= 60000) {
            if (SharedPreferenceManager.getPauseBeforeOneMinCounter() < 2) {
                showOneMinutePlayedBeforeCase()
                SharedPreferenceManager.increasePauseBeforeOneMinCounter()
            }
        } else {
            if (SharedPreferenceManager.getPauseAfterOneMinCounter() < 2) {
                showOneMinutePlayedAfterCase()
                SharedPreferenceManager.increasePauseAfterOneMinCounter()
            }
        }
    }

    /**
     * Builds the continue-listening sheet on the shared report layout, hiding its list and
     * category row. Channel and episode are captured once here, so every event from this sheet
     * describes what was playing when it was built. Events are only sent when both are non-null.
     */
    private fun showOneMinutePlayedAfterCase() {
        val channel = MusicPlayer.getOnlyPlayingChannel()
        val episode = MusicPlayer.getPlayingEpisode()

        pauseNudgeBottomSheet = BottomSheetDialog(this, R.style.BottomSheetDialog)
        val dialog = layoutInflater.inflate(R.layout.bs_dialog_report, null)
        dialog.findViewById<RecyclerView>(R.id.reportRcv)!!.visibility = View.GONE
        val random = Random()
        // nextInt(25) returns 0 to 24, so the percentage ranges from 75 to 99. The same value goes
        // into the title and into every event from this sheet.
        val percentage = random.nextInt(25) + 75
        dialog.findViewById<AppCompatTextView>(R.id.title)?.text =
            String.format(resources.getString(R.string.pause_nudge_title_case_more_min), percentage, "%")
        dialog.findViewById<AppCompatTextView>(R.id.subtextTv)?.text =
            resources.getString(R.string.pause_nudge_sub_title_case_more_min)
        dialog.findViewById<View>(R.id.llRoot)?.visibility = View.GONE
        (dialog.findViewById<MaterialButton>(R.id.done)!!).text = resources.getString(R.string.continue_listening)
        dialog.findViewById<MaterialButton>(R.id.done)?.setOnClickListener {
            if (channel != null && episode != null)
                EventsManager
                    .setEventName("continue_listening_continue_clicked")
                    .addProperty("episode_slug", episode.slug)
                    .addProperty("episode_id", episode.id)
                    .addProperty("episode_title", episode.title)
                    .addProperty("channel_slug", channel.slug)
                    .addProperty("channel_id", channel.id)
                    .addProperty("channel_title", channel.title)
                    .addProperty("percentage_viewed", percentage)
                    .send()

            // Resumes playback before closing the sheet. The resulting play state also reaches
            // onPlaybackStateChanged, which then finds the field already null.
            MusicPlayer.resume("")
            pauseNudgeBottomSheet?.dismiss()
            pauseNudgeBottomSheet = null
        }

        dialog.findViewById<UIComponentCloseBtn>(R.id.cancel)?.mRootLyt?.setOnClickListener {
            if (channel != null && episode != null)
                EventsManager
                    .setEventName("continue_listening_popup_dismissed")
                    .addProperty("episode_slug", episode.slug)
                    .addProperty("episode_id", episode.id)
                    .addProperty("episode_title", episode.title)
                    .addProperty("channel_slug", channel.slug)
                    .addProperty("channel_id", channel.id)
                    .addProperty("channel_title", channel.title)
                    .addProperty("percentage_viewed", percentage)
                    .send()
            pauseNudgeBottomSheet?.dismiss()
            pauseNudgeBottomSheet = null
        }
        pauseNudgeBottomSheet?.setContentView(dialog)
        // Not cancelable, so back presses and outside taps leave the sheet open; only the two
        // buttons close it.
        pauseNudgeBottomSheet?.setCancelable(false)
        pauseNudgeBottomSheet?.show()
        // Clears the field on any dismissal so onPlaybackStateChanged lets a later nudge be built.
        pauseNudgeBottomSheet?.setOnDismissListener {
            pauseNudgeBottomSheet = null
        }
        if (channel != null && episode != null)
            EventsManager
                .setEventName("continue_listening_popup_viewed")
                .addProperty("episode_slug", episode.slug)
                .addProperty("episode_id", episode.id)
                .addProperty("episode_title", episode.title)
                .addProperty("channel_slug", channel.slug)
                .addProperty("channel_id", channel.id)
                .addProperty("channel_title", channel.title)
                .addProperty("percentage_viewed", percentage)
                .send()
    }

    /**
     * Builds the category-explore sheet, which has content-type, genre and radio tiles and an
     * all-categories button. The tiles are filled only when a channel is playing; otherwise the
     * row is shown with its layout defaults. Channel and episode are read once, and every click
     * handler and event uses those captured values.
     */
    private fun showOneMinutePlayedBeforeCase() {
        pauseNudgeBottomSheet = BottomSheetDialog(this, R.style.BottomSheetDialog)
        val dialog = layoutInflater.inflate(R.layout.bs_dialog_report, null)
        dialog.findViewById<RecyclerView>(R.id.reportRcv)!!.visibility = View.GONE
        dialog.findViewById<AppCompatTextView>(R.id.title)?.text =
            resources.getString(R.string.pause_nudge_title_case_one_min)
        dialog.findViewById<AppCompatTextView>(R.id.subtextTv)?.text =
            resources.getString(R.string.pause_nudge_sub_title_case_one_min)
        dialog.findViewById<View>(R.id.llRoot)?.visibility = View.VISIBLE
        // The category row is made visible and given a top margin. The margin is changed on the
        // existing layout params object.
        dialog.findViewById<View>(R.id.llRoot)?.run {
            (layoutParams as LinearLayout.LayoutParams).topMargin = resources.getDimensionPixelSize(R.dimen.dp_15)
        }
        (dialog.findViewById<MaterialButton>(R.id.done)!!).text = resources.getString(R.string.see_all_categories)

        val channel = MusicPlayer.getOnlyPlayingChannel()
        val episode = MusicPlayer.getPlayingEpisode()

        channel?.let {
            val contentTypes = channel.contentTypes
            val contentType = channel.contentType

            // A single contentType takes priority. The first entry of contentTypes is used only
            // when contentType is null, and the tile is left unset when both are missing. The same
            // priority decides "type_viewed" in every event on this sheet.
            if (contentType != null) {
                val type = dialog.findViewById<View>(R.id.llRoot).findViewById<ViewGroup>(R.id.type)
                ImageManager.loadSVGImageCircular(type.findViewById(R.id.tabImageIv), contentType.svgIcon)
                type.findViewById<AppCompatTextView>(R.id.tabTitleTv).text = contentType.title
                type.setOnClickListener {
                    val url = "app://app/content-type/${contentType.slug}"
                    pauseNudgeBottomSheet?.dismiss()
                    pauseNudgeBottomSheet = null
                    RxBus.publish(RxEvent.Action(RxEventType.PROMOTION_CLICKED, Uri.parse(url)))
                    if (episode != null) {
                        val props = EventsManager
                            .setEventName("explore_nudge_category_clicked")
                            .addProperty("episode_slug", episode.slug)
                            .addProperty("episode_id", episode.id)
                            .addProperty("episode_title", episode.title)
                            .addProperty("channel_slug", channel.slug)
                            .addProperty("channel_id", channel.id)
                            .addProperty("channel_title", channel.title)
                        // "genre_viewed" is always the first genre's slug and is added only when
                        // the list is non-empty.
                        val genres = channel.genres
                        if (genres?.isNotEmpty() == true) {
                            props.addProperty("genre_viewed", genres[0].slug)
                        }
                        props.addProperty("type_viewed", contentType.slug)
                        props.addProperty("category_clicked", contentType.slug)
                        props.send()
                    }
                }
            } else if (contentTypes?.isNotEmpty() == true) {
                val type = dialog.findViewById<View>(R.id.llRoot).findViewById<LinearLayout>(R.id.type)
                ImageManager.loadSVGImageCircular(type.findViewById(R.id.tabImageIv), contentTypes[0].svgIcon)
                type.findViewById<AppCompatTextView>(R.id.tabTitleTv).text = contentTypes[0].title
                type.setOnClickListener {
                    val url = "app://app/content-type/${contentTypes[0].slug}"
                    pauseNudgeBottomSheet?.dismiss()
                    pauseNudgeBottomSheet = null
                    RxBus.publish(RxEvent.Action(RxEventType.PROMOTION_CLICKED, Uri.parse(url)))
                    if (episode != null) {
                        val props = EventsManager
                            .setEventName("explore_nudge_category_clicked")
                            .addProperty("episode_slug", episode.slug)
                            .addProperty("episode_id", episode.id)
                            .addProperty("episode_title", episode.title)
                            .addProperty("channel_slug", channel.slug)
                            .addProperty("channel_id", channel.id)
                            .addProperty("channel_title", channel.title)
                        val genres = channel.genres
                        if (genres?.isNotEmpty() == true) {
                            props.addProperty("genre_viewed", genres[0].slug)
                        }
                        props.addProperty("type_viewed", contentTypes[0].slug)
                        props.addProperty("category_clicked", contentTypes[0].slug)
                        props.send()
                    }
                }
            }

            val genres = channel.genres
            if (genres?.isNotEmpty() == true) {
                val genre = dialog.findViewById<View>(R.id.llRoot).findViewById<LinearLayout>(R.id.genre)
                ImageManager.loadSVGImageCircular(genre.findViewById(R.id.tabImageIv), genres[0].svgIcon)
                genre.findViewById<AppCompatTextView>(R.id.tabTitleTv).text = genres[0].title
                genre.setOnClickListener {
                    val url = "app://app/genre/${genres[0].slug}"
                    pauseNudgeBottomSheet?.dismiss()
                    pauseNudgeBottomSheet = null
                    RxBus.publish(RxEvent.Action(RxEventType.PROMOTION_CLICKED, Uri.parse(url)))
                    if (episode != null) {
                        val props = EventsManager
                            .setEventName("explore_nudge_category_clicked")
                            .addProperty("episode_slug", episode.slug)
                            .addProperty("episode_id", episode.id)
                            .addProperty("episode_title", episode.title)
                            .addProperty("channel_slug", channel.slug)
                            .addProperty("channel_id", channel.id)
                            .addProperty("channel_title", channel.title)
                        props.addProperty("genre_viewed", genres[0].slug)
                        val contents = channel.contentTypes
                        val content = channel.contentType
                        if (content != null) {
                            props.addProperty("type_viewed", content.slug)
                        } else if (contents?.isNotEmpty() == true) {
                            props.addProperty("type_viewed", contents[0].slug)
                        }
                        props.addProperty("category_clicked", genres[0].slug)
                        props.send()
                    }
                }
            }

            // The radio tile is filled whenever a channel is present. Clicking it publishes RADIO,
            // closes the sheet, logs "radio" as the category, then publishes CLOSE_PLAYER.
            val radio = dialog.findViewById<View>(R.id.llRoot).findViewById<LinearLayout>(R.id.radio)
            radio.findViewById<AppCompatImageView>(R.id.tabImageIv).setImageResource(R.drawable.live_radio)
            radio.findViewById<AppCompatTextView>(R.id.tabTitleTv).text = resources.getString(R.string.live_radio)
            radio.setOnClickListener {
                RxBus.publish(RxEvent.Action(RxEventType.RADIO))
                pauseNudgeBottomSheet?.dismiss()
                pauseNudgeBottomSheet = null
                if (episode != null) {
                    val props = EventsManager
                        .setEventName("explore_nudge_category_clicked")
                        .addProperty("episode_slug", episode.slug)
                        .addProperty("episode_id", episode.id)
                        .addProperty("episode_title", episode.title)
                        .addProperty("channel_slug", channel.slug)
                        .addProperty("channel_id", channel.id)
                        .addProperty("channel_title", channel.title)
                    val genres = channel.genres
                    if (genres?.isNotEmpty() == true) {
                        props.addProperty("genre_viewed", genres[0].slug)
                    }
                    val contents = channel.contentTypes
                    val content = channel.contentType
                    if (content != null) {
                        props.addProperty("type_viewed", content.slug)
                    } else if (contents?.isNotEmpty() == true) {
                        props.addProperty("type_viewed", contents[0].slug)
                    }
                    props.addProperty("category_clicked", "radio")
                    props.send()
                }
                RxBus.publish(RxEvent.Action(RxEventType.CLOSE_PLAYER))
            }
        }


        // The all-categories button logs, publishes EXPLORE, closes the sheet, then publishes
        // CLOSE_PLAYER, so the player is closed after the explore action goes out.
        dialog.findViewById<MaterialButton>(R.id.done)?.setOnClickListener {
            if (channel != null && episode != null)
                EventsManager
                    .setEventName("explore_nudge_all_categories_clicked")
                    .addProperty("episode_slug", episode.slug)
                    .addProperty("episode_id", episode.id)
                    .addProperty("episode_title", episode.title)
                    .addProperty("channel_slug", channel.slug)
                    .addProperty("channel_id", channel.id)
                    .addProperty("channel_title", channel.title)
                    .apply {
                        val genres = channel.genres
                        if (genres?.isNotEmpty() == true) {
                            addProperty("genre_viewed", genres[0].slug)
                        }
                        val contentTypes = channel.contentTypes
                        val contentType = channel.contentType
                        if (contentType != null) {
                            addProperty("type_viewed", contentType.slug)
                        } else if (contentTypes?.isNotEmpty() == true) {
                            addProperty("type_viewed", contentTypes[0].slug)
                        }
                    }.send()

            RxBus.publish(RxEvent.Action(RxEventType.EXPLORE))
            pauseNudgeBottomSheet?.dismiss()
            pauseNudgeBottomSheet = null
            RxBus.publish(RxEvent.Action(RxEventType.CLOSE_PLAYER))
        }

        // The close button only logs and dismisses; playback stays paused.
        dialog.findViewById<UIComponentCloseBtn>(R.id.cancel)?.mRootLyt?.setOnClickListener {
            if (channel != null && episode != null)
                EventsManager
                    .setEventName("explore_nudge_popup_dismissed")
                    .addProperty("episode_slug", episode.slug)
                    .addProperty("episode_id", episode.id)
                    .addProperty("episode_title", episode.title)
                    .addProperty("channel_slug", channel.slug)
                    .addProperty("channel_id", channel.id)
                    .addProperty("channel_title", channel.title)
                    .apply {
                        val genres = channel.genres
                        if (genres?.isNotEmpty() == true) {
                            addProperty("genre_viewed", genres[0].slug)
                        }
                        val contentTypes = channel.contentTypes
                        val contentType = channel.contentType
                        if (contentType != null) {
                            addProperty("type_viewed", contentType.slug)
                        } else if (contentTypes?.isNotEmpty() == true) {
                            addProperty("type_viewed", contentTypes[0].slug)
                        }
                    }.send()
            pauseNudgeBottomSheet?.dismiss()
            pauseNudgeBottomSheet = null
        }
        // As with the other sheet, it cannot be cancelled and its dismiss listener clears the
        // shared field.
        pauseNudgeBottomSheet?.setContentView(dialog)
        pauseNudgeBottomSheet?.setCancelable(false)
        pauseNudgeBottomSheet?.show()
        pauseNudgeBottomSheet?.setOnDismissListener {
            pauseNudgeBottomSheet = null
        }

        // The viewed event is sent after show(), and only when both channel and episode exist.
        channel?.let {
            episode?.let {
                EventsManager
                    .setEventName("explore_nudge_popup_viewed")
                    .addProperty("episode_slug", episode.slug)
                    .addProperty("episode_id", episode.id)
                    .addProperty("episode_title", episode.title)
                    .addProperty("channel_slug", channel.slug)
                    .addProperty("channel_id", channel.id)
                    .addProperty("channel_title", channel.title)
                    .apply {
                        val genres = channel.genres
                        if (genres?.isNotEmpty() == true) {
                            addProperty("genre_viewed", genres[0].slug)
                        }
                        val contentTypes = channel.contentTypes
                        val contentType = channel.contentType
                        if (contentType != null) {
                            addProperty("type_viewed", contentType.slug)
                        } else if (contentTypes?.isNotEmpty() == true) {
                            addProperty("type_viewed", contentTypes[0].slug)
                        }
                    }
                    .send()
            }
        }
    }

    /**
     * Any earlier timer is cancelled first, so repeated onResume calls never leave two timers
     * logging. The task first runs after 7000 ms and then every 10000 ms, so events fire at 7 s,
     * 17 s, 27 s and so on while the activity stays resumed. It runs on the Timer's own background
     * thread, not the main thread.
     */
    private fun startActivityTimer() {
        stopActivityTimer()
        activityTimer = Timer()
        activityTimer?.schedule(object : TimerTask() {
            override fun run() {
                EventsManager.setEventName("10_sec_on_screen").send()
            }
        }, 7000, 10000)
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks. Nulling the field makes
     * startActivityTimer create a fresh one. Cancel stops future runs, and purge drops the
     * cancelled tasks from the queue. Calling this with no timer does nothing.
     */
    private fun stopActivityTimer() {
        activityTimer?.cancel()
        activityTimer?.purge()
        activityTimer = null
    }
}
