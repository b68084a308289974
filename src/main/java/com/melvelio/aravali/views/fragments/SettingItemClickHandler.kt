/*
 * Dispatches taps on account settings entries by the entry's type string, acting as a (model,
 * position) callback whose position is ignored. Models that are not SettingItem are dropped. Every
 * branch except night_mode first logs an analytics event through fragment.sendEvent, using a fixed
 * key and the entry's localized label. After that, the branch navigates, shows a dialog or calls
 * into the fragment's view model.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.SettingItem
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SettingActivity

internal class SettingItemClickHandler(val fragment: AccountFragment) : Function2<Any, Int, Unit> {

    override fun invoke(model: Any, position: Int) {
        if (model !is SettingItem) return
        // A type string with no matching branch falls through the when and has no effect.
        when (model.type) {
            "invite_friend" -> {
                // Precondition: the fragment's host activity is MainActivity. The cast throws for
                // any other host.
                fragment.sendEvent("account_invite_friend_clicked", fragment.getString(R.string.invite_friends))
                (fragment.activity as MainActivity).showFullScreenInvite()
            }

            "follow_us_on_fb" -> {
                fragment.sendEvent("account_facebook_clicked", fragment.getString(R.string.follow_us_on_facebook))
                // The Facebook and Instagram branches launch the external intent only when the
                // matching package is installed. Otherwise they show a message dialog instead.
                if (CommonUtil.isAppInstalled(fragment.context!!, "com.facebook.katana"))
                    fragment.launchFacebookIntent()
                else
                    fragment.showOnlyMessageDialog(fragment.getString(R.string.msg_facebook_not_installed))
            }

            "follow_us_on_insta" -> {
                fragment.sendEvent("account_instagram_clicked", fragment.getString(R.string.follow_us_on_instagram))
                if (CommonUtil.isAppInstalled(fragment.context!!, "com.instagram.android"))
                    fragment.launchInstagramIntent()
                else
                    fragment.showOnlyMessageDialog(fragment.getString(R.string.msg_instagram_not_installed))
            }

            "rate" -> {
                fragment.sendEvent("account_rate_us_clicked", fragment.getString(R.string.rate_us_on_app_store))
                fragment.launchRateAppIntent()
            }

            "contact_us" -> {
                fragment.sendEvent("account_contact_us_clicked", fragment.getString(R.string.contact_us))

                // If viewModel is null, no sheet is shown. The callback's Boolean controls the
                // call: the sheet is dismissed on any answer, and callUs runs only when the value
                // is true.
                fragment.viewModel?.showBottomSheetDialog(
                    layoutResId = R.layout.bs_dialog_alert,
                    title = fragment.getString(R.string.title_call_us),
                    message = fragment.getString(R.string.description_call_us),
                    isClickable = true,
                    layoutInflater = fragment.layoutInflater,
                    context = fragment.activity!!,
                    isCloseable = true,
                    isCancellable = true,
                    okTitle = fragment.getString(R.string.button_call_us),
                    cancelTitle = fragment.getString(R.string.cancel)
                ) {
                    fragment.viewModel?.dismissBottomSheetDialog()
                    if (it)
                        fragment.callUs()
                }
            }

            "send_feedback" -> {
                fragment.sendEvent("account_feedback_clicked", fragment.getString(R.string.send_feedback))
                fragment.showFeedbackDialog()
            }

            "app_language" -> {
                fragment.sendEvent("account_app_language_clicked", fragment.getString(R.string.your_app_language))
                // SettingActivity receives source "app_language" and the fragment's mUserMeta as a
                // Parcelable, which may be null.
                val intent = Intent(fragment.context, SettingActivity::class.java)
                intent.putExtra("source", "app_language")
                intent.putExtra("user", fragment.mUserMeta as Parcelable?)
                fragment.startActivity(intent)
            }

            "notification_setting" -> {
                fragment.sendEvent("account_notification_setting_clicked", fragment.getString(R.string.notification_settings))
                // This branch only asks the view model for notification settings and shows nothing
                // itself.
                fragment.viewModel?.getNotificationSettings()
            }
            "verification" -> {
                fragment.sendEvent("account_verification_clicked", fragment.getString(R.string.verification_details))
                // The verification and payment branches both open EditProfileActivity. They differ
                // only in the extra key, and both use the value "creator".
                val intent = Intent(fragment.context, EditProfileActivity::class.java)
                intent.putExtra("to_channel_verification", "creator")
                fragment.startActivity(intent)
            }
            "payment" -> {
                fragment.sendEvent("account_pay_details_clicked", fragment.getString(R.string.payment_details))
                val intent = Intent(fragment.context, EditProfileActivity::class.java)
                intent.putExtra("to_payment_verification", "creator")
                fragment.startActivity(intent)
            }

            "logout" -> {
                fragment.sendEvent("account_logout_clicked", fragment.getString(R.string.logout))
                // Logout starts first, and then the fragment's preLoader progress bar becomes
                // visible. requireView throws if the fragment has no view at that point.
                fragment.viewModel?.logout(fragment.activity!!)
                val loader = fragment.requireView().findViewById<ProgressBar>(R.id.preLoader)
                loader.visibility = View.VISIBLE
            }

            "login" -> {
                // Login is routed through MainActivity and tagged with RxEventType.PROFILE.
                fragment.sendEvent("account_login_clicked", fragment.getString(R.string.login))
                (fragment.activity as MainActivity).login(1, RxEventType.PROFILE)
            }

            "night_mode" -> {
                // The stored night mode flag is flipped before NIGHT_MODE_CHANGE is published on
                // RxBus.
                SharedPreferenceManager.toggleNightMode()
                RxBus.publish(RxEvent.Action(RxEventType.NIGHT_MODE_CHANGE))
            }
        }
    }
}
