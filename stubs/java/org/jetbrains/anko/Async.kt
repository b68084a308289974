// Stand-in for Anko Commons' doAsync/uiThread (org.jetbrains.anko, not served): runs a task on a background thread and posts back to the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a [doAsync] task runs in: a weak reference to the object that started it. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService =
    Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors()) { task ->
        Thread(task, "doAsync").apply { isDaemon = true }
    }

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Runs [task] on a background thread. An exception thrown by the task is logged and ends only
 * that task.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("doAsync", "task failed", e)
        }
    }
}

/**
 * Runs [f] with the object that started the task on the main thread: at once when called there,
 * else posted to the main looper. Returns false, running nothing, once that object is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}
