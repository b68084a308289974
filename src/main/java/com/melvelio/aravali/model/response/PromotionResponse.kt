/*
 * Wraps an optional list of promotions, which is null by default; Parcelize makes the wrapper
 * parcelable.
 */
package com.melvelio.aravali.model.response

import com.melvelio.aravali.model.PromotionsItem
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class PromotionResponse(
    val promotions: List<PromotionsItem>? = null
) : Parcelable
