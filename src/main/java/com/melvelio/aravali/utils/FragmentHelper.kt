package com.melvelio.aravali.utils

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Fragment transactions of the screens: add stacks a fragment over the current one (back pops
 * it, by its tag); replace swaps the container's fragment without a back-stack entry.
 */
object FragmentHelper {
    fun add(
        containerViewId: Int,
        fragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String?,
        @AnimRes enterAnim: Int = 0,
        @AnimRes exitAnim: Int = 0
    ) {
        val transaction = fragmentManager.beginTransaction()
        if (enterAnim != 0 || exitAnim != 0) transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
        transaction.add(containerViewId, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    fun replace(containerViewId: Int, fragmentManager: FragmentManager, fragment: Fragment, tag: String?) {
        fragmentManager.beginTransaction()
            .replace(containerViewId, fragment, tag)
            .commitAllowingStateLoss()
    }
}
