/*
 * Android package names of several social and messaging apps, plus ALL, which holds a single
 * asterisk.
 */
package com.melvelio.aravali.constants

object PackageNameConstants {
    const val PACKAGE_WHATSAPP = "com.whatsapp"
    const val PACKAGE_FACEBOOK = "com.facebook.katana"
    const val PACKAGE_INSTAGRAM = "com.instagram.android"
    const val PACKAGE_SHARECHAT = "in.mohalla.sharechat"
    const val ALL = "*"
}
