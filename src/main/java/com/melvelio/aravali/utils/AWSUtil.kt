/*
 * Holds one instance's lazily built AWS S3 clients and its helpers for upload transfers in the
 * audio bucket. Construction builds the TransferUtility at once, which pulls in the S3 client and,
 * through it, the Cognito credentials provider, so all three are ready before any other call. The
 * lookup, pause and remove methods all go through getTransferUtility() to reach the saved upload
 * records. fillMap and getBytesString turn a TransferObserver's progress into display values.
 * copyContentUriToFile copies a content Uri into a private file.
 */
package com.melvelio.aravali.utils

import android.content.Context
import android.net.Uri
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

class AWSUtil(private val context: Context) {
    private var sS3Client: AmazonS3Client? = null
    private var sTransferUtility: TransferUtility? = null

    //Cognito credential Provider
    private var sCredProvider: CognitoCachingCredentialsProvider? = null

    /**
     * Runs after the three fields above are set to null, so getS3Client() builds the client and
     * credentials provider here; audioBucket is a computed getter, so it can be read this early.
     */
    init {
        sTransferUtility = TransferUtility.builder().context(context.applicationContext)
            .s3Client(getS3Client())
            .defaultBucket(audioBucket)
            .build()
    }

    /**
     * Builds the provider once per AWSUtil instance and reuses it for the S3 client.
     */
    private fun getCredProvider(): CognitoCachingCredentialsProvider {
        if (sCredProvider == null) {
            sCredProvider = CognitoCachingCredentialsProvider(
                context.applicationContext,
                "COGNITO_IDENTITY_POOL_ID",
                Regions.AP_SOUTH_1
            )
        }
        return sCredProvider!!
    }

    //Amazon S3 Client

    fun getS3Client(): AmazonS3Client {
        // Created on first call only; the region is set once at that point and later calls return
        // the same client.
        if (sS3Client == null) {
            sS3Client = AmazonS3Client(getCredProvider())
            sS3Client!!.setRegion(Region.getRegion(Regions.AP_SOUTH_1))
        }
        return sS3Client!!
    }

    fun getTransferUtility(): TransferUtility {
        // Normally already set by init; this branch only rebuilds it if the field is somehow null.
        if (sTransferUtility == null) {
            sTransferUtility = TransferUtility.builder().context(context.applicationContext)
                .s3Client(getS3Client())
                .defaultBucket(audioBucket)
                .build()
        }
        return sTransferUtility!!
    }

    /**
     * Reads the stored AWS config on each access and falls back to the fixed bucket name when none
     * is saved.
     */
    val audioBucket: String
        get() = if (SharedPreferenceManager.getAWSConfig() != null) SharedPreferenceManager.getAWSConfig()!!.audioBucket else "kukufm"

    fun fillMap(
        map: MutableMap<String, Any>,
        observer: TransferObserver,
        isChecked: Boolean
    ) {
        // Integer percent, truncated: 300 of 1000 bytes gives 30. When bytesTotal is 0 the
        // division gives NaN for 0 bytes (toInt gives 0) or Infinity otherwise (toInt gives
        // Int.MAX_VALUE).
        val percentage = (observer.bytesTransferred.toDouble() * 100.0 / observer.bytesTotal.toDouble()).toInt()
        map["id"] = observer.id
        map["checked"] = isChecked
        map["fileName"] = observer.absoluteFilePath
        map["progress"] = percentage
        map["bytes"] = "${getBytesString(observer.bytesTransferred)}/${
            getBytesString(
                observer.bytesTotal
            )
        }"
        map["state"] = observer.state
        map["percentage"] = percentage.toString() + "%"
    }

    /**
     * Always divides at least once, so the smallest unit is KB, and it moves up a unit while the
     * value is 512 or more: 1536 bytes gives "1.50 KB", 614400 bytes gives 600 KB, so it moves on
     * to "0.59 MB".
     */
    fun getBytesString(bytes: Long): String {
        val quantifiers = arrayOf(
            "KB",
            "MB",
            "GB",
            "TB"
        )
        var fBytes = bytes.toDouble()
        for (i in quantifiers.indices) {
            fBytes /= 1024.0
            if (fBytes < 512.0) {
                // Formats with the default locale, so the decimal separator can differ by device.
                val value = String.format("%.2f", fBytes)
                return "$value ${(quantifiers[i])}"
            }
        }
        // Reached only for 512 TB or more.
        return ""
    }

    fun getTransferObserverByUpload(): ArrayList<TransferObserver> {
        var list = ArrayList<TransferObserver>()
        list = getTransferUtility().getTransfersWithType(TransferType.UPLOAD) as ArrayList<TransferObserver>
        return list
    }

    @Throws(IOException::class)
    fun copyContentUriToFile(context: Context, uri: Uri): File {
        // The !! throws if the resolver returns no stream for the Uri.
        val returnCursor: InputStream = context.contentResolver.openInputStream(uri)!!
        val directory = context.getDir("SampleImagesDir", Context.MODE_PRIVATE)
        // A random UUID name keeps each copy from overwriting an earlier one in the same
        // directory.
        val file = File(directory, UUID.randomUUID().toString())
        file.createNewFile()
        val out = FileOutputStream(file)
        val buf = ByteArray(2046)
        var len = returnCursor.read(buf)
        while (len != -1) {
            out.write(buf, 0, len)
            len = returnCursor.read(buf)
        }
        out.flush()
        out.close()

        return file
    }

    //return list if file key matched
    fun getListOfTransferObserverByUploadAndKey(key: String): ArrayList<TransferObserver> {
        // Case-sensitive substring match, so every upload whose key contains the given text is
        // returned; an empty key matches all uploads.
        val transferObserverList = ArrayList<TransferObserver>()
        val listIterator =
            getTransferUtility().getTransfersWithType(TransferType.UPLOAD).listIterator()
        while (listIterator.hasNext()) {
            val transferObserver: TransferObserver = listIterator.next()
            if (transferObserver.key.contains(key)) {
                transferObserverList.add(transferObserver)
            }
        }
        return transferObserverList
    }

    fun getTransferObserverByUploadAndKey(key: String): TransferObserver? {
        // Returns only the first match in the list's order: a full case-insensitive match or a
        // case-sensitive substring match.
        var result: TransferObserver? = null
        getTransferUtility().getTransfersWithType(TransferType.UPLOAD).let { list ->
            for (observer in list) {
                if (observer.key.equals(key, ignoreCase = true) || observer.key.contains(key)) {
                    result = observer
                    break
                }
            }
        }
        return result
    }

    fun removeTransfer(to: TransferObserver?) {
        if (to != null) {
            to.cleanTransferListener()
            to.cleanTransferListener()
            // Pauses before cancelling; the saved record is deleted only when cancel reports
            // success, otherwise it stays.
            getTransferUtility().pause(to.id)
            if (getTransferUtility().cancel(to.id)) {
                getTransferUtility().deleteTransferRecord(to.id)
            }
        }
    }

    /**
     * Unlike removeTransfer, this keeps the transfer record.
     */
    fun pauseTransfer(to: TransferObserver?) {
        if (to != null) {
            to.cleanTransferListener()
            to.cleanTransferListener()
            getTransferUtility().pause(to.id)
        }
    }
}
