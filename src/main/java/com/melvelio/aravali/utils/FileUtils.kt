package com.melvelio.aravali.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import java.io.File
import java.io.FileOutputStream

/**
 * Where the app keeps its files (downloads by channel and episode, images it writes), and local
 * paths of the audio a user picks or shares.
 */
object FileUtils {

    /** The extension with its dot, ".mp3" for "a/b.mp3"; "" when there is no path or the name has none. */
    fun getExtension(path: String?): String {
        val name = (path ?: "").substringAfterLast('/').substringBefore('?')
        val dot = name.lastIndexOf('.')
        return if (dot >= 0) name.substring(dot) else ""
    }

    fun getAppsFileDirectory(context: Context): File {
        val directory = context.getExternalFilesDir(null) ?: context.filesDir
        directory.mkdirs()
        return directory
    }

    /** The downloads of one channel: <app files>/channels/<channelId>. */
    fun getChannelsDirectory(context: Context, channelId: Int): File {
        val directory = File(File(getAppsFileDirectory(context), "channels"), channelId.toString())
        directory.mkdirs()
        return directory
    }

    /** The audio and cover of one downloaded episode, inside its channel's directory. */
    fun getEpisodeDirectory(context: Context, episode: EpisodeDownloadEntity?): File {
        val directory = File(getChannelsDirectory(context, episode?.channelId ?: 0), episode?.id.toString())
        directory.mkdirs()
        return directory
    }

    /** The shared album other apps can read the app's videos from. */
    fun getPublicAlbumStorageDir(context: Context): File? {
        @Suppress("DEPRECATION")
        val directory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
            context.getString(R.string.app_name)
        )
        return if (directory.exists() || directory.mkdirs()) directory else context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
    }

    /** Deletes the file, or the directory with everything in it. */
    fun deleteDirectoryAndItsContent(file: File?): Boolean = file?.deleteRecursively() ?: false

    /** Whether the app's storage has more than [bytes] free. */
    fun isEnoughSpaceAvailable(bytes: Long): Boolean =
        StatFs(getAppsFileDirectory(KukuFMApplication.getInstance()).path).availableBytes > bytes

    /**
     * A local file path for [uri]: the path of a file uri, the file MediaStore names for a content
     * uri, or else a copy of its content in the cache directory. null when it cannot be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        try {
            @Suppress("DEPRECATION")
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) {
                    val path = cursor.getString(column)
                    if (path != null && File(path).canRead()) return path
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return copyToCache(context, uri)
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        var name: String? = null
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) name = cursor.getString(0)
        }
        val file = File(context.cacheDir, (name ?: uri.lastPathSegment ?: System.currentTimeMillis().toString()).substringAfterLast('/'))
        return try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
                file.path
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** The local path of shared audio, as a Uri; null when [uri] is not audio or cannot be read. */
    fun checkAndGetAudioUri(uri: Uri, context: Context): Uri? {
        val mimeType = context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(uri.toString()).removePrefix("."))
        if (mimeType == null || !mimeType.startsWith("audio/")) return null
        return getPath(context, uri)?.let { Uri.parse(it) }
    }
}
