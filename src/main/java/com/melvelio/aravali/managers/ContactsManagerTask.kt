/*
 * Reads every contact that has a phone number and fetches that contact's numbers with a second
 * query. Each number is normalised to E.164, assuming India as the region when no country code is
 * given. A HashSet collapses numbers shared by several contacts or written in different formats.
 * The work runs on an IO thread, and the listener receives the resulting list on the main thread.
 * The returned Disposable cancels delivery.
 */
package com.melvelio.aravali.managers

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Contacts
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.melvelio.aravali.utils.DebugLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ContactsManagerTask(var context: Context) {

    companion object {
        val TAG: String = ContactsManagerTask::class.java.simpleName
    }

    fun callable(listener: (ArrayList<String>) -> Unit): Disposable {

        val task = Observable.fromCallable {

            // A set, so "98765 43210" and "+91 98765 43210" count once after formatting to
            // "+919876543210".
            val phoneNumbers = HashSet<String>()
            val resolver = context.contentResolver

            val cur = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
            // A null cursor counts as zero rows and skips the scan.
            if ((cur?.count ?: 0) > 0) {

                while (cur != null && cur.moveToNext()) {
                    val id = cur.getString(cur.getColumnIndex(Contacts._ID))
                    val name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME))

                    // Only contacts flagged with at least one number get the per-contact phone
                    // query.
                    if (cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0) {
                        val pCur = resolver.query(
                                CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                "${CommonDataKinds.Phone.CONTACT_ID} = ?",
                                arrayOf(id), null
                        )
                        // The phone query's cursor is closed only after all of its rows are read.
                        while (pCur!!.moveToNext()) {

                            val phoneNumber = pCur.getString(pCur.getColumnIndex(CommonDataKinds.Phone.NUMBER))

                            val phoneUtil = PhoneNumberUtil.getInstance()
                            try {
                                // A number without a country code is parsed as Indian, so
                                // "09876543210" becomes "+919876543210".
                                val phoneString = phoneUtil.format(phoneUtil.parse(phoneNumber, "IN"), PhoneNumberUtil.PhoneNumberFormat.E164)
                                phoneNumbers.add(phoneString)
                            } catch (e: NumberParseException) {
                                // A number that cannot be parsed is logged and left out.
                                DebugLogger.d(TAG, "Exception: $e  $phoneNumber")
                            }

                        }
                        pCur.close()
                    }
                }
            }
            cur?.close()

            val list = ArrayList<String>()
            DebugLogger.d(TAG, " ${phoneNumbers.size}  Phone Number: $phoneNumbers\n");

            // The list order follows HashSet iteration, which is not sorted or in contact order.
            list.addAll(phoneNumbers)
            list
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                listener(it)
            }

        return task

    }

}
