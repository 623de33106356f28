@file:OptIn(ExperimentalLayoutApi::class)

package ch.jalnoro.go2get.ui.capture

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.ui.quickadd.Confirmation
import ch.jalnoro.go2get.ui.theme.Go2GetTypography

/*
 * Shared capture components. Each composable is small, stateless, and
 * theme-driven.
 */

/**
 * Target-list chips, one per list; the chip of [selectedListId] is shown
 * as selected. Wrap-safe so wide labels break to a second row instead of
 * truncating mid-string.
 */
@Composable
fun TargetListChips(
    lists: List<ListEntity>,
    selectedListId: String?,
    onSelect: (listId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list emits nothing at all, so the caller's layout gets no empty row or spacing.
    if (lists.isEmpty()) return
    FlowRow(
        modifier = modifier.testTag("capture_target"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Selection is by id equality. If selectedListId matches no entity, no chip shows as
        // selected.
        lists.forEach { entity ->
            FilterChip(
                selected = entity.id == selectedListId,
                onClick = { onSelect(entity.id) },
                label = { Text(text = entity.name) },
            )
        }
    }
}

/**
 * Confirmation chip row. Each entry represents one recently-confirmed
 * QuickAdd; tap to undo via [onUndo].
 */
@Composable
fun AddedChips(
    added: List<Confirmation>,
    onUndo: (itemId: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // No confirmations means no row is emitted.
    if (added.isEmpty()) return
    FlowRow(
        modifier = modifier.testTag("capture_added"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Undo reports the item id, not the name. The per-chip test tag embeds the id, so tags are
        // unique only while ids are.
        added.forEach { confirmation ->
            AssistChip(
                onClick = { onUndo(confirmation.itemId) },
                label = { Text(text = confirmation.text) },
                modifier = Modifier.testTag("capture_added_chip_${confirmation.itemId}"),
                leadingIcon = { Icon(imageVector = Icons.Filled.Check, contentDescription = null) },
            )
        }
    }
}

/**
 * Frequent-item chips below a "FREQUENT" section label. Empty input
 * collapses the section entirely (no chrome, no spacer that would
 * shift the field/mic).
 *
 * Tap → invokes [onPick] with the chip's item name.
 */
@Composable
fun SuggestionChips(
    topChips: List<String>,
    onPick: (name: String) -> Unit,
    modifier: Modifier = Modifier,
    /** When false the chips are rendered disabled. */
    enabled: Boolean = true,
) {
    // Returning here also drops the section label, so nothing shifts the field or mic.
    if (topChips.isEmpty()) return
    Column(
        modifier = modifier.testTag("capture_suggestions"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = "FREQUENT",
            style = Go2GetTypography.sectionLabel,
        )
        // All chips share one enabled flag; there is no per-chip disabling.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            topChips.forEach { itemName ->
                AssistChip(
                    onClick = { onPick(itemName) },
                    label = { Text(text = itemName) },
                    enabled = enabled,
                )
            }
        }
    }
}

/**
 * Capture field — a single-line text input paired with a submit
 * affordance. Tapping keyboard "Send" (only when [enabled] and the
 * query is non-blank) or the trailing submit button fires [onSubmit]
 * with the current [query] verbatim.
 *
 * The trailing button renders only when [query] is non-blank.
 */
@Composable
fun CaptureField(
    query: String,
    onChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier,
    /** Gates submitting; the text input itself stays editable. */
    enabled: Boolean = true,
) {
    // Send is gated on both enabled and non-blank here, because the keyboard action fires
    // regardless of the trailing button's state.
    val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send)
    val keyboardActions = KeyboardActions(
        onSend = {
            if (enabled && query.isNotBlank()) onSubmit(query)
        },
    )
    OutlinedTextField(
        value = query,
        onValueChange = onChange,
        modifier = modifier.testTag("capture_field").fillMaxWidth(),
        label = { Text(text = "Add item") },
        trailingIcon = {
            if (query.isNotBlank()) {
                // Non-blank is already guaranteed by the enclosing check, so only enabled gates
                // this path. Blank input shows no button and sends nothing.
                IconButton(
                    onClick = { onSubmit(query) },
                    modifier = Modifier.testTag("capture_field_submit"),
                    enabled = enabled,
                ) {
                    Icon(imageVector = Icons.Filled.Add, contentDescription = "Add $query")
                }
            }
        },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
    )
}

/**
 * Pulsing mic button. Use [listening] to switch between the resting
 * primary fill and the active "stop listening" error-tinted state. The
 * pulsing halo is a translucent primary-tinted circle that breathes from
 * 1.0× → 1.7× scale; the inner circle stays full size so the icon
 * always remains visible. When [listening] is false no halo is drawn.
 */
@Composable
fun MicButton(
    listening: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    /** Whether the button reacts to taps. */
    enabled: Boolean = true,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // The transition is remembered inside this branch only, so the animation starts from 0
        // each time listening turns on and is dropped when it turns off.
        if (listening) {
            // Breathing halo — a soft circle that scales 1.0 → 1.7 over a
            // 1.2s loop and fades its alpha as it grows. The animation
            // restarts from 0 each cycle so the ring always opens cleanly.
            val infinite = rememberInfiniteTransition(label = "mic-pulse")
            val progress by infinite.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 1_200, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                ),
                label = "mic-pulse-progress",
            )
            // Composed before the inner circle, so the Box stacks it behind the button. With the
            // default 64dp, progress 0.5 gives scale 1.35 (about 86dp) at alpha 0.175. At progress
            // 1.0 it reaches scale 1.7 (about 109dp) at alpha 0, so the loop restart is invisible.
            Box(
                modifier = Modifier
                    .size(size)
                    .scale(1f + progress * 0.7f)
                    .alpha((1f - progress) * 0.35f)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary),
            )
        }
        val fill = if (listening) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.primary
        }
        // Clip comes before background and clickable so both the fill and the press ripple follow
        // the circle rather than the square bounds.
        Box(
            modifier = Modifier
                .size(size)
                .testTag("capture_mic")
                .clip(CircleShape)
                .background(fill)
                .clickable(
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onToggle,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Mic,
                contentDescription = if (listening) "Stop listening" else "Start listening",
                modifier = Modifier.size(size / 2.5f),
                tint = if (listening) {
                    // Each on-color is paired with the fill chosen above, so the icon keeps its
                    // contrast in both states.
                    MaterialTheme.colorScheme.onError
                } else {
                    MaterialTheme.colorScheme.onPrimary
                },
            )
        }
    }
}

/**
 * Optional subline below the mic. Shows "Listening…" while the mic is
 * hot, otherwise the partial transcript. Renders nothing when there is
 * neither so the empty state doesn't carry a dead row.
 */
@Composable
fun TranscriptLine(
    listening: Boolean,
    partial: String?,
    modifier: Modifier = Modifier,
) {
    // Listening takes precedence over any partial transcript. A non-null partial renders even when
    // it is empty; only null hides the row.
    val text = when {
        listening -> "Listening…"
        partial != null -> partial
        else -> null
    } ?: return
    Text(
        text = text,
        modifier = modifier.testTag("capture_transcript"),
        color = if (listening) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
        style = MaterialTheme.typography.bodyMedium,
    )
}
