/*
 * Holds a payee's identity numbers and photos, payout channels (Paytm number or bank account with
 * IFSC), GST number and chosen payment method. Gson maps each field from its snake_case JSON key,
 * and the object can move between Android components as a Parcelable. All fields but the required
 * flag are nullable, so absent data stays null.
 */
package com.melvelio.aravali.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class PaymentDetails(
    @SerializedName("pan_card_number")
    val panNo: String?,
    @SerializedName("pan_card_photo")
    val panPhoto: String?,
    @SerializedName("aadhar_card_number")
    val adhaarNo: String?,
    @SerializedName("aadhar_card_photo")
    val adhaarPhoto: String?,
    @SerializedName("paytm_number")
    val paytmNo: String?,
    @SerializedName("ac_number")
    val accNo: String?,
    @SerializedName("ac_name")
    val accName: String?,
    @SerializedName("bank_name")
    val bankName: String?,
    @SerializedName("ifsc_code")
    val ifscCode: String?,
    @SerializedName("gst_in")
    val gstNo: String?,
    @SerializedName("payment_method")
    val paymentMethod: String?,
    @SerializedName("payment_details_required")
    var paymentDetailsRequired: Boolean = false,
) : Parcelable
