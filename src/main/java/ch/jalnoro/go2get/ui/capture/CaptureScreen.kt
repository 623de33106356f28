package ch.jalnoro.go2get.ui.capture

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import ch.jalnoro.go2get.ui.quickadd.QuickAddUiState

@Composable
fun CaptureScreen(
    style: String,
    state: QuickAddUiState,
    onSelectList: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    onAdd: (String) -> Unit,
    onToggleListening: () -> Unit,
    onUndo: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any style other than "docked", including an empty or unknown value, falls through to the
    // fullscreen layout.
    if (style == "docked") {
        DockedCapture(state, onSelectList, onQueryChange, onAdd, onToggleListening, onUndo, onClose, modifier)
    } else {
        FullscreenCapture(state, onSelectList, onQueryChange, onAdd, onToggleListening, onUndo, onClose, modifier)
    }
}

/**
 * The chips shown as suggestions: the current suggestions, or the static
 * top chips when there are none.
 */
private fun activeChips(state: QuickAddUiState): List<String> =
    state.suggestions.ifEmpty { state.topChips }

/** Covers the screen: list chips and close at top, big mic in the centre, transcript, added chips, suggestion chips and text field at foot. */
@Composable
private fun FullscreenCapture(
    state: QuickAddUiState,
    onSelectList: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    onAdd: (String) -> Unit,
    onToggleListening: () -> Unit,
    onUndo: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the chips take the leftover width, so the close button keeps its own
            // size at the end of the row.
            TargetListChips(state.lists, state.targetListId, onSelectList, Modifier.weight(1f))
            IconButton(onClick = onClose) { Icon(Icons.Filled.Close, contentDescription = "Close") }
        }
        // This spacer and the one above the suggestions share the free height equally, which keeps
        // the mic block vertically centred.
        Spacer(Modifier.weight(1f))
        // The test tag lets UI tests find the centre mic.
        Box(Modifier.testTag("capture_center_mic"), contentAlignment = Alignment.Center) {
            // Every input, including the mic, is disabled while state.adding is true, so a new add
            // cannot start until the current one has finished.
            MicButton(state.listening, onToggleListening, size = 96.dp, enabled = !state.adding)
        }
        // The last confirmation is null until something has been added.
        TranscriptLine(listening = state.listening, partial = state.added.lastOrNull()?.text)
        // Shows the voice error, if any.
        state.voiceError?.let { err ->
            Text(
                text = err,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        AddedChips(added = state.added, onUndo = onUndo)
        Spacer(Modifier.weight(1f))
        // When there are no suggestions, the static top chips are shown, so this row stays filled.
        SuggestionChips(topChips = activeChips(state), onPick = onAdd, enabled = !state.adding)
        CaptureField(state.query, onQueryChange, onAdd, enabled = !state.adding)
    }
}

/**
 * Bottom sheet over a scrim: the sheet is anchored to the bottom, with one
 * row mixing the list chips and the last confirmation chip, then suggestion
 * chips, then the text field with the mic next to it.
 */
@Composable
private fun DockedCapture(
    state: QuickAddUiState,
    onSelectList: (String) -> Unit,
    onQueryChange: (String) -> Unit,
    onAdd: (String) -> Unit,
    onToggleListening: () -> Unit,
    onUndo: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scrim is declared before the sheet, so it is drawn beneath it and only the area outside
    // the sheet shows it.
    Box(
        modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Scrim — tints the rest of the screen; tapping it closes the capture.
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.5f))
                .clickable(onClick = onClose),
        )

        // Bottom-anchored sheet.
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .testTag("capture_sheet_container"),
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            tonalElevation = 4.dp,
        ) {
            Column(
                Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Drag-handle pill.
                Box(
                    Modifier
                        .size(width = 32.dp, height = 4.dp)
                        .clip(RoundedCornerShape(50))
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )

                // Row 1 — target-list chips + last confirmation in one strip.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TargetListChips(state.lists, state.targetListId, onSelectList, Modifier.weight(1f))
                    // The docked strip shows only the newest added chip. takeLast(1) on an empty
                    // list yields an empty list, so nothing shows before the first add.
                    AddedChips(added = state.added.takeLast(1), onUndo = onUndo)
                }

                // Row 2 — suggestion chips; picking one adds it.
                SuggestionChips(topChips = activeChips(state), onPick = onAdd, enabled = !state.adding)

                // Row 3 — input field + mic.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight gives the field all the width the mic does not need.
                    CaptureField(
                        query = state.query,
                        onChange = onQueryChange,
                        onSubmit = onAdd,
                        modifier = Modifier.weight(1f),
                        enabled = !state.adding,
                    )
                    // The docked mic uses MicButton's default size, while the fullscreen one is
                    // 96.dp.
                    MicButton(state.listening, onToggleListening, enabled = !state.adding)
                }

                // Shows the voice error, if any.
                state.voiceError?.let { err ->
                    Text(
                        text = err,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Row 4 — transcript line (listening state, or the last confirmation).
                TranscriptLine(listening = state.listening, partial = state.added.lastOrNull()?.text)
            }
        }
    }
}
