package com.melvelio.aravali.utils

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Phone numbers for phone sign-in, read with libphonenumber.
 */
object PhoneNumberUtils {

    /**
     * The number in E.164 form ("+919876543210"), its length unchecked: the sign-in service judges
     * it (and the login screen shows its refusal); null when it cannot be read.
     */
    fun getPseudoValidPhoneNumber(phoneNumber: String, countryCode: String): String? {
        val util = PhoneNumberUtil.getInstance()
        return try {
            val number = util.parse("+${countryCode.trimStart('+')}${phoneNumber.trim()}", null)
            util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            null
        }
    }

    /** Every country as "<calling code> - <name>", e.g. "91 - India", ordered by name. */
    fun getCountryList(): ArrayList<String> {
        val util = PhoneNumberUtil.getInstance()
        return util.supportedRegions
            .map { region -> Locale("", region).displayCountry to util.getCountryCodeForRegion(region) }
            .sortedBy { it.first }
            .mapTo(ArrayList()) { "${it.second} - ${it.first}" }
    }
}
