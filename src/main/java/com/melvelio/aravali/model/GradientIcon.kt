/*
 * Holds two gradient color strings and an SVG icon string that Gson reads under snake_case keys;
 * @Parcelize generates the Parcel code from these constructor properties.
 */
package com.melvelio.aravali.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class GradientIcon(
    @SerializedName("gradient_start") var gradientStart: String? = null,
    @SerializedName("gradient_end") var gradientEnd: String? = null,
    @SerializedName("svg_icon") var svgIcon: String? = null
) : Parcelable {

    /**
     * Runs the primary constructor with all defaults first, then sets only the two colors, so
     * svgIcon stays null.
     */
    constructor(
        gradientStart: String?,
        gradientEnd: String?
    ) : this() {
        this.gradientStart = gradientStart
        this.gradientEnd = gradientEnd
    }

    override fun describeContents(): Int {
        return 0
    }
}
