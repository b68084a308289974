/*
 * Gives a view a scale pulse about its centre by running a grow animation and a shrink animation
 * together in one AnimationSet.
 */
package com.melvelio.aravali.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation

object AnimationUtil {

    fun setButtonAnimation(view: View, from: Float, to: Float, durationInMilli: Long) {
        // With true, the children share the set's interpolator. Both start at once and last the
        // full duration, so their scales multiply on each frame instead of playing one after the
        // other.
        val animSet = AnimationSet(true)
        val animScaleUp = ScaleAnimation(
            from, to,
            from, to, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        val animScaleDown = ScaleAnimation(
            to, from,
            to, from, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        animSet.addAnimation(animScaleUp)
        animSet.addAnimation(animScaleDown)
        animSet.duration = durationInMilli
        view.startAnimation(animSet)
    }
}
