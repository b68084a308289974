/*
 * Tests a channel's life starting from the episode screen that episodeScreen builds. The first
 * test creates a channel through the channel chooser's sheet; the second edits and then deletes a
 * channel from the main screen that sign-in leads to. Each form step taps a view, advances the
 * looper with AppHost.run and then reads the newest dialog with ShadowDialog.getLatestDialog, so a
 * dialog has to be up before it is read. Results are checked against the channel's JSON, fetched
 * over HTTP from AppHost.baseUrl by its slug, and each test ends with uploadsSettled so that no
 * upload work is still running afterwards.
 */
package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.widgets.UIComponentInputField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * Creating a channel from the episode screen's channel chooser: names, description, cover picked and cropped, content
 * type, sub-type chip and genres chosen; a missing name refused; the channel created on the server and made the episode's,
 * its edit form holding its genres.
 */
@RunWith(RobolectricTestRunner::class)
class CreateAndEditChannelFragmentTest {

    @Test
    fun aChannelIsCreatedWithItsCoverTypeAndGenre() {
        val activity = episodeScreen("Rain story.m4a", "My first story")
        // Waits, up to 30 seconds, for the main screen that the sign-in inside episodeScreen goes
        // on to; the second part of the test needs it.
        val main = mainAfterSignIn()
        activity.findViewById<View>(R.id.channelView).performClick()
        AppHost.run(200)
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Create a new channel")
        AppHost.run(500)
        val sheet = ShadowDialog.getLatestDialog()
        // The create sheet stays the same dialog while the pickers open on top of it, so its
        // fields are always looked up in sheet.
        fun field(id: Int) = sheet.findViewById<UIComponentInputField>(id)

        // The toasts show the order of the checks: an empty name first, then two names in the same
        // language, then a missing cover.
        sheet.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("Please enter the channel name", ShadowToast.getTextOfLatestToast())

        field(R.id.channelNamePrimaryEt).mInputEt!!.setText("Tales")
        field(R.id.channelNameSecondaryEt).mInputEt!!.setText("Stories")
        sheet.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("The two channel names must be in different languages", ShadowToast.getTextOfLatestToast())
        // A second name in Devanagari script passes the language check.
        field(R.id.channelNameSecondaryEt).mInputEt!!.setText("कहानियाँ")
        sheet.findViewById<com.melvelio.aravali.views.widgets.UIComponentInputFieldDescription>(R.id.channelDescriptionEt).mInputEt!!.setText("Stories told at night")
        sheet.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("Please add a channel image", ShadowToast.getTextOfLatestToast())

        // The cover: picked from the gallery, then cropped.
        sheet.findViewById<View>(R.id.addChannelPhoto).performClick()
        // The add-photo tap starts a gallery pick for a result. It is answered with a red 80 by 80
        // PNG written to the cache, and the app then starts the crop request, which is taken next.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val png = File(activity.cacheDir, "cover.png")
        png.outputStream().use { Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val cropStart = shadowOf(activity).nextStartedActivityForResult
        // The crop screen is really shown so that its Crop button produces the result code and
        // intent, which are then handed back to the episode activity.
        val crop = AppHost.show(cropStart.intent)
        AppHost.tap(crop, "Crop")
        shadowOf(activity).receiveResult(cropStart.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppHost.run(200)

        // The content type is picked from a dialog list, but the "Short" sub-type chip is tapped
        // on the sheet itself, not in a dialog.
        field(R.id.contentType).mInputEt!!.performClick()
        AppHost.run(300)
        AppHost.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Stories")
        AppHost.run(300)
        AppHost.tap(sheet.window!!.decorView, "Short")
        // Each genre field opens its own picker dialog: one title is tapped, then done is pressed.
        // The primary genre gets Thriller and the secondary gets Comedy.
        for ((id, title) in listOf(R.id.primaryGenre to "Thriller", R.id.secondaryGenre to "Comedy")) {
            field(id).mInputEt!!.performClick()
            AppHost.run(300)
            val genres = ShadowDialog.getLatestDialog()
            AppHost.tap(genres.window!!.decorView, title)
            genres.findViewById<View>(R.id.done).performClick()
            AppHost.run(200)
        }

        sheet.findViewById<View>(R.id.okBtn).performClick()
        val channelName = activity.findViewById<TextView>(R.id.channelName)
        // The episode screen shows the new channel's name once creation has returned.
        assertTrue(AppHost.runUntil { channelName.text == "Tales" })
        // The channel is read back under the slug tales, the primary name in lower case.
        val channel = JsonParser().parse(URL("${AppHost.baseUrl}/api/v1.4/channels/tales/").readText()).asJsonObject.getAsJsonObject("channel")
        assertEquals("कहानियाँ", channel["title_secondary"]?.asString ?: channel.toString())
        assertEquals("stories", channel.getAsJsonObject("content_type")["slug"].asString)
        assertEquals("Stories told at night", channel["description"].asString)
        assertEquals(listOf("Short"), channel.getAsJsonArray("subcontent_types").map { it.asJsonObject["title"].asString })

        // the episode's new channel opens on the main screen: its edit form holds the primary and the secondary genre
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        val edit = { main.findViewById<View>(R.id.lledit) }
        assertTrue(AppHost.runUntil(15_000) { edit()?.isShown == true })
        edit()!!.performClick()
        AppHost.run(500)
        val form = ShadowDialog.getLatestDialog()
        // The edit form loads the saved genres back and keeps their ids as the fields' tags, 1 for
        // the primary and 2 for the secondary.
        assertEquals(listOf(1, 2), listOf(R.id.primaryGenre, R.id.secondaryGenre).map { form.findViewById<UIComponentInputField>(it).tag })
        uploadsSettled()
    }

    @Test
    fun theChannelThatAnEpisodeOpensIsEditedAndDeleted() {
        val activity = episodeScreen("Rain story.m4a", "My first story")
        val main = mainAfterSignIn()
        // No channel is created here: the episode is confirmed into the user's existing channel.
        // If Edit does not show within 15 seconds, the assertion's message lists the screen's
        // texts.
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        // The new episode's channel opens on the main screen, its owner offered Edit.
        val edit = { main.findViewById<View>(R.id.lledit) }
        assertTrue("${main.javaClass.simpleName}: ${AppHost.texts(main)}", AppHost.runUntil(15_000) { edit()?.isShown == true })
        edit()!!.performClick()
        AppHost.run(1000)
        val sheet = ShadowDialog.getLatestDialog()
        val description = sheet.findViewById<com.melvelio.aravali.views.widgets.UIComponentInputFieldDescription>(R.id.channelDescriptionEt)
        // The form opens filled from the server, with the primary name shown as the field's title.
        assertEquals("Asha's Diary", sheet.findViewById<UIComponentInputField>(R.id.channelNamePrimaryEt).title)
        // The channel has no second name; the form's choices, come by now, leave the field empty.
        assertEquals("", sheet.findViewById<UIComponentInputField>(R.id.channelNameSecondaryEt).title)
        description.mInputEt!!.setText("Notes from my day")
        // The second name, in the other language than the first.
        sheet.findViewById<UIComponentInputField>(R.id.channelNameSecondaryEt).mInputEt!!.setText("आशा की डायरी")
        sheet.findViewById<View>(R.id.okBtn).performClick()
        // The sheet closing is what marks success; on failure the message is the latest toast, or
        // empty if there is none.
        assertTrue(ShadowToast.getTextOfLatestToast() ?: "", AppHost.runUntil { !sheet.isShowing })
        // A lambda, so that each call fetches the channel again instead of reusing one reading.
        val channel = { JsonParser().parse(URL("${AppHost.baseUrl}/api/v1.4/channels/ashas-diary/").readText()).asJsonObject.getAsJsonObject("channel") }
        assertEquals("Notes from my day", channel()["description"].asString)

        edit()!!.performClick()
        AppHost.run(500)
        // Delete needs a second dialog's done to confirm it; the channel's URL then answering 404
        // shows the channel is gone.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete).performClick()
        AppHost.run(200)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.done).performClick()
        assertTrue(AppHost.runUntil {
            (URL("${AppHost.baseUrl}/api/v1.4/channels/ashas-diary/").openConnection() as java.net.HttpURLConnection).responseCode == 404
        })
        uploadsSettled()
    }
}
