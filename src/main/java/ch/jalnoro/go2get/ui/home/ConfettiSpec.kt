/*
 * Produces random parameters for one confetti particle, each drawn on its own.
 */
package ch.jalnoro.go2get.ui.home

import kotlin.random.Random

/**
 * One confetti particle: [xBias] places it across the width (-1 left to 1 right); it waits
 * [startDelayMs], then falls [fallDp] while turned by [rotation] degrees.
 */
data class ConfettiSpec(
    val emoji: String,
    val xBias: Float,
    val startDelayMs: Long,
    val fallDp: Float,
    val rotation: Float,
) {
    companion object {
        /**
         * Ranges are xBias from -1 up to 1, delay 0 to 399 ms, fall from 200 up to 500 dp, and
         * rotation from -180 up to 180 degrees. A nextFloat of 0.5 gives xBias 0, fall 350 and
         * rotation 0.
         */
        fun random(): ConfettiSpec = ConfettiSpec(
            emoji = ConfettiEmoji.random(),
            xBias = Random.nextFloat() * 2f - 1f,
            startDelayMs = Random.nextLong(0L, 400L),
            fallDp = 200f + Random.nextFloat() * 300f,
            rotation = Random.nextFloat() * 360f - 180f,
        )
    }
}
