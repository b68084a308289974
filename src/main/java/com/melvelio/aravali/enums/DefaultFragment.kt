/*
 * Five top-level screen choices, with no attached values or lookup.
 */
package com.melvelio.aravali.enums

enum class DefaultFragment {
    HOME, EXPLORE, LIBRARY, RADIO, ACCOUNT
}
