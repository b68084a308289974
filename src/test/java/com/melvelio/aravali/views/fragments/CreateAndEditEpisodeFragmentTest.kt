package com.melvelio.aravali.views.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.google.gson.Gson
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.widgets.UIComponentInputField
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Creating an episode: a title without letters or over 100 characters refused, a later publishing date and hour picked,
 * then the episode created on the server in the user's channel and scheduled once uploaded; editing one.
 */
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

        // Published later: tomorrow at 10:30 picked, which the screen snaps to the hour.
        activity.findViewById<UIComponentInputField>(R.id.episodePublish).mInputEt!!.performClick()
        AppHost.run(300)
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Publish later")
        AppHost.run(300)
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        AppHost.run(300)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(10, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        AppHost.run(300)
        assertEquals("Minutes cannot be selected; the time is set to the full hour", ShadowToast.getTextOfLatestToast())
        day.set(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH], 10, 0)
        assertEquals(SimpleDateFormat("dd MMM, hh:mm a").format(day.time), activity.findViewById<UIComponentInputField>(R.id.episodePublish).title)
        AppHost.tap(activity, "Late night")
        val preview = (activity.shown() as CreateAndEditEpisodeFragment).mediaPlayer!!

        activity.findViewById<View>(R.id.confirmBtn).performClick()
        assertTrue(AppHost.runUntil { activity.isFinishing })
        // the file's preview player is released with the screen
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).state)
        // the upload record keeps the picked tag alone
        assertEquals(listOf(2), KukuFMApplication.getInstance().getKukuFMDatabase()!!.episodeUploadDao().lastInserted.getTagsAsArray())
        val created = serverEpisodes().single { it["title"].asString == "My first story" }
        assertEquals(3L, created["duration_s"].asLong)
        uploadsSettled()
        // Once its audio is up, the episode waits for its hour.
        val scheduled = serverEpisodes().single { it["title"].asString == "My first story" }
        assertEquals("scheduled", scheduled["status"].asString)
        // The picked day at 10:00 (the seconds of the moment it was picked kept, as the time picker keeps them).
        assertEquals(day.timeInMillis / 60_000, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(scheduled["to_be_published_on"].asString).time / 60_000)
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

    @Test
    fun aChannelOwnerSignedInByPhoneIsOfferedTheirChannelAndAskedToVerifyIt() {
        val form = episodeScreen("Rain story.m4a", "My first story")
        form.findViewById<View>(R.id.channelView).performClick()
        AppHost.run(300)
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Asha's Diary"))
        val main = mainAfterSignIn() as com.melvelio.aravali.views.activities.MainActivity
        assertTrue(AppHost.texts(AccountHost.account(main).requireView()).contains("Verify your channel"))
    }
}
