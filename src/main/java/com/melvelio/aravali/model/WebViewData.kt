/*
 * Parcelable, mutable holder of a URL, title, timestamp string and type, all nullable.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WebViewData(var url: String?, var title: String?, var timeStamp: String?, var type: String?): Parcelable
