/*
 * Renders one list item as a swipeable card in Jetpack Compose. ItemRow wraps a Surface in
 * SwipeToDismissBox. A LaunchedEffect watches where the swipe settles: a start-to-end swipe
 * becomes onToggleChecked(true) and an end-to-start swipe becomes onDelete, and then the row snaps
 * back so the caller's list update decides what stays shown. The checked flag comes only from
 * item.status, and it drives the fade, the animated strike-through and the CheckCircle fill. While
 * a drag is in progress, SwipeBackground reads the target value to pick its colour, icon and
 * alignment, and placeLabel turns a "prefix:value" placeRef into chip text.
 */
package ch.jalnoro.go2get.ui.lists

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ItemStatus
import ch.jalnoro.go2get.data.prefs.PlaceKeys
import ch.jalnoro.go2get.domain.categories.PlaceCategory

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * List-agnostic row that puts the item text first: swipe right/left to check off/delete, a circle
 * checkbox toggle, then the text, an optional place chip ([placeLabel]), the category chip and
 * the date it was added.
 */
@Composable
fun ItemRow(
    item: ItemEntity,
    category: PlaceCategory,
    onToggleChecked: (Boolean) -> Unit,
    onOpenDetail: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    attribution: String? = null,
) {
    // The row keeps no toggle state of its own, so a toggle or swipe shows up only once the caller
    // passes in an item with the new status.
    val checked = item.status == ItemStatus.CHECKED
    // Animates toward 0.55 when checked and toward 1 otherwise; the Surface's alpha applies it, so
    // text, chips and the edit button all dim together.
    val fade by animateFloatAsState(if (checked) 0.55f else 1f, label = "item-fade")
    val haptics = LocalHapticFeedback.current
    // Built with no arguments, so the library's default thresholds decide when a swipe settles on
    // a side rather than springing back.
    val dismissState = rememberSwipeToDismissBoxState()

    // Runs each time the row settles; a swipe past the threshold settles on its side.
    LaunchedEffect(dismissState.currentValue) {
        when (dismissState.currentValue) {
            // "Check off": haptic feedback, then mark the item as checked.
            SwipeToDismissBoxValue.StartToEnd -> {
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                onToggleChecked(true)
            }
            // Deleting gives no haptic feedback; removing the row is left to whatever onDelete
            // does.
            SwipeToDismissBoxValue.EndToStart -> onDelete()
            // This branch covers the first composition and the relaunch caused by the snapTo
            // below; snapping to Settled again leaves the value unchanged, so the effect does not
            // loop.
            SwipeToDismissBoxValue.Settled -> Unit
        }
        // Return the row to rest; deletion/toggle updates the list in its place.
        dismissState.snapTo(SwipeToDismissBoxValue.Settled)
    }

    // The test tag carries the item id so each row can be found on its own. The background reads
    // targetValue rather than currentValue, so the icon and colour appear during the drag, before
    // the row settles.
    SwipeToDismissBox(
        state = dismissState,
        modifier = modifier.testTag("item-row-${item.id}"),
        backgroundContent = { SwipeBackground(dismissState.targetValue) },
    ) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            tonalElevation = 1.dp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .alpha(fade),
        ) {
            // The whole row opens the detail view; taps on the circle go to its own toggleable, so
            // they toggle the item instead of opening it.
            Row(
                Modifier
                    .clickable(onClick = onOpenDetail)
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tappable circle checkbox — the single toggle.
                CheckCircle(checked = checked, onCheckedChange = onToggleChecked)
                Spacer(Modifier.width(10.dp))

                // Weight 1 gives the text column the leftover width, which keeps the edit button
                // pinned at the end.
                Column(Modifier.weight(1f)) {
                    // The strike line is drawn over this Text's own bounds, at half its height;
                    // for wrapped text, one line crosses the middle of the whole block.
                    Text(
                        item.name,
                        modifier = Modifier.strikeTransition(checked),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.Medium,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The place chip and its spacer appear only when placeRef is set;
                        // otherwise the category chip starts the line.
                        item.placeRef?.let { ref ->
                            Surface(
                                shape = CircleShape,
                                color = MaterialTheme.colorScheme.primaryContainer,
                            ) {
                                // For example, a ref starting with "poi:" shows "📍 Specific
                                // place".
                                Text(
                                    "📍 ${placeLabel(ref)}",
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            Spacer(Modifier.width(6.dp))
                        }
                        // The category chip is always shown, whether or not a place is set.
                        CategoryChip("${category.emoji} ${category.label}")
                        Spacer(Modifier.width(6.dp))
                        // createdAt must parse as an ISO-8601 instant, or Instant.parse throws
                        // during composition. A time late in the UTC day can show as the next
                        // calendar day in zones east of UTC.
                        Text(
                            "Added ${item.createdAt.toLocalDate()}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The attribution line is added only when the caller passes a non-null string.
                    attribution?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // A second way into the same detail callback as tapping the row.
                IconButton(onClick = { onOpenDetail() }) {
                    Icon(
                        imageVector = Icons.Filled.Tune,
                        contentDescription = "Edit item",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/** Strikes the text through, the line growing from the start while the item turns checked. */
@Composable
private fun Modifier.strikeTransition(checked: Boolean): Modifier {
    // Animates from 0 to 1 on check and from 1 back to 0 on uncheck, so the line shrinks back
    // toward the start when an item is unchecked.
    val progress by animateFloatAsState(if (checked) 1f else 0f, label = "item-strike")
    // Read here because the draw lambda below is not composable and cannot reach MaterialTheme.
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    return drawWithContent {
        drawContent()
        // Skipping progress 0 means unchecked text gets no line drawn at all.
        if (progress > 0f) {
            val y = size.height / 2
            // With a width of 200 px and progress 0.5, the line runs from x 0 to x 100 at half
            // height; the 1.5 dp stroke is converted to pixels using the current density.
            drawLine(color, Offset(0f, y), Offset(size.width * progress, y), strokeWidth = 1.5.dp.toPx())
        }
    }
}

/** The calendar day, in the device's time zone, of an ISO-8601 UTC timestamp. */
private fun String.toLocalDate(): LocalDate =
    Instant.parse(this).atZone(ZoneId.systemDefault()).toLocalDate()

/** The circular checkbox: filled with a check mark when checked, an outlined ring when not. */
@Composable
private fun CheckCircle(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Checked fills the circle with primary and makes the border transparent; unchecked leaves it
    // transparent with an outline-coloured ring. Role.Checkbox tells accessibility services that
    // this is a checkbox.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .size(28.dp)
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange)
            .clip(CircleShape)
            .background(
                if (checked) MaterialTheme.colorScheme.primary
                else Color.Transparent,
            )
            .border(
                width = 2.dp,
                color = if (checked) Color.Transparent else MaterialTheme.colorScheme.outline,
                shape = CircleShape,
            ),
    ) {
        // The 18 dp check sits inside the 28 dp circle. Its description is null because toggleable
        // already reports the checked state.
        if (checked) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

/**
 * Pill-shaped label chip: RoundedCornerShape(50) means 50 percent corners, so the ends are fully
 * round at any width.
 */
@Composable
private fun CategoryChip(label: String) {
    Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.secondaryContainer) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** The check / trash revealed behind a row while it's being swiped. */
@Composable
private fun SwipeBackground(direction: SwipeToDismissBoxValue) {
    // Because direction is the target value, the colour switches as soon as a drag heads toward a
    // side, and animateColorAsState smooths the change.
    val targetColor = when (direction) {
        SwipeToDismissBoxValue.StartToEnd -> MaterialTheme.colorScheme.primary
        SwipeToDismissBoxValue.EndToStart -> MaterialTheme.colorScheme.errorContainer
        SwipeToDismissBoxValue.Settled -> MaterialTheme.colorScheme.surface
    }
    val color by animateColorAsState(targetColor, label = "swipe-background")
    // The icon sits on the side the swipe uncovers: the start edge for a start-to-end swipe, the
    // end edge for the reverse.
    val align = when (direction) {
        SwipeToDismissBoxValue.StartToEnd -> Alignment.CenterStart
        SwipeToDismissBoxValue.EndToStart -> Alignment.CenterEnd
        SwipeToDismissBoxValue.Settled -> Alignment.Center
    }
    // The outer padding and 18 dp corners match the card's, so the background lines up exactly
    // beneath it; the inner 24 dp keeps the icon away from the rounded edge.
    Box(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(color)
            .padding(horizontal = 24.dp),
        contentAlignment = align,
    ) {
        when (direction) {
            SwipeToDismissBoxValue.StartToEnd -> Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "Check off",
                tint = MaterialTheme.colorScheme.onPrimary,
            )
            SwipeToDismissBoxValue.EndToStart -> Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Delete",
                tint = MaterialTheme.colorScheme.onErrorContainer,
            )
            SwipeToDismissBoxValue.Settled -> Unit
        }
    }
}

/**
 * Splits at the first colon: "brand:x" and "category:x" both give PlaceKeys.label("x"), and "poi:"
 * plus anything gives a fixed text. With no colon, the whole ref counts as the prefix and the
 * value is empty.
 */
fun placeLabel(placeRef: String): String {
    val value = placeRef.substringAfter(':', "")
    // Any prefix not listed shows the raw ref unchanged.
    return when (placeRef.substringBefore(':')) {
        "category" -> PlaceKeys.label(value)
        "brand" -> PlaceKeys.label(value)
        "poi" -> "Specific place"
        else -> placeRef
    }
}
