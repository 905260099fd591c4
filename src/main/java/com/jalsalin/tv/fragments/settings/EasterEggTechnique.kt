/*
 * Picks an animation Technique at random from a fixed list of eleven, falling back to a default.
 * With the default bound of 20, nextInt returns 0 to 19: values 0 to 10 index the list, and 11 to
 * 19 return ROTATE. ROTATE is also at index 10, so it comes back about half the time.
 */
package com.jalsalin.tv.fragments.settings

import com.jalsalin.tv.ui.animations.Technique
import java.util.Random

internal object EasterEggTechnique {
    operator fun invoke(
            weightedRandom: Int = 20,
            defaultTechnique: Technique = Technique.ROTATE
    ): Technique {
        val techniques = arrayOf(Technique.FLASH, Technique.PULSE, Technique.RUBBER_BAND, Technique.SHAKE,
                Technique.SWING, Technique.WOBBLE, Technique.BOUNCE, Technique.TADA, Technique.STAND_UP,
                Technique.WAVE, Technique.ROTATE)
        val random = Random().nextInt(weightedRandom)

        return if (random < techniques.size) {
            techniques[random]
        } else {
            defaultTechnique
        }
    }
}
