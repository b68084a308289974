/*
 * Signs in, taps the follower count on the account tab and checks that the followers list opens
 * with its title and the single follower's name at the top. The wait's result is not asserted; the
 * assertEquals after it fails instead if the list never loads.
 */
package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.AppHost
import com.melvelio.aravali.views.fragments.AccountHost.account
import com.melvelio.aravali.views.fragments.AccountHost.main
import com.melvelio.aravali.AppHost.tap
import com.melvelio.aravali.AppHost.texts
import com.melvelio.aravali.views.fragments.AccountHost.top
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lists of people that a user opens from the account tab. */
@RunWith(RobolectricTestRunner::class)
class FollowedProfileFragmentTest {

    @Test
    fun theFollowersListShowsWhoFollowsTheUser() {
        val main = main(signIn = true)
        tap(account(main).requireView(), "1 Follower")
        AppHost.runUntil { top(main) is FollowedProfileFragment && texts(top(main).requireView()).contains("Kabir Singh") }
        assertEquals(listOf("Followers", "Kabir Singh"), texts(top(main).requireView()).take(2))
    }
}
