/*
 * Receives the results of incoming intent and deep link handling and turns each into navigation
 * inside MainActivity. Every callback first hides the miscPreloader spinner. Most then pick a
 * target by the bottom navigation's selected item: the explore fragment when nav_explore is
 * selected, otherwise the home fragment. The fragment getters are nullable, so a missing fragment
 * means nothing opens. Referrer links also save the referrer through the activity's view model and
 * log events.
 */
package com.melvelio.aravali.views.activities

import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.IntentReceiverManager.IntentReceiverListener
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.fragments.EpisodeInfoFragment

class OpenedViaDeepLinkListener(private val activity: MainActivity) : IntentReceiverListener {

    override fun onfailed() {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
    }

    override fun showPlaylistViaIntent(slug: String) {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE

        if (activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.nav_explore) {
            activity.getExploreFragment()?.addPlayListFragment(slug)
        } else {
            activity.getHomeFragment()?.addPlayListFragment(slug)
        }
    }

    override fun playEpisodeViaIntent(
        channelSlug: String,
        episodeSlug: String,
    ) {

        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE

        if (activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.nav_explore) {
            activity.getExploreFragment()?.addFragment(
                EpisodeInfoFragment.newInstance(channelSlug, episodeSlug),
                "home_to_episode_info"
            )
        } else {
            activity.getHomeFragment()?.addFragment(
                EpisodeInfoFragment.newInstance(channelSlug, episodeSlug),
                "home_to_episode_info"
            )
        }
    }

    override fun processNotificationViaIntent(type: String, typeValue: String, extraParam: String, source: String) {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE

        // Types other than these four only hide the spinner; genre and group open a channel list,
        // content-type a type list, both in the current tab's stack.
        when (type) {
            "genre", "group" -> {
                if (activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.nav_explore) {
                    activity.getExploreFragment()?.addChannelsFragment(type, typeValue)
                } else {
                    activity.getHomeFragment()?.addChannelsFragment(type, typeValue)
                }
            }
            "content-type" -> {
                if (activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.nav_explore) {
                    activity.getExploreFragment()?.addTypeFragment(type, typeValue)
                } else {
                    activity.getHomeFragment()?.addTypeFragment(type, typeValue)
                }
            }
            "radio" -> {
                // Radio ignores the current tab: the activity switches to radio, and 500 ms later
                // the radio fragment, if it exists by then, gets a list for extraParam.
                activity.setToRadio()
                Handler().postDelayed(
                    {
                        activity.getRadioFragment()
                            ?.addRadioListFragment(extraParam)
                    },
                    500
                )
            }
        }
    }

    override fun showOtherProfileViaIntent(userId: Int) {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
        // The profile opens through the activity with the home_to_profile tag whichever tab is
        // selected.
        activity.openProfileFragment(userId, "home_to_profile")
    }

    override fun showChannelViaIntent(channelSlug: String) {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
        activity.openChannelFragment(channelSlug)
    }

    override fun showRadioViaIntent(radioSlug: String) {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
        // Only the tab switch happens here; no radio-specific screen is pushed.
        activity.setToRadio()
    }

    override fun showLatestUpdatesViaIntent() {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
        // No Op
    }

    override fun saveReferrerInfo(referrerId: String) {

        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE

        // An empty referrer id skips everything below, so nothing is saved, logged or shown.
        if (!CommonUtil.textIsEmpty(referrerId)) {
            activity.viewModel?.saveReferrer(referrerId)

            EventsManager
                .setEventName("invite_app_link_processed")
                .addProperty("invited_by_id", referrerId)
                .send()

            // The first app open only logs an event, and later opens show the full-screen invite
            // instead. For example, a count of 1 logs invite_link_first_open, while a count of 3
            // opens the invite screen.
            if (SharedPreferenceManager.getNoOfTimesAppOpened() == 1) {
                EventsManager
                    .setEventName("invite_link_first_open")
                    .addProperty("invited_by_id", referrerId)
                    .send()
            } else {
                activity.showFullScreenInvite()
            }
        }
    }

    override fun showInvite() {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE
        activity.showFullScreenInvite()
    }

    override fun showPlaylistEpisodeViaIntent(channelSlug: String, episodeSlug: String) {
        activity.findViewById<ProgressBar>(R.id.miscPreloader).visibility = View.GONE

        // Same tab routing as showPlaylistViaIntent, with the episode slug passed along to the
        // playlist screen.
        if (activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.nav_explore) {
            activity.getExploreFragment()?.addPlayListFragment(channelSlug, episodeSlug)
        } else {
            activity.getHomeFragment()?.addPlayListFragment(channelSlug, episodeSlug)
        }
    }
}
