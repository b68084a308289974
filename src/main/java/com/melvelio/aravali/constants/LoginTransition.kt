/*
 * Inlined integer codes from 0 to 7; FOLLOW_USER and SUBSCRIBE both hold 2, so an equality check
 * cannot separate them.
 */
package com.melvelio.aravali.constants

object LoginTransition {
    const val SPLASH_ACTIVITY = 0
    const val PROFILE = 1
    const val FOLLOW_USER = 2
    const val SUBSCRIBE = 2
    const val LIBRARY = 3
    const val LIKE = 4
    const val COMMENT = 5
    const val DOWNLOAD = 6
    const val SPLASH_ACTIVITY_COMPULSORY = 7
}
