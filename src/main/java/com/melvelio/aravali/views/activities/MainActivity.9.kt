package com.melvelio.aravali.views.activities

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.InAppUpdateManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.managers.worker.ContactsUploadWorker
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.User
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DateUtils
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.module.MainActivityModule
import com.melvelio.aravali.views.widgets.NonSwipeableViewPager
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.UUID
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), MainActivityModule.IModuleListener, InAppUpdateManager.AppUpdateTaskListener {
    private var openedRadioViaExploreTab: Boolean = false

    private var workId: UUID? = null
    private var workManager: WorkManager? = null

    var isInviteSend: Boolean = false

    private var ratingRunnable: Runnable? = null
    private var showInviteTimerFinished = false
    private var onSaveInstanceCalled = false
    private var inviteRunnable: Runnable? = null

    fun startSearchActivity(searchView: View, query: String, channel: Channel?) {
        // Search screen animates from the horizontal centre just above the search view
        val rect = Rect()
        searchView.getGlobalVisibleRect(rect)
        // The search view's centre and top become the entry point. For example, left 100, right
        // 500 and top 300 give view_x 300 and view_y 280.
        val viewX = (rect.left + rect.right) / 2
        val viewY = rect.top - 20
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("view_x", viewX)
        intent.putExtra("view_y", viewY)
        if (channel != null) {
            intent.putExtra("channel_id", channel.id as Serializable?)
            intent.putExtra("channel_title", channel.title)
        }
        intent.putExtra("search_query", query)
        // The flag and the zero transition both suppress the default activity animation.
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    fun showFullScreenInvite() {
        findViewById<View>(R.id.appInviteLayout).visibility = View.VISIBLE
        EventsManager.setEventName("invite_screen_viewed")
            .send()

        val titleEn = FirebaseRemoteConfigManager.getString("fullscreen_invite_header_en")
        val titleHi = FirebaseRemoteConfigManager.getString("fullscreen_invite_header_hi")
        val subtitleEn = FirebaseRemoteConfigManager.getString("fullscreen_invite_subhead_en")
        val subtitleHi = FirebaseRemoteConfigManager.getString("fullscreen_invite_subhead_hi")
        val inviteImage = FirebaseRemoteConfigManager.getString("fullscreen_invite_image_url")

        val currentLanguage = SharedPreferenceManager.getAppLanguageEnum().code
        // Languages other than English and Hindi leave the header and subheader texts unchanged.
        when {
            currentLanguage.equals(LanguageEnum.ENGLISH.code, true) -> {
                findViewById<AppCompatTextView>(R.id.inviteHeaderTv).text = titleEn
                findViewById<AppCompatTextView>(R.id.inviteSubHeadTv).text = subtitleEn
            }
            currentLanguage.equals(LanguageEnum.HINDI.code, true) -> {
                findViewById<AppCompatTextView>(R.id.inviteHeaderTv).text = titleHi
                findViewById<AppCompatTextView>(R.id.inviteSubHeadTv).text = subtitleHi
            }
        }

        // An empty remote URL falls back to the bundled graphic.
        if (!CommonUtil.textIsEmpty(inviteImage)) {
            ImageManager.loadImage(findViewById<AppCompatImageView>(R.id.inviteImageIv), inviteImage)
        } else {
            findViewById<AppCompatImageView>(R.id.inviteImageIv).setImageResource(R.drawable.ic_invite_graphic)
        }

        findViewById<UIComponentCloseBtn>(R.id.inviteLayoutCloseBtn).setOnClickListener {
            EventsManager.setEventName("invite_screen_dismissed").send()
            findViewById<View>(R.id.appInviteLayout).visibility = View.GONE
            // The preloader is hidden together with the layout, so it does not reappear the next
            // time the screen is shown.
            findViewById<ProgressBar>(R.id.inviteContactsPreLoader).visibility = View.GONE
        }

        findViewById<CardView>(R.id.inviteViaWhatsappBtn).setOnClickListener {
            EventsManager.setEventName("invite_screen_whatsapp_clicked")
                .addProperty("has_whatsapp", CommonUtil.isAppInstalled(CommonUtil.getContext(), "com.whatsapp"))
                .send()
            // The invite is marked as shown only after a WhatsApp invite is actually sent. A
            // missing app only produces a toast.
            if (!CommonUtil.isAppInstalled(CommonUtil.getContext()!!, "com.whatsapp")) {
                showToast(getString(R.string.msg_whatsapp_not_installed), 0)
            } else {
                sendInvitation("com.whatsapp")
                SharedPreferenceManager.setFullScreenInviteShowed(true)
            }
        }

        // The contacts button reflects isInviteSend at the moment the screen opens. It is not
        // refreshed while the screen stays open.
        if (isInviteSend) {
            findViewById<CardView>(R.id.inviteViaContactsBtn).setCardBackgroundColor(CommonUtil.getColorFromAttr(R.attr.sideTextColor))
            findViewById<AppCompatTextView>(R.id.contactsBtnTv).text = getString(R.string.invite_sent_to_all_contacts)
        } else {
            findViewById<CardView>(R.id.inviteViaContactsBtn).setCardBackgroundColor(CommonUtil.getColorFromAttr(R.attr.colorAccent))
            findViewById<AppCompatTextView>(R.id.contactsBtnTv).text = getString(R.string.invite_all_contacts)
        }
        findViewById<CardView>(R.id.inviteViaContactsBtn).setOnClickListener(InviteContactsClickListener(context = this@MainActivity))

        findViewById<MaterialButton>(R.id.otherOptionBtn).setOnClickListener {
            EventsManager.setEventName("invite_screen_other_clicked")
                .addProperty("has_whatsapp", CommonUtil.isAppInstalled(CommonUtil.getContext(), "com.whatsapp"))
                .addProperty("has_facebook", CommonUtil.isAppInstalled(CommonUtil.getContext(), "com.facebook.katana"))
                .send()
            sendInvitation("*")
            SharedPreferenceManager.setFullScreenInviteShowed(true)
        }

        // Keep taps on the invite screen from reaching the views behind it
        findViewById<LinearLayout>(R.id.inviteScreenLayoutll)?.isClickable = true
        findViewById<LinearLayout>(R.id.inviteScreenLayoutll)?.setOnClickListener(InviteLayoutClickListener)
    }

    fun setToRadio() {
        // The current tab must be read before the selection changes, otherwise it would always
        // read as radio.
        if (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.nav_explore)
            openedRadioViaExploreTab = true
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_radio
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("viewpagerId", findViewById<NonSwipeableViewPager>(R.id.viewPager).id)
        // The flag is set before super.onSaveInstanceState, and it records that state has been
        // saved for this instance.
        onSaveInstanceCalled = true
        super.onSaveInstanceState(outState)
    }

    fun setRatingRunnable(finalRatingCount: Int) {
        // The rating bar is shown at most once per calendar day, and at most finalRatingCount
        // times in total. For example, with a limit of 3 and a stored count of 2, it shows once
        // more and the count becomes 3. After that it is never shown again.
        ratingRunnable = Runnable {
            if (!isFinishing) {
                val dateFormat = SimpleDateFormat("dd-MM-yyyy")
                var ratingPopupCount = SharedPreferenceManager.getRatingPopupCount()
                val lastRatingPopupShown = SharedPreferenceManager.getLastRatingPopupShown()
                // An empty stored date means the popup has never been shown, so there is no date
                // to compare against.
                if (lastRatingPopupShown == "") {
                    if (ratingPopupCount < finalRatingCount) {
                        showRatingPopUp()
                        EventsManager.setEventName("rating_bottom_bar_viewed").send()
                        SharedPreferenceManager.setLastRatingPopupShown(dateFormat.format(TimeUtils.getNowDate()))
                        SharedPreferenceManager.setRatingPopupCount(++ratingPopupCount)
                    }
                } else {
                    // The stored date is written with this same dd-MM-yyyy format, so both must
                    // change together.
                    val date = dateFormat.parse(lastRatingPopupShown)
                    if (DateUtils.isAfterDay(TimeUtils.getNowDate(), date)) {
                        if (ratingPopupCount < finalRatingCount) {
                            showRatingPopUp()
                            EventsManager.setEventName("rating_bottom_bar_viewed").send()
                            SharedPreferenceManager.setLastRatingPopupShown(dateFormat.format(TimeUtils.getNowDate()))
                            SharedPreferenceManager.setRatingPopupCount(++ratingPopupCount)
                        }
                    }
                }
            }
        }
    }

    fun setInviteRunnable() {
        inviteRunnable = Runnable {
            if (!isFinishing) {
                // The flag is set even when the invite is held back, so the invite can still be
                // shown after the rating bar goes away.
                showInviteTimerFinished = true
                if (!isFinishing) {
                    val isRatingVisible = findViewById<LinearLayout>(R.id.llRating)?.let { it.visibility == View.VISIBLE }
                    // The invite never appears on top of a visible rating bar.
                    if (!isRatingVisible!!) {
                        showInvite()
                    }
                }
            }
        }
    }

    internal fun enqueueUploadContactWorker(inviteUrl: String) {
        // Only one contacts upload is queued at a time. While a request id is held and its lookup
        // is not done, this returns without enqueuing anything.
        if (workManager != null && workId != null) {
            if (workManager?.getWorkInfoById(workId!!)?.isDone != true) {
                return
            }
        }

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Runs only with a connected network. Linear backoff retries after about 10 s, 20 s, 30 s
        // and so on.
        val uploadContactWorker = OneTimeWorkRequest.Builder(ContactsUploadWorker::class.java)
            .setInputData(Data.Builder().putString("invite_url", inviteUrl).build())
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
            .build()

        // The id is stored before enqueuing so that a second call made straight after this one
        // hits the guard above.
        workId = uploadContactWorker.id

        if (workManager == null) {
            workManager = WorkManager.getInstance()
        }
        workManager!!.enqueue(uploadContactWorker)
        // This observer is never removed. Only SUCCEEDED or FAILED clear workId, so a cancelled
        // request keeps its id and the guard still applies to it.
        workManager!!.getWorkInfoByIdLiveData(workId!!).observeForever(Observer { workInfo ->
            if (workInfo?.state == WorkInfo.State.SUCCEEDED ||
                workInfo?.state == WorkInfo.State.FAILED
            ) {
                workId = null
            }
        })
    }

    fun loadEditProfileActivity(user: User, type: String, goto: String) {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("user", user as Parcelable)
        intent.putExtra("to_edit_profile", type)
        intent.putExtra("goto", goto)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so leaving the editor does not return
        // here.
        finish()
    }

    override fun onConfigApiFailure(statusCode: Int, message: String) {
    }

    override fun onContentLanguageApiFailure(statusCode: Int, message: String) {
    }

    override fun onGetMeApiFailure(statusCode: Int, message: String) {
    }

    override fun onReferralApiSuccess() {
    }

    override fun onUpdateLanguagesPostApiFailure(statusCode: Int, message: String) {
    }

    override fun updateAvailable(immediate: Boolean, flexible: Boolean) {
    }

    override fun updateFailed() {
    }

    override fun updateNotAvailable() {
    }
}
