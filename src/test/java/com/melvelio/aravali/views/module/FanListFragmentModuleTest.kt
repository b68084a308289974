/*
 * Calls FanListFragmentModule directly, with a listener that records what it receives. The
 * server's URL is put in APIService's base URL system property. Both requests are sent at once,
 * and the test then idles the main looper until both answers arrive or ten seconds pass.
 */
package com.melvelio.aravali.views.module

import android.os.Looper
import com.melvelio.aravali.model.Fans
import com.melvelio.aravali.services.network.APIService
import com.melvelio.aravali.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A module as a screen calls it, against the stand-in server: an answer and an error reach its listener. */
@RunWith(RobolectricTestRunner::class)
class FanListFragmentModuleTest {

    @Test
    fun fansReachTheListenerAndAnUnknownUserReachesItsFailure() {
        System.setProperty(APIService.BASE_URL_PROPERTY, StubServer.start())
        var fans: Fans? = null
        var failure: Int? = null
        val module = FanListFragmentModule(object : FanListFragmentModule.IModuleListener {
            override fun onFansApiSuccess(response: Fans) {
                fans = response
            }

            override fun onFollowingApiFailure(statusCode: Int, message: String) {
                failure = statusCode
            }
        })

        module.getFans(2, 1)
        module.getFriendsByUserIdAndFollowersOrFollowing("999", "followers", 1)
        val deadline = System.currentTimeMillis() + 10_000
        // idle() runs whatever the main looper has queued, so callbacks posted to it can run, and
        // the 10 ms sleep gives other threads time. After the deadline, a missing answer fails at
        // the !! below.
        while ((fans == null || failure == null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(3, fans!!.nFans)
        assertEquals(listOf(1, 3, 4), fans!!.fans!!.map { it.id })
        // The unknown user id "999" must reach onFollowingApiFailure with status 404.
        assertEquals(404, failure)
    }
}
