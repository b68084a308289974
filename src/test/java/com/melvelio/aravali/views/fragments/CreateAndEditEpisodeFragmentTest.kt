package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.google.gson.Gson
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.widgets.UIComponentInputField
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Creating an episode: a title without letters or over 100 characters refused, then the episode created on the server in the user's channel; editing one. */
@RunWith(RobolectricTestRunner::class)
class CreateAndEditEpisodeFragmentTest {

    @Test
    fun aTitleWithoutLettersIsRefusedAndTheEpisodeIsCreated() {
        val activity = episodeScreen("Rain story.m4a", "123")
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Asha's Diary") || AppHost.texts(activity).any { it.contains("Diary") })
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals("Please enter an episode name with letters", ShadowToast.getTextOfLatestToast())

        activity.findViewById<com.melvelio.aravali.views.widgets.UIComponentInputField>(R.id.episodeNameEt).mInputEt!!.setText("A".repeat(101))
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals("The episode name must be 100 characters or fewer", ShadowToast.getTextOfLatestToast())
        activity.findViewById<com.melvelio.aravali.views.widgets.UIComponentInputField>(R.id.episodeNameEt).mInputEt!!.setText("My first story")
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(AppHost.runUntil { activity.isFinishing })
        val created = serverEpisodes().single { it["title"].asString == "My first story" }
        assertEquals(3L, created["duration_s"].asLong)
        uploadsSettled()
    }

    @Test
    fun anEpisodeIsEditedFromItsChannel() {
        val app = signIn()
        // The channel screen's episode menu opens the editor with the episode as the app has it from the server.
        val episode = Gson().fromJson(serverEpisodes().single { it["title"].asString == "Week One" }, Episode::class.java)
        val activity = AppHost.show(Intent(app, InitiateNewEpisodeActivity::class.java).putExtra("channel_id", 4).putExtra("episode", episode as Parcelable))
        val title = activity.findViewById<UIComponentInputField>(R.id.episodeNameEt)
        assertTrue(AppHost.runUntil { title?.title == "Week One" })
        AppHost.run(500)
        title.mInputEt!!.setText("Week One, retold")
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(AppHost.runUntil { activity.isFinishing })
        assertTrue(serverEpisodes().any { it["id"].asInt == episode.id && it["title"].asString == "Week One, retold" })
    }
}
