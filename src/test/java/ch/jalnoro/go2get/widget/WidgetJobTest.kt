/*
 * Places the Glance quick-add widget in Robolectric's AppWidgetManager and lets a sync fill it. It
 * then inflates the RemoteViews the widget last published at two heights, a small pill and a tall
 * card. Items are posted as anna and the last list is set to l-anna. After sync, the pill must
 * show the list name and a summary, while the card shows five checkable rows plus an overflow
 * line. Ticking a row must upload the check, and the pill's plus and microphone buttons must open
 * QuickAddActivity without or with auto voice. Suspending calls go through background so the main
 * looper keeps running.
 */
package ch.jalnoro.go2get.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.util.SizeF
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.Go2GetApp
import ch.jalnoro.go2get.OwnWorkManager
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity
import ch.jalnoro.go2get.waitFor
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WidgetJobTest {
    private val app = ApplicationProvider.getApplicationContext<Go2GetApp>()
    private val manager = shadowOf(AppWidgetManager.getInstance(app))
    private val entry = EntryPointAccessors.fromApplication(app, WidgetEntryPoint::class.java)

    /** The WorkManager that runs the widget's sessions belongs to this test's app. */
    @get:Rule val work = OwnWorkManager()

    @Test
    fun thePlacedWidgetShowsTheLastListChecksRowsAndOpensQuickAdd() {
        val backend = AppHarness.startBackend()!!
        AppHarness.signIn("anna")
        // Five items are posted, yet the summary expects six open, so l-anna already holds one
        // more item, Plaster, which is ticked below.
        listOf("Apples" to "brand:coop", "Pasta" to "brand:migros", "Soap" to null, "Rice" to null, "Nails" to "brand:landi")
            .forEach { (name, ref) -> backend.postAs("anna", ItemUploadDto("i-$name", "l-anna", name, "open", placeRef = ref, updatedAt = "2025-03-03T08:00:00.000Z")) }
        background { entry.settingsStore().setLastListId("l-anna") }

        val id = manager.createWidget(QuickAddWidgetReceiver::class.java, androidx.glance.appwidget.R.layout.glance_default_loading_layout)
        // Sets the provider so the widget is listed under QuickAddWidgetReceiver's component.
        manager.putWidgetInfo(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, QuickAddWidgetReceiver::class.java) })
        background { entry.syncCoordinator().syncNow() }
        // take(2) compares only the pill's first two texts, the list name and the summary.
        waitFor(WAIT_MS) { texts(pill(id)).take(2) == listOf("Anna", "6 open · 2 at supermarket") }
        val card = card(id)
        // Six open items give five rows, and the last text is the overflow line for the one row
        // left out.
        assertEquals(5, views<CheckBox>(card).size)
        assertEquals("+1 more", texts(card).last())

        views<CheckBox>(card).first { "Plaster" in it.text }.performClick()
        // Both the upload and the redraw are awaited; the open count drops to 5 while the
        // supermarket count stays 2, so Plaster is not counted as a supermarket item.
        waitFor(WAIT_MS) { backend.item("i-plaster")?.status == "checked" }
        waitFor(WAIT_MS) { texts(pill(id))[1] == "5 open · 2 at supermarket" }

        val pill = pill(id)
        for ((glyph, voice) in listOf("+" to false, "🎤" to true)) {
            var button: View = views<TextView>(pill).first { it.text.toString() == glyph }
            // The glyph is a TextView inside a clickable container, so the loop climbs the parents
            // until it reaches the view that holds the click listener.
            while (!button.hasOnClickListeners()) button = button.parent as View
            button.performClick()
            // The click records the started intent on the application's shadow instead of
            // launching it.
            val started = shadowOf(app).nextStartedActivity
            assertEquals(QuickAddActivity::class.java.name, started.component?.className)
            // The default is !voice, so a missing extra fails the check in both rounds.
            assertEquals(voice, started.getBooleanExtra(QuickAddActivity.EXTRA_AUTO_VOICE, !voice))
        }
    }

    /**
     * Heights of 48 dp and 200 dp make the size-mapped RemoteViews pick the pill or the card
     * layout; the width stays 250 dp.
     */
    private fun pill(id: Int) = render(id, 48f)
    private fun card(id: Int) = render(id, 200f)

    /** The widget's last RemoteViews as the launcher lays them out at [height] dp. */
    private fun render(id: Int, height: Float): View {
        // The shadow keeps widget state in private fields, so they are read by reflection under
        // the shadow's own field names.
        val info = ReflectionHelpers.getField<Map<Int, Any>>(manager, "widgetInfos")[id]
        val views = ReflectionHelpers.getField<RemoteViews>(info, "lastRemoteViews")
        return views.apply(app, FrameLayout(app), null, SizeF(250f, height))
    }

    /**
     * Depth-first list of the view and all its descendants, each parent before its children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T : View> views(view: View): List<T> = all(view).filterIsInstance<T>()

    private fun texts(view: View) = views<TextView>(view).map { it.text.toString() }

    /** Runs [block] off the main thread while the main looper (Glance's sessions) keeps going. */
    private fun <T> background(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        // Polls for completion instead of blocking, so the main looper keeps running; await then
        // only returns the result or rethrows the failure.
        waitFor(WAIT_MS) { job.isCompleted }
        return runBlocking { job.await() }
    }

    private companion object {
        const val WAIT_MS = 20_000L
    }
}
