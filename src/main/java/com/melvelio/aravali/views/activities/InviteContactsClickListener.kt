/*
 * Handles a tap on the contacts invite button. It logs an event and refuses to run again once an
 * invite has been sent. Otherwise it greys the button, shows a spinner and asks for the contacts
 * read permission through DexterUtil. On grant it sets the activity's isInviteSend flag, which
 * blocks later taps, and passes a saved dynamic link carrying the user's id to the activity's
 * contact upload worker.
 */
package com.melvelio.aravali.views.activities

import android.Manifest
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DexterUtil

class InviteContactsClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        EventsManager.setEventName("invite_screen_contacts_clicked").send()

        // isInviteSend becomes true only on a granted permission, so after a denial the next tap
        // asks again.
        if (activity.isInviteSend) {
            activity.showToast(activity.getString(R.string.you_can_not_invite_again_immediately), Toast.LENGTH_SHORT)
        } else {
            // The greyed colour stays after a grant; only the denial path puts colorAccent back.
            activity.findViewById<CardView>(R.id.inviteViaContactsBtn).setCardBackgroundColor(CommonUtil.getColorFromAttr(R.attr.sideTextColor))
            activity.findViewById<ProgressBar>(R.id.inviteContactsPreLoader).visibility = View.VISIBLE
            DexterUtil.with(activity, Manifest.permission.READ_CONTACTS)
                .setListener(
                    object : DexterUtil.DexterUtilListener {
                        override fun permissionGranted() {
                            activity.isInviteSend = true
                            activity.findViewById<ProgressBar>(R.id.inviteContactsPreLoader).visibility = View.GONE
                            activity.findViewById<AppCompatTextView>(R.id.contactsBtnTv).text = activity.getString(R.string.invite_sent_to_all_contacts)
                            val user = SharedPreferenceManager.getUser()
                            // The user id is interpolated as it stands, so a null user puts the
                            // text null into the refer parameter.
                            val dynamicLinkLocal = "https://invite.example/?apn=com.example.app&link=https://referral.example/refer/?refer=${user?.id}&utm_source=invite_"
                            CommonUtil.getSavedDynamicLink(dynamicLinkLocal) {
                                activity.enqueueUploadContactWorker(it)
                            }
                        }

                        override fun permissionDenied(token: PermissionToken?) {
                            activity.findViewById<CardView>(R.id.inviteViaContactsBtn).setCardBackgroundColor(CommonUtil.getColorFromAttr(R.attr.colorAccent))
                            activity.findViewById<ProgressBar>(R.id.inviteContactsPreLoader).visibility = View.GONE
                        }
                    }
                )
                .check()
            // This runs after check() returns, outside the listener, so it is recorded whichever
            // way the permission turns out.
            SharedPreferenceManager.setFullScreenInviteShowed(true)
        }
    }
}
