package ch.jalnoro.go2get.ui.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * First-run walkthrough: one [PermissionStep] at a time, in order. "Allow" requests the step's
 * permissions and, for steps that open settings, then opens the system settings screen; the last
 * step's button calls [onFinished].
 */
@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    val context = LocalContext.current
    val steps = remember { PermissionSteps.stepsFor(Build.VERSION.SDK_INT) }
    var index by rememberSaveable { mutableIntStateOf(0) }
    val step = steps[index]
    val next: () -> Unit = { if (index < steps.lastIndex) index++ else onFinished() }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        // Settings steps go on to the system screen; the user comes back and taps Next.
        if (step.opensSettings) context.startActivity(settingsIntent(context, step)) else next()
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            "Step ${index + 1} of ${steps.size}",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(step.title, style = MaterialTheme.typography.headlineSmall)
        Text(step.explanation, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.weight(1f))
        if (step.permissions.isNotEmpty()) {
            Button(
                onClick = { launcher.launch(step.permissions.toTypedArray()) },
                modifier = Modifier.fillMaxWidth().testTag("onboarding_allow"),
            ) { Text(if (step.opensSettings) "Open settings" else "Allow") }
        }
        OutlinedButton(
            onClick = next,
            modifier = Modifier.fillMaxWidth().testTag("onboarding_next"),
        ) { Text(if (index < steps.lastIndex) "Next" else "Finish") }
    }
}

/** Install steps lead to "install unknown apps", all others to the app's own settings page. */
private fun settingsIntent(context: Context, step: PermissionStep): Intent {
    val action = if (Manifest.permission.REQUEST_INSTALL_PACKAGES in step.permissions) {
        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
    } else {
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    }
    return Intent(action, Uri.parse("package:${context.packageName}"))
}
