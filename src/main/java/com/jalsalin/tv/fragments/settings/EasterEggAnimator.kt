/*
 * Plays one animation Technique on every view in a ViewGroup's tree that is not itself a
 * ViewGroup. It recurses into nested groups and passes the same technique down, so the whole tree
 * gets a single animation.
 */
package com.jalsalin.tv.fragments.settings

import android.view.ViewGroup
import com.jalsalin.tv.ui.animations.Technique

internal object EasterEggAnimator {
    operator fun invoke(
            viewGroup: ViewGroup,
            technique: Technique = EasterEggTechnique()
    ) {
        for (i in 0 until viewGroup.childCount) {
            viewGroup.getChildAt(i)?.let { v ->
                if (v is ViewGroup) {
                    EasterEggAnimator(v, technique)
                } else {
                    technique.playOn(v)
                }
            }
        }
    }
}
