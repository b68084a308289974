/*
 * Collects readable .wav files from MediaStore external audio and gives each a file-name-based
 * title and size. The list is built on an IO thread and handed to the listener on the main thread,
 * newest modified first. Rows that fail to read are printed and skipped. The returned Disposable
 * cancels delivery.
 */
package com.melvelio.aravali.managers

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.melvelio.aravali.model.LocalAudio
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class BackgroundManagerTask(var context: Context) {

    fun callable(listener: (ArrayList<LocalAudio>) -> Unit): Disposable {

        val task = Observable.fromCallable {

            val list = ArrayList<LocalAudio>()

            val cursor = context
                .contentResolver
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_MODIFIED)

            // With no cursor or no rows the listener gets an empty list.
            if (cursor != null && cursor.moveToFirst()) {

                val idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                val titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val audioUrlCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                val dateModifiedCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)

                do {

                  // A row whose duration is null or non-numeric throws at toLong. It is logged
                  // here and the loop moves on.
                  try {

                      val id = cursor.getLong(idCol)
                      var title = cursor.getString(titleCol)
                      val artist = cursor.getString(artistCol)
                      val duration = cursor.getString(durationCol).toLong()
                      val audioUrl = cursor.getString(audioUrlCol)
                      val dateModified = cursor.getString(dateModifiedCol)

                      val uri = Uri.parse(audioUrl)
                      val file = File(uri.path)

                      // Only .wav paths are kept, matched ignoring case.
                      if (
                              audioUrl.endsWith(".wav", true)) {
                              if (file.canRead()) {

                                  // Example: path "/rec/take1.wav" with title "Take" gives "Take -
                                  // take1.wav", because "Take.wav" does not occur in "take1.wav".
                                  title = getAudioTitle(audioUrl, title)
                                  val size = file.length()

                                  list.add(LocalAudio(id, title, artist, duration, audioUrl, dateModified, size))
                              }
                          }

                  } catch (e: Exception) {
                      e.printStackTrace()
                  }

                } while (cursor.moveToNext())
            }

            cursor?.close()



            // Rows arrive oldest-modified first; reversing gives newest first.
            list.reverse()
            list
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                listener(it)
            }, { e ->
                e.printStackTrace()
            })

        return task

    }

    private fun getAudioTitle(uri: String, title: String): String {
        // Manipulate file name

        val paths = uri.split("/")
        var fileName = paths[paths.size - 1]

        val names = fileName.split(".")
        val ext = names[names.size - 1] // get the extension

        if (!fileName.contains("$title.$ext", true)) {
            fileName = "$title - $fileName"
        }
        return fileName.toString()
    }

}
