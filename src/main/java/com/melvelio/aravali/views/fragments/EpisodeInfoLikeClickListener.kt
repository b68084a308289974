/*
 * Handles the episode info like button. It logs an event, then does nothing when no episode is
 * loaded. A logged-in user toggles the like through the view model. Anyone else is sent to login
 * with the like/unlike event type.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.managers.FirebaseAuthUserManager

class EpisodeInfoLikeClickListener(val fragment: EpisodeInfoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.getEventBuilder("episode_info_like_clicked").send()
        if (fragment.episode != null) {
            if (FirebaseAuthUserManager.isUserLoggedIn())
                fragment.viewModel?.likeUnlike(fragment.episode!!)
            else fragment.login(RxEventType.EPISODE_INFO_LIKE_UNLIKE)
        }
    }

}
