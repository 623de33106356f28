package ch.jalnoro.go2get

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, with Robolectric as the Android host: Go2GetApp from the manifest, MainActivity
 * from the launcher's intent, against the backend that `go2get.baseUrl` names (default: the
 * stand-in in stubs/, in-process). Prints the texts on screen and writes target/screens/start.png.
 * Run: `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false` (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        AppHarness.startBackend()
        System.getProperty("go2get.user")?.takeIf { it.isNotEmpty() }?.let { AppHarness.signIn(it) }
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use { scenario ->
            compose.waitForIdle()
            Thread.sleep(1_000)
            compose.waitForIdle()
            println("go2get on screen:\n" + screenTexts(compose).joinToString("\n") { "  $it" })
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/screens/start.png").apply { parentFile.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: ${file.absolutePath}")
            }
        }
    }
}

/** The texts of the screen's composables, in layout order. */
fun screenTexts(compose: ComposeTestRule): List<String> {
    val texts = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
        node.children.forEach(::walk)
    }
    walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return texts
}
