/*
 * Queries the device's external audio in MediaStore, oldest-modified first, and keeps only rows
 * whose path ends in .mp3, .mpeg, .m4a or .wav and whose file is readable. Each kept row becomes a
 * LocalAudio with a rebuilt title and the file's size. The work runs on an IO thread, the list is
 * reversed so the newest comes first, and the listener receives it on the main thread. callable
 * returns the subscription, so disposing it before the query finishes means the listener is not
 * called.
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

class AudioManagerTask(var context: Context) {

    fun callable(listener: (ArrayList<LocalAudio>) -> Unit): Disposable {

        val task = Observable.fromCallable {

            val list = ArrayList<LocalAudio>()

            val cursor = context
                .contentResolver
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_MODIFIED)

            // A null cursor or an empty result skips the loop and yields an empty list.
            if (cursor != null && cursor.moveToFirst()) {

                // Column indices are looked up once and reused for every row.
                val idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                val titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)
                val durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val audioUrlCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
                val dateModifiedCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)

                do {

                  // Any failure reading one row is printed and that row is skipped, so one bad
                  // entry does not end the scan. For example, a null or non-numeric duration
                  // throws at toLong.
                  try {

                      val id = cursor.getLong(idCol)
                      var title = cursor.getString(titleCol)
                      val artist = cursor.getString(artistCol)
                      val duration = cursor.getString(durationCol).toLong()
                      val audioUrl = cursor.getString(audioUrlCol)
                      val dateModified = cursor.getString(dateModifiedCol)

                      val uri = Uri.parse(audioUrl)
                      val file = File(uri.path)


                      when {

                          // Extensions are matched ignoring case, so "SONG.MP3" is kept.
                          audioUrl.endsWith(".mp3", true)
                                  || audioUrl.endsWith(".mpeg", true)
                                  || audioUrl.endsWith(".m4a", true)
                                  || audioUrl.endsWith(".wav", true) -> {
                              if (file.canRead()) {

                                  // The MediaStore title is replaced by one derived from the file
                                  // name (see getAudioTitle).
                                  title = getAudioTitle(audioUrl, title)
                                  val size = file.length()

                                  list.add(LocalAudio(id, title, artist, duration, audioUrl, dateModified, size))
                              }
                          }

                      }
                  } catch (e: Exception) {
                      e.printStackTrace()
                  }

                } while (cursor.moveToNext())
            }

            cursor?.close()



            // The query sorts ascending by DATE_MODIFIED, so reversing puts the most recently
            // modified audio first.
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

    /**
     * Takes the last path segment as the file name. It prefixes the title unless the name already
     * contains "title.ext", compared ignoring case. For example, "/Music/song.mp3" with title
     * "Song" returns "song.mp3", but with title "Intro" returns "Intro - song.mp3". A name with no
     * dot uses the whole name as ext.
     */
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
