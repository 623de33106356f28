package ch.jalnoro.go2get.ui.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Offers the newer version from [state] with install and dismiss buttons, the download progress
 * while it runs and the error of a failed download. Shows nothing while no newer version is known.
 */
@Composable
fun UpdateBanner(
    state: UpdateUiState,
    onCheck: () -> Unit,
    onInstall: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val info = state.info ?: return
    val progress = state.progress
    Surface(
        modifier = modifier.fillMaxWidth().testTag("update_banner"),
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Version ${info.versionName} is available", style = MaterialTheme.typography.titleSmall)
            if (info.changelog.isNotBlank()) {
                Text(info.changelog, style = MaterialTheme.typography.bodySmall)
            }
            if (progress != null) {
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
            }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                // After a failed download the version on offer may have changed; check again.
                if (state.error != null) TextButton(onClick = onCheck) { Text("Check again") }
                TextButton(onClick = onDismiss) { Text("Dismiss") }
                // Disabled while a download runs, so one tap starts one download.
                Button(onClick = onInstall, enabled = progress == null) { Text("Install") }
            }
        }
    }
}
