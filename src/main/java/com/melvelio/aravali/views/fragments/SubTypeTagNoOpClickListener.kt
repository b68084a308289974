/*
 * Function that accepts any argument and returns Unit without doing anything.
 */
package com.melvelio.aravali.views.fragments

object SubTypeTagNoOpClickListener : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        // no-op
    }
}
