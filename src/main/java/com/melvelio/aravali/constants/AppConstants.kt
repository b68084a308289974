package com.melvelio.aravali.constants

import com.melvelio.aravali.enums.RxEventType

object AppConstants {
    /** Shares through the system chooser rather than one app. */
    const val PACKAGE_ALL = PackageNameConstants.ALL

    /** Login opened from the account tab: the login header reads as for RxEventType.PROFILE. */
    val PROFILE_LOGIN = RxEventType.PROFILE.name
}
