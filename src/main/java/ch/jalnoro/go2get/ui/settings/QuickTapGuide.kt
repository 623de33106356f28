/*
 * Renders a settings guide that explains how to turn on a back double-tap gesture so it opens the
 * app's capture screen. QuickTapGuide stacks a title, a drawn phone sketch, three numbered steps
 * and a button. It builds these from the two private helpers: PhoneTapIllustration draws on a
 * fixed-size Canvas inside a tinted surface, and GuideStep pairs a number badge with body text.
 * Nothing is remembered between recompositions; all content comes from theme colours, two string
 * resources and literals.
 */
package ch.jalnoro.go2get.ui.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ch.jalnoro.go2get.R

/**
 * Walks the user through enabling the system Quick Tap gesture so double-tapping the back
 * of the phone opens Quick Capture directly.
 */
@Composable
fun QuickTapGuide(
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only these two labels come from resources, so step 2 names the same entries the user sees in
    // the gesture picker; every other text here is a fixed English literal.
    val quickCaptureLabel = stringResource(R.string.quick_capture_label)
    val appName = stringResource(R.string.app_name)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Text(
            text = "Set up Quick Tap",
            style = MaterialTheme.typography.titleLarge,
        )

        PhoneTapIllustration()

        // Step numbers are passed in by hand, not counted, so inserting or reordering a step means
        // renumbering the later calls.
        GuideStep(1, "Open Settings → System → Gestures → Quick Tap.")
        GuideStep(
            2,
            "Turn it on, then set \"Open app\" to \"$quickCaptureLabel\". If only \"$appName\" is " +
                "offered, choose that instead — Quick Tap still opens the app, just at the list rather " +
                "than straight into capture.",
        )
        GuideStep(
            3,
            "Double-tap the back of your phone — capture opens, even when it's locked.",
        )

        // The button only forwards the click; opening the system settings screen is up to whoever
        // supplies onOpenSettings.
        Button(
            onClick = onOpenSettings,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // No content description is set because the text next to the icon already labels the
            // button.
            Icon(Icons.Default.Settings, contentDescription = null)
            Spacer(Modifier.width(12.dp))
            Text("Open phone settings")
        }
    }
}

/** Sketch of a phone with a double-tap ripple at the centre of its back panel. */
@Composable
private fun PhoneTapIllustration() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        // The theme colour is read here, in composable scope, because the Canvas draw lambda is
        // not composable and cannot read MaterialTheme itself.
        val accent = MaterialTheme.colorScheme.primary
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(Modifier.width(150.dp).height(260.dp)) {
                // size is the canvas size in pixels for 150 by 260 dp, so minDimension is the
                // width and the corner radius works out to 0.18 × 150 = 27 dp.
                val body = size
                drawRoundRect(
                    color = accent.copy(alpha = 0.12f),
                    topLeft = Offset.Zero,
                    size = body,
                    cornerRadius = CornerRadius(body.minDimension * 0.18f),
                )
                // The same rounded rectangle is drawn a second time as a 3 dp outline after the
                // 12% fill, so the outline sits on top of the fill.
                drawRoundRect(
                    color = accent,
                    topLeft = Offset.Zero,
                    size = body,
                    cornerRadius = CornerRadius(body.minDimension * 0.18f),
                    style = Stroke(width = 3.dp.toPx()),
                )
                // Double-tap ripple, centred.
                val dot = accent.copy(alpha = 0.5f)
                // Three circles share the centre (75 dp, 130 dp): a filled 14 dp dot, then rings
                // of 26 and 40 dp with thinner strokes. The widest ring stays inside the 75 dp
                // half-width.
                drawCircle(dot, radius = 14.dp.toPx(), center = Offset(body.width / 2, body.height / 2))
                drawCircle(dot, radius = 26.dp.toPx(), center = Offset(body.width / 2, body.height / 2), style = Stroke(2.dp.toPx()))
                drawCircle(dot, radius = 40.dp.toPx(), center = Offset(body.width / 2, body.height / 2), style = Stroke(1.5.dp.toPx()))
            }
        }
    }
}

/**
 * Draws one numbered instruction: the number sits in a fully rounded badge (50% corners). Top
 * alignment keeps the badge level with the first line when the text wraps onto several lines.
 */
@Composable
private fun GuideStep(number: Int, text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Surface(
            shape = RoundedCornerShape(50),
            color = MaterialTheme.colorScheme.primaryContainer,
        ) {
            Text(
                number.toString(),
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
        }
        Text(text, style = MaterialTheme.typography.bodyLarge)
    }
}
