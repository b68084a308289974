package com.melvelio.aravali.managers.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.managers.ContactsManagerTask
import com.melvelio.aravali.model.Contacts
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Sends the phone numbers of the user's contacts, with the user's invite link ("invite_url"), for
 * the server to text them an invitation. A failed request is retried.
 */
class ContactsUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val latch = CountDownLatch(1)
        var phones = ArrayList<String>()
        ContactsManagerTask(applicationContext).callable { numbers ->
            phones = numbers
            latch.countDown()
        }
        latch.await()
        if (phones.isEmpty()) return Result.success()
        return try {
            val response = KukuFMApplication.getInstance().getAPIService()
                .inviteContacts(Contacts(inputData.getString("invite_url"), phones))
                .blockingFirst()
            if (response?.isSuccessful == true) Result.success() else Result.retry()
        } catch (e: RuntimeException) {
            if (e.cause is IOException) Result.retry() else Result.failure()
        }
    }
}
