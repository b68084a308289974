package com.melvelio.aravali.managers.sharetask

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import com.melvelio.aravali.managers.imagemanager.ImageManager
import java.net.URL

/**
 * Downloads the image at the URL given to execute() off the main thread and hands the bitmap of
 * the shared item (anyType) to the listener on the main thread. Nothing is handed on when the
 * URL is null or the image cannot be loaded.
 */
class BitmapLoader(
    var context: Context,
    var listener: LoadBitmap,
    var anyType: Any
) : AsyncTask<URL?, Int?, Bitmap?>() {

    override fun doInBackground(vararg params: URL?): Bitmap? {
        val url = params.firstOrNull() ?: return null
        return try {
            ImageManager.getBitmapSync(url.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if (result != null) listener.onBitmapLoaded(result)
    }

    interface LoadBitmap {
        fun onBitmapLoaded(bitmap: Bitmap)
    }
}
