package ch.jalnoro.go2get.ui.settings

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.jalnoro.go2get.data.prefs.PlaceKeys
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.domain.categories.PlaceCategory

/**
 * Reminders, the place keys that trigger them and their categories, capture style, Quick Tap
 * setup, update check and logout. Calls [onLoggedOut] once the view model has logged out.
 */
@Composable
fun SettingsScreen(
    onLoggedOut: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    val settings by viewModel.state.collectAsStateWithLifecycle()
    val updateMessage by viewModel.updateMessage.collectAsStateWithLifecycle()
    val loggedOut by viewModel.loggedOut.collectAsStateWithLifecycle()
    val context = LocalContext.current
    LaunchedEffect(loggedOut) { if (loggedOut) onLoggedOut() }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Settings", style = MaterialTheme.typography.headlineSmall)

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Reminders at the shop", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            Switch(
                checked = settings.remindersEnabled,
                onCheckedChange = viewModel::setRemindersEnabled,
                modifier = Modifier.testTag("settings_reminders"),
            )
        }

        Text("Places", style = MaterialTheme.typography.titleMedium)
        PlaceKeys.ALL.forEach { key ->
            PlaceKeyRow(
                key = key,
                enabled = key in settings.enabledPlaceKeys,
                category = settings.categoryOverrides[key],
                onToggle = { viewModel.togglePlaceKey(key) },
                onCategory = { viewModel.setCategoryOverride(key, it) },
            )
        }
        HorizontalDivider()

        Text("Capture style", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("fullscreen" to "Fullscreen", "docked" to "Docked").forEach { (style, label) ->
                FilterChip(
                    selected = settings.captureStyle == style,
                    onClick = { viewModel.setCaptureStyle(style) },
                    label = { Text(label) },
                )
            }
        }
        HorizontalDivider()

        QuickTapGuide(onOpenSettings = {
            context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        })
        HorizontalDivider()

        Text(
            "Version ${viewModel.versionName} (${viewModel.versionCode})",
            style = MaterialTheme.typography.bodyMedium,
        )
        OutlinedButton(onClick = viewModel::checkForUpdate, modifier = Modifier.fillMaxWidth()) {
            Text("Check for updates")
        }
        updateMessage?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }

        Button(
            onClick = viewModel::logout,
            modifier = Modifier.fillMaxWidth().testTag("settings_logout"),
        ) { Text("Log out") }
    }
}

/**
 * A place key with its reminder checkbox and its category; a null [category] means the
 * default from [CategoryResolver].
 */
@Composable
private fun PlaceKeyRow(
    key: String,
    enabled: Boolean,
    category: PlaceCategory?,
    onToggle: () -> Unit,
    onCategory: (PlaceCategory?) -> Unit,
) {
    var menuOpen by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = enabled, onCheckedChange = { onToggle() })
        Text(PlaceKeys.label(key), Modifier.weight(1f))
        Box {
            val shown = category ?: CategoryResolver.defaultFor(key)
            TextButton(onClick = { menuOpen = true }) { Text("${shown.emoji} ${shown.label}") }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = { Text("Default") },
                    onClick = { onCategory(null); menuOpen = false },
                )
                PlaceCategory.entries.forEach { option ->
                    DropdownMenuItem(
                        text = { Text("${option.emoji} ${option.label}") },
                        onClick = { onCategory(option); menuOpen = false },
                    )
                }
            }
        }
    }
}
