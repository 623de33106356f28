/*
 * Shows the in-store shopping screen. It draws a list of items with check circles, a header with
 * the store and a progress ring, and a footer naming the other user. All data comes from the state
 * of StoreModeViewModel. Tapping an unchecked circle calls model.check with the item's id. The
 * screen then follows whatever new state the model emits. While the screen is shown it keeps the
 * display on. When the state reports the store as unavailable or the session as done, it waits a
 * fixed delay and then calls onDone.
 */
package ch.jalnoro.go2get.ui.store

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.domain.emoji.ItemEmoji
import ch.jalnoro.go2get.ui.home.CelebrationMoment
import ch.jalnoro.go2get.ui.home.HomeTabs
import ch.jalnoro.go2get.ui.home.otherUserName
import ch.jalnoro.go2get.ui.theme.Go2GetTypography
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * How long the "Store not available" card stays up before onDone runs on its own.
 */
private const val StoreUnavailableDismissMs = 2_500L
/**
 * How long the celebration overlay stays up after the session is done, before onDone runs.
 */
private const val DoneCelebrationMs = 1_500L

@Composable
fun StoreModeScreen(
    onDone: () -> Unit,
    model: StoreModeViewModel = hiltViewModel(),
) {
    // Each new state emitted while the lifecycle is active recomposes the screen.
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keep the screen on while shopping in store mode.
    DisposableEffect(Unit) {
        // If no Activity is found, window is null. The flag is then neither set nor cleared.
        val window = context.findActivity()?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Clearing the flag when the screen leaves composition stops it from keeping the display
        // on for later screens.
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // The effect is keyed on both flags, so a change to either one cancels a pending delay and
    // starts again. Unavailable is checked first: if both are true, the shorter celebration timer
    // is not used. Taps on the unavailable card and the celebration also receive onDone, so it can
    // run before the delay ends.
    LaunchedEffect(state.done, state.storeUnavailable) {
        if (state.storeUnavailable) {
            delay(StoreUnavailableDismissMs)
            onDone()
        } else if (state.done) {
            delay(DoneCelebrationMs)
            onDone()
        }
    }

    when {
        // An unavailable store replaces the whole list, header and footer with a single card.
        state.storeUnavailable -> StoreUnavailableMoment(onDone = onDone)
        else -> Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                StoreModeHeader(state = state)
                LazyColumn(Modifier.weight(1f)) {
                    // Keying rows by item id keeps each row's state tied to its item when the list
                    // changes.
                    items(state.items, key = { it.id }) { item ->
                        StoreModeItemRow(
                            entity = item,
                            category = state.category,
                            checked = item.id in state.checkedInSession,
                            badge = listBadge(item, state.tabs),
                            onCheck = { model.check(item.id) },
                        )
                    }
                }
                // The footer draws nothing when otherUserName gives no name.
                StoreModeFooter(partner = otherUserName(state.userNames, state.currentUserId))
            }
            // The overlay is a later child of the Box, so it is drawn over the list instead of
            // replacing it.
            if (state.done) {
                CelebrationMoment(
                    null,
                    otherUserName(state.userNames, state.currentUserId),
                    onDone,
                )
            }
        }
    }
}

/**
 * Walks the chain of ContextWrapper base contexts until it reaches an Activity. It returns null if
 * the chain ends first.
 */
private fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/** First letter of the name of the list the item belongs to, or "?" if unknown. */
fun listBadge(item: ItemEntity, tabs: HomeTabs): String {
    // The own tab is matched first, so if both tabs carry the same id, the own list's name is
    // used. An id matching neither tab falls through to null.
    val name = when (item.listId) {
        tabs.own?.id -> tabs.own?.name
        tabs.shared?.id -> tabs.shared?.name
        else -> null
    }
    // Locale.ROOT keeps the uppercasing the same on every device locale. For example, a list named
    // "groceries" gives the badge "G".
    return (name ?: "?").take(1).uppercase(Locale.ROOT)
}

@Composable
private fun StoreUnavailableMoment(
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The card fills the screen, and a tap anywhere dismisses it without waiting for the timer.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clickable(onClick = onDone),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            tonalElevation = 4.dp,
        ) {
            Text(
                text = "Store not available",
                modifier = Modifier.padding(24.dp),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

@Composable
private fun StoreModeHeader(
    state: StoreModeUiState,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile shows the emoji of the store's category, not of any single item.
        ChainEmojiTile(state.category.emoji)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
        ) {
            Text(state.storeName, style = Go2GetTypography.displayTitle)
            // Copying to a local val lets the null check smart-cast address to a non-null String.
            val address = state.address
            if (address != null) {
                Text(
                    address,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // done is the size of the session's checked set, and total adds that size to the number of
        // listed items. For example, 3 listed items and 2 checked give 2/5.
        StoreProgressRing(
            done = state.checkedInSession.size,
            total = state.items.size + state.checkedInSession.size,
        )
    }
}

@Composable
private fun ChainEmojiTile(emoji: String) {
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        Text(emoji, fontSize = 28.sp)
    }
}

@Composable
private fun StoreProgressRing(done: Int, total: Int) {
    Box(
        modifier = Modifier.size(48.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A total of zero would divide by zero, so progress is pinned to 0f. For example, 2 of 5
        // gives 0.4f.
        CircularProgressIndicator(
            progress = { if (total == 0) 0f else done.toFloat() / total },
            modifier = Modifier.fillMaxSize(),
        )
        Text("$done/$total", style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
internal fun StoreModeItemRow(
    entity: ItemEntity,
    category: PlaceCategory,
    checked: Boolean,
    badge: String,
    onCheck: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        shape = RoundedCornerShape(20.dp),
        tonalElevation = 1.dp,
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StoreCheckCircle(checked, onCheck)
            Spacer(Modifier.width(12.dp))
            // The emoji is looked up from both the item's name and the store's category.
            Text(ItemEmoji.forName(entity.name, category), fontSize = 24.sp)
            Spacer(Modifier.width(12.dp))
            Text(
                entity.name,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.W600,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.width(8.dp))
            ListBadge(badge)
        }
    }
}

@Composable
private fun StoreCheckCircle(checked: Boolean, onCheck: () -> Unit) {
    // Checked circles are filled with the primary color and lose their outline. Unchecked ones are
    // transparent and show only the outline.
    Box(
        modifier = Modifier
            .size(24.dp)
            // Only unchecked items can be checked off; tapping a checked one does nothing.
            .toggleable(
                value = checked,
                role = Role.Checkbox,
                onValueChange = { if (!checked) onCheck() },
            )
            .clip(CircleShape)
            .background(if (checked) MaterialTheme.colorScheme.primary else Color.Transparent)
            .border(
                2.dp,
                if (checked) Color.Transparent else MaterialTheme.colorScheme.outline,
                CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The check mark is drawn only in the checked state and carries no content description of
        // its own.
        if (checked) {
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}

@Composable
private fun ListBadge(label: String) {
    // Shows the one-letter list badge computed by listBadge in a small round chip.
    Surface(
        shape = CircleShape,
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Text(
            label,
            modifier = Modifier.padding(8.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun StoreModeFooter(
    partner: String?,
    modifier: Modifier = Modifier,
) {
    // With no partner name, the composable returns before emitting anything, so the footer takes
    // no space.
    if (partner == null) return
    // The partner's name is inserted into the message, which ends with a check mark character.
    Text(
        "Checking off here shows up for $partner instantly \u2713",
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall,
    )
}
