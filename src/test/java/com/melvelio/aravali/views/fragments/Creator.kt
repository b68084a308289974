package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Boots and signs in as a user does, with a phone number and its code on the login screen, the user and their
 * channels then stored.
 */
fun signIn(): Application {
    val app = AppHost.boot()
    AppHost.launch()
    val login = AppHost.next()!!
    check(AppHost.runUntil { login.findViewById<android.view.View>(com.melvelio.aravali.R.id.inputEt)?.isShown == true })
    login.findViewById<android.widget.EditText>(com.melvelio.aravali.R.id.inputEt).setText("9800000001")
    login.findViewById<android.view.View>(com.melvelio.aravali.R.id.phoneLoginBtn).performClick()
    check(AppHost.runUntil { login.findViewById<android.view.View>(com.melvelio.aravali.R.id.otpView)?.isShown == true })
    login.findViewById<android.widget.EditText>(com.melvelio.aravali.R.id.otpView).setText("123456")
    login.findViewById<android.view.View>(com.melvelio.aravali.R.id.loginBtn).performClick()
    check(AppHost.runUntil { SharedPreferenceManager.getUser()?.channels?.isNotEmpty() == true })
    return app
}

/** The device's media store: the audio files that [DeviceMedia.files] holds, as the platform's provider lists them. */
class DeviceMedia : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED))
        files.forEachIndexed { i, f -> cursor.addRow(arrayOf(i + 1L, f.nameWithoutExtension, "Me", "3000", f.path, (1000 + i).toString())) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        val files = mutableListOf<File>()

        /**
         * Puts 3-second AAC files with these names in the device's Music folder: listed by the media store, and known to
         * its extractor, metadata retriever and player as such files are on a phone.
         */
        fun add(vararg names: String): List<File> {
            files.clear()
            Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
            val music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).apply { mkdirs() }
            for (name in names) {
                val file = File(music, name)
                file.writeBytes(ByteArray(24_000) { (it * 7).toByte() })
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path),
                    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), file.readBytes())
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
                files.add(file)
            }
            return files
        }
    }
}

/** The fragment that fills the activity's container. */
fun Activity.shown() = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(com.melvelio.aravali.R.id.container)

/** The episodes that the stand-in server holds for the signed-in user's channel "ashas-diary", as JSON objects. */
fun serverEpisodes(): List<com.google.gson.JsonObject> =
    com.google.gson.JsonParser().parse(java.net.URL("${AppHost.baseUrl}/api/v1.4/channels/ashas-diary/episodes/").readText())
        .asJsonObject.getAsJsonArray("episodes").map { it.asJsonObject }

/**
 * A signed-in user picks [name] from the device's files on the record screen and reaches the episode screen with it,
 * where [title] is typed; returns the activity.
 */
fun episodeScreen(name: String, title: String): Activity {
    val app = signIn()
    org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    DeviceMedia.add(name)
    val activity = AppHost.show(android.content.Intent(app, com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity::class.java).putExtra("source", ""))
    AppHost.run(300)
    activity.findViewById<android.view.View>(com.melvelio.aravali.R.id.uploadSecondary).performClick()
    val list = { activity.findViewById<androidx.recyclerview.widget.RecyclerView>(com.melvelio.aravali.R.id.recyclerView) }
    check(AppHost.runUntil { list()?.isShown == true && list()!!.childCount == 1 })
    list()!!.getChildAt(0).performClick()
    check(AppHost.runUntil { activity.shown() is CreateAndEditEpisodeFragment })
    AppHost.run(1000)
    activity.findViewById<com.melvelio.aravali.views.widgets.UIComponentInputField>(com.melvelio.aravali.R.id.episodeNameEt).mInputEt!!.setText(title)
    return activity
}

/** After [signIn], the app goes on to the main screen (the user owns a channel); returns it, shown. */
fun mainAfterSignIn(): Activity = AppHost.next(30_000) ?: error("no main screen after signing in")

/**
 * Lets the app run until the uploads it has scheduled are done, so that none is left running into the next test
 * (whose fresh server gives out the same episode ids).
 */
fun uploadsSettled() = check(AppHost.runUntil(30_000) {
    androidx.work.WorkManager.getInstance(AppHost.app).getWorkInfosByTag(com.melvelio.aravali.managers.worker.UploadWorker::class.java.name)
        .get().all { it.state.isFinished }
})
