/*
 * Draws two home-screen moments in Compose: a prompt for an empty list, and a celebration overlay
 * with falling emoji that closes itself. The two helper functions work out the day's counts and a
 * partner name, which the caller can pass into CelebrationMoment. The celebration starts a
 * one-shot effect that vibrates, waits, then calls onDismiss; tapping the card also calls
 * onDismiss, so the caller can be reached by both paths. Each particle plays its own animation
 * from a spec that is remembered once.
 */
package ch.jalnoro.go2get.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ch.jalnoro.go2get.data.db.entity.ItemEntity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Empty-list nudge + completion celebration. The confetti is timed bursts,
// no physics. Rays are the owner's day stats.

private const val AutoDismissMs = 2_500L
/**
 * Number of specs built once per celebration by the remember in CelebrationMoment.
 */
private const val ConfettiParticleCount = 20
/**
 * Fall length; the fade in ConfettiParticle waits 600 ms and then runs for 600 ms, so both finish
 * 1,200 ms after the particle's start delay.
 */
private const val ConfettiFallMs = 1_200

internal val ConfettiEmoji = listOf("🎉", "🎊", "✨", "🥳", "⭐")

/** Owner stats for the day: items checked off today, and how many weren't their own. */
internal fun dayStats(checkedItems: List<ItemEntity>, today: String, currentUserId: String?): DayStats {
    // Matching is a plain string prefix, so today must share the leading format of the stored
    // checkedAt values; items with a null checkedAt never count.
    val todayItems = checkedItems.filter { it.checkedAt?.startsWith(today) == true }
    return DayStats(
        total = todayItems.size,
        byOthers = todayItems.count { it.checkedBy != currentUserId },
    )
}

/** The first user name whose uid isn't the current user's. */
internal fun otherUserName(userNames: Map<String, String>, currentUserId: String?): String? =
    userNames.entries.firstOrNull { it.key != currentUserId }?.value

@Composable
fun EmptyListMoment(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 32.dp, end = 32.dp, top = 64.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("\uD83E\uDDFA", fontSize = 56.sp) // 🧺
        Text(
            "Nothing on the list",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.W600,
        )
        Text(
            "Tap the mic below — or double-tap the back of your phone",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Decorative arrow; a null contentDescription leaves it out of accessibility
        // announcements.
        Icon(
            Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
fun CelebrationMoment(
    stats: DayStats?,
    otherUserName: String? = null,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val haptic = LocalHapticFeedback.current
    // Keyed on Unit, this runs once per entry into composition and keeps the onDismiss from that
    // first run; leaving composition before 2,500 ms cancels it, so onDismiss is not called from
    // here.
    LaunchedEffect(Unit) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        delay(AutoDismissMs)
        onDismiss()
    }
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Remembering keeps the same random specs across recompositions, so the particles don't
        // jump to new positions.
        val confetti = remember { List(ConfettiParticleCount) { ConfettiSpec.random() } }
        // A vertical bias of -1 pins every particle to the top edge; xBias spreads them from -1
        // (left) to 1 (right).
        confetti.forEach { spec ->
            ConfettiParticle(
                spec = spec,
                modifier = Modifier.align(BiasAlignment(horizontalBias = spec.xBias, verticalBias = -1f)),
            )
        }
        Surface(
            modifier = Modifier.align(Alignment.Center),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.primaryContainer,
            tonalElevation = 4.dp,
        ) {
            // The clickable comes before the padding, so the padded area also responds to taps.
            Column(
                modifier = Modifier
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 28.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text("\uD83C\uDF89", fontSize = 40.sp) // 🎉
                Text(
                    "All done!",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.W800,
                )
                // Null stats or a zero total leave rays null and hide the line; e.g. total 5 and
                // byOthers 2 with a name gives "5 items today, 2 picked up by" plus the name,
                // while a null name gives only "5 items today".
                val rays = stats?.takeIf { it.total > 0 }?.let {
                    if (it.byOthers > 0 && otherUserName != null) {
                        "${it.total} items today, ${it.byOthers} picked up by $otherUserName"
                    } else {
                        "${it.total} items today"
                    }
                }
                if (rays != null) {
                    Text(rays, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

@Composable
private fun ConfettiParticle(spec: ConfettiSpec, modifier: Modifier = Modifier) {
    val fall = remember { Animatable(0f) }
    val fade = remember { Animatable(1f) }
    // After the particle's own delay, the two child launches run the fall and the fade at the same
    // time.
    LaunchedEffect(Unit) {
        delay(spec.startDelayMs)
        launch {
            fall.animateTo(spec.fallDp, tween(ConfettiFallMs, easing = LinearEasing))
        }
        launch {
            fade.animateTo(0f, tween(600, delayMillis = 600))
        }
    }
    Text(
        text = spec.emoji,
        fontSize = 22.sp,
        modifier = modifier
            .offset(y = fall.value.dp)
            .alpha(fade.value)
            .rotate(spec.rotation),
    )
}
