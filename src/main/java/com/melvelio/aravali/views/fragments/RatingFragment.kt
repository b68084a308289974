/*
 * Shows a bottom sheet asking the user to rate the app, starting from a rating passed in the
 * fragment arguments under "rating". A full five-star rating turns the main button into a store
 * link. Any lower rating turns it into a feedback button that opens a separate bottom-aligned
 * dialog with a text field. Sending from that dialog builds a message with device details and the
 * rating, then hands it to WhatsApp or an email app, depending on remote config and installed
 * apps. The button's tag string is the shared state that decides which path a click takes, and
 * every user step is reported through EventsManager.
 */
package com.melvelio.aravali.views.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.MainActivity

import kotlinx.android.synthetic.main.bs_rating.view.*

class RatingFragment : BottomSheetBaseFragment() {
    // Created anew on each feedback click and kept here so that onDestroy and the send path can
    // dismiss it.
    private var feedbackDialog: Dialog? = null
    // Read from remote config in onViewCreated. It is set before showFeedbackDialog or
    // sendFeedback can run, because both are reached only from click handlers registered after the
    // read.
    private lateinit var feedbackMedium: String
    // Arms the global layout check in showFeedbackDialog. It is true from 250 ms after the
    // feedback dialog is shown until that dialog is dismissed, so layout passes before the
    // keyboard rises cannot close it.
    private var isCommentDialogShown = false
    // Rating last reported as new_rating, in RatingBar float text such as "3.0"; it stays null
    // until the first reported change.
    private var previousRating: String? = null
    // The default of 5 is replaced from remote config in onViewCreated. It is stored through
    // SharedPreferenceManager once the user goes to the store or sends feedback.
    private var ratingCount: Int = 5
    // True until the first rating change has been reported; after that, each change reports
    // previousRating as its old value.
    private var flag:Boolean = true
    // Disposed both in dissmissFragment and in onDestroy.
    private var appDisposable: AppDisposable = AppDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to apply to the sheet.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bs_rating,container,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        appDisposable.dispose()
        // The feedback dialog is a separate Dialog rather than part of this sheet, so it has to be
        // closed on its own here.
        feedbackDialog?.dismiss()
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog already exists when onViewCreated runs, so the dialog!! inside
        // setOnShowListener holds here.
        setOnShowListener()
        // The remote value must parse as an integer.
        ratingCount = FirebaseRemoteConfigManager.getString("rating_popup_count").toInt()
        feedbackMedium = FirebaseRemoteConfigManager.getString("feedback_medium")
        // The caller supplies the starting rating as text. It is parsed to a float for the bar and
        // also kept as text for the first change event.
        val ratingValue = arguments?.getString("rating") as String?
        view.rtBar.rating = ratingValue!!.toFloat()
        view.laterBtn.setOnClickListener {
            dissmissFragment()
            EventsManager
                .setEventName("rating_popup_dismissed")
                .addProperty("rating", view.rtBar.rating)
                .send()
        }

        // A float rating prints as "5.0" only when all five stars are set, so this picks store
        // versus feedback. For example, 4.5 prints "4.5" and selects feedback. The tag stored here
        // is what the click handler reads later.
        if (view.rtBar.rating.toString()=="5.0") {
            view.giveFeedbackBtn.text = getString(R.string.rate_5_star)
            view.giveFeedbackBtn.tag = "open_playstore"
        } else {
            view.giveFeedbackBtn.text = getString(R.string.give_feedback)
            view.giveFeedbackBtn.tag = "give_feedback"
        }
        // Repeats the same button choice on every change, then reports the change as an event.
        view.rtBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { rb, rating, fromUser ->
            if (view.rtBar.rating.toString()=="5.0") {
                view.giveFeedbackBtn.text = getString(R.string.rate_5_star)
                view.giveFeedbackBtn.tag = "open_playstore"
            } else {
                view.giveFeedbackBtn.text = getString(R.string.give_feedback)
                view.giveFeedbackBtn.tag = "give_feedback"
            }
            // The first change reports the initial rating as previous, later changes report the last one
            if(view.rtBar.rating.toString()!=ratingValue && flag) {
                send_event(ratingValue)
                previousRating = view.rtBar.rating.toString()
                flag = false
            }
            else if(!flag)
            {
                send_event(previousRating)
                previousRating = view.rtBar.rating.toString()
            }

        }
        // Branches on the tag set above rather than on the bar's value, so the tag and the button
        // text must be updated together.
        view.giveFeedbackBtn.setOnClickListener {
            if (view.giveFeedbackBtn.tag=="open_playstore") {
                launchRateAppIntent()
                dissmissFragment()
                SharedPreferenceManager.setRatingPopupCount(ratingCount)
                EventsManager
                    .setEventName("rating_popup_playstore_button_clicked")
                    .addProperty("rating", view.rtBar.rating)
                    .send()
            } else if (view.giveFeedbackBtn.tag=="give_feedback") {
                showFeedbackDialog(view.rtBar.rating.toString())
                EventsManager
                    .setEventName("rating_popup_feedback_button_clicked")
                    .addProperty("rating", view.rtBar.rating)
                    .send()
            }
        }
    }

    // new_rating is read from the bar at call time, so this must run after the bar holds its new
    // value, which is the case inside the change listener. It also needs the fragment view to
    // still exist.
    private fun send_event(ratingValue:String?){
        EventsManager
            .setEventName("rating_popup_rating_changed")
            .addProperty("previous_rating", ratingValue)
            .addProperty("new_rating", view!!.rtBar.rating)
            .send()
    }
    // Disposes subscriptions before closing the sheet; called from the later button, the store
    // path and a successful send.
    fun dissmissFragment(){

            appDisposable.dispose()
           dismiss()

    }

    private fun setOnShowListener() {
        // Done in onShow because the design_bottom_sheet container can be found only once the
        // BottomSheetDialog is showing.
        dialog!!.setOnShowListener(object : DialogInterface.OnShowListener{
            override fun onShow(d: DialogInterface) {
                val bottomSheet = (d as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from<View>(bottomSheet!!)
                // Opens fully expanded instead of at peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Keep the sheet expanded instead of letting it be dragged
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {

                    }
                })
            }
        })
    }

    private fun launchRateAppIntent() {
        // The market: scheme targets the store app. If no app handles it, the catch opens the web
        // page for the same package.
        val uri = Uri.parse("market://details?id=${context?.packageName}")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY.or(Intent.FLAG_ACTIVITY_MULTIPLE_TASK))
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${context?.packageName}")))
        }
    }

    private fun showFeedbackDialog(ratingValue: String) {
        // A new Dialog each time, inflated without a parent. Its transparent window is pinned to
        // the bottom at full width so it looks like a sheet, and the soft input is forced visible
        // so the keyboard opens with it.
        feedbackDialog = Dialog(requireActivity())
        val inflater = LayoutInflater.from(requireActivity())
        val sheetView = inflater.inflate(R.layout.bs_feedback, null, false)
        feedbackDialog?.setContentView(sheetView)
        feedbackDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        feedbackDialog?.window?.setGravity(Gravity.BOTTOM)
        feedbackDialog?.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

        feedbackDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val inputEt = sheetView.findViewById<EditText>(R.id.inputEt)
        val subHeader = sheetView.findViewById<TextView>(R.id.title)
        val sendBtn = sheetView.findViewById<MaterialButton>(R.id.sendBtn)
        val dialogTitle = sheetView.findViewById<AppCompatTextView>(R.id.dialogTitle)

        dialogTitle?.text = getString(R.string.feedback_title_from_rating)

        // The label matches the medium launchSendFeedbackIntent will pick: WhatsApp only when
        // remote config names it and the app is installed, email otherwise.
        sendBtn?.text = if (feedbackMedium.equals("whatsapp", true)) {
            if (CommonUtil.isAppInstalled(activity as MainActivity, "com.whatsapp")) {
                resources.getString(R.string.send_using_whatsapp)
            } else {
                resources.getString(R.string.send_using_gmail)
            }
        } else {
            resources.getString(R.string.send_using_gmail)
        }

        if (inputEt != null && !inputEt.hasFocus()) {
            inputEt.requestFocus()
        }
        // The IME send action and the send button both call sendFeedback with the same arguments.
        inputEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendFeedback(feedbackMedium, inputEt, subHeader, ratingValue)
                    true
                } else
                    false
            }
        })

        sendBtn?.setOnClickListener {
            sendFeedback(feedbackMedium, inputEt, subHeader, ratingValue)
        }
        // Dismiss the dialog once the keyboard closes and the sheet drops back to the bottom of the screen
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
            val coordinates = IntArray(2)
            sheetView.getLocationOnScreen(coordinates)
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val heightOfScreen = size.y
            // The dialog's bottom edge is compared with the screen height minus dp_70. For
            // example, with a 2000 px screen and dp_70 at 210 px, a keyboard-raised sheet ending
            // at 1200 is kept. After the keyboard closes and the sheet ends at 1900, 1900 >= 1790,
            // so the dialog is dismissed.
            if (isCommentDialogShown && coordinates[1] + sheetView.height >= heightOfScreen - resources.getDimensionPixelSize(R.dimen.dp_70)) {
                isCommentDialogShown = false
                feedbackDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                inputEt?.clearFocus()
                feedbackDialog?.dismiss()
                // Removes itself so that later layouts of the rating sheet do not repeat the
                // check.
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        }})
        // Before this delay ends, the dialog still sits at the bottom and would match the layout
        // condition at once. The wait gives the keyboard time to push it up.
        Handler().postDelayed({
            isCommentDialogShown = true
        }, 250)

        // Runs on every dismissal, whether from the layout check, a send or the user. The activity
        // check keeps requireActivity from throwing once the fragment is detached.
        feedbackDialog?.setOnDismissListener {
            if (activity != null) {
                sendFeedbackViewedAndDismissEvent("feedback_popup_dismissed")
                isCommentDialogShown = false
                CommonUtil.hideKeyboard(requireActivity())
            }
        }
        feedbackDialog?.show()
        sendFeedbackViewedAndDismissEvent("feedback_popup_viewed")
    }

    private fun sendFeedbackViewedAndDismissEvent(eventName: String) {
        // getString needs an attached fragment, so nothing is reported once it is detached.
        if (!isAdded) {
            return
        }
        val sectionTitle = getString(R.string.please_give_us_feedback)
        val sectionSubtitle = getString(R.string.type_your_feedback)
        EventsManager.setEventName(eventName)
            .addProperty("section_title", sectionTitle)
            .addProperty("section_subtitle", sectionSubtitle).send()
    }

    // Both branches use the same event name; empty text sends the error message string in place of
    // the feedback.
    private fun sendFeedbackEvent(feedbackText: String) {
        val error = getString(R.string.empty_feedback_error_msg)
        if (!CommonUtil.textIsEmpty(feedbackText)) {
            EventsManager.setEventName("feedback_popup_send_clicked")
                .addProperty("medium", feedbackMedium)
                .addProperty("feedback", feedbackText)
                .send()
        } else {
            EventsManager.setEventName("feedback_popup_send_clicked")
                .addProperty("medium", feedbackMedium)
                .addProperty("error_value", error)
                .send()
        }
    }

    private fun sendFeedback(feedbackMedium: String?, inputEt: EditText?, subHeader: TextView?,
                             ratingValue: String?) {
        CommonUtil.hideKeyboard(requireActivity())
        val feedbackText = inputEt?.text.toString()
        // Non-empty text reports the event, closes both dialogs and launches the chosen app. Empty
        // text keeps the dialog open and turns the subheader into an orange error message.
        if (!CommonUtil.textIsEmpty(feedbackText)) {
            sendFeedbackEvent(feedbackText)
            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.sideTextColor))
            feedbackDialog?.dismiss()
            launchSendFeedbackIntent(feedbackMedium, feedbackText, ratingValue)
            dissmissFragment()
            SharedPreferenceManager.setRatingPopupCount(ratingCount)
        } else {
            sendFeedbackEvent("")
            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
            subHeader?.text = context?.resources?.getString(R.string.empty_feedback_error_msg)
        }
    }

    private fun launchSendFeedbackIntent(feedbackMedium: String?, extraMsg: String, ratingValue: String?) {
        // The message holds fixed app version text, then the OS release, SDK level, maker, model
        // and rating, with the user's text added after a blank line. For example, rating "4.0"
        // ends the header with "Rating - 4.0".
        val phoneNumber = FirebaseRemoteConfigManager.getString("whatsapp_number")
        var msg = "Feedback - \n \nApp Version - 1.6.42"
        msg += "\nVersion Code - 185"
            .plus("\nDevice OS - ${Build.VERSION.RELEASE}").plus(
                "\nSDK version - ${Build.VERSION.SDK_INT}"
            ).plus("\nDevice - ${Build.MANUFACTURER} ${Build.MODEL}").plus(
                    "\nRating - $ratingValue")
        if (!CommonUtil.textIsEmpty(extraMsg)) {
            msg += "\n \n$extraMsg"
        }

        // The WhatsApp path returns early. If the medium differs or the app is missing, control
        // falls through to email.
        if (feedbackMedium.equals("whatsapp", true)) {
            if (CommonUtil.isAppInstalled(activity as MainActivity, "com.whatsapp")) {
                val whatsAppIntent = Intent(Intent.ACTION_VIEW)
                // The whole message is URI-encoded so that its newlines and spaces survive in the
                // text parameter.
                val uri = "http://api.whatsapp.com/send?phone=$phoneNumber&text=${Uri.encode(msg)}"
                whatsAppIntent.data = Uri.parse(uri)
                startActivity(whatsAppIntent)
                return
            }
        }
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - Listen App")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Feedback - \n")
        emailIntent.putExtra(Intent.EXTRA_TEXT, msg)
        // The intent starts only if some app can resolve it; otherwise the method ends without any
        // message to the user.
        if (emailIntent.resolveActivity((context as MainActivity).packageManager) != null) {
            startActivity(emailIntent)
        }
    }

    companion object{
        val TAG: String = RatingFragment::class.java.simpleName
    }


}
