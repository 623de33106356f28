/*
 * Exercises the long-running Go2GetService through the ServiceRun fixture. The tests cover items
 * another member posts arriving over the live connection, the shared-additions notification, store
 * reminders driven by simulated GPS fixes, checking an item from a reminder action, and the boot
 * receiver's start rule. Each test stores its ServiceRun in the field so the After hook can end
 * the service and backend even when an assertion fails partway. Every reaction happens
 * asynchronously in the service, so the tests poll with waitFor instead of asserting at once.
 */
package ch.jalnoro.go2get.service

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.Go2GetApp
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.data.prefs.PlaceKeys
import ch.jalnoro.go2get.notify.Notifications
import ch.jalnoro.go2get.service.ServiceRun.Companion.AT_COOP
import ch.jalnoro.go2get.service.ServiceRun.Companion.AT_MIGROS
import ch.jalnoro.go2get.service.ServiceRun.Companion.AT_PHARMACY
import ch.jalnoro.go2get.service.ServiceRun.Companion.COOP
import ch.jalnoro.go2get.service.ServiceRun.Companion.MIGROS
import ch.jalnoro.go2get.service.ServiceRun.Companion.PHARMACY
import ch.jalnoro.go2get.waitFor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    /**
     * This stays null in tests that build no ServiceRun, such as the boot test, and the safe call
     * then skips the stop.
     */
    private var run: ServiceRun? = null

    @After
    fun stop() {
        // Destroys the service and stops the backend, so neither carries over into the next test.
        run?.stop()
    }

    @Test
    fun anItemTheOtherMemberPostsArrivesWithoutAnyActionHere() {
        val run = ServiceRun().also { run = it }
        // The item is posted as another user, and the test triggers no sync, so its local arrival
        // shows that the service takes in server changes on its own.
        run.backend.postAs("ben", upload("i-tea", "Tea"))
        waitFor { runBlocking { run.service.listsRepository.getItem("i-tea") }?.name == "Tea" }
    }

    @Test
    fun theOtherMembersAdditionsAreNotifiedPerListAndPersonAlsoWithRemindersOff() {
        // Reminders are switched off here to show that shared-addition notices do not depend on
        // them.
        val run = ServiceRun(reminders = false).also { run = it }
        run.backend.postAs("ben", upload("i-tea", "Tea"), upload("i-eggs", "Eggs"))
        val shared = { run.notifications.allNotifications.filter { it.channelId == Notifications.CHANNEL_SHARED } }
        // The test waits for the first notice and then requires exactly one notification naming
        // both items. Several additions by one person to one list are merged rather than notified
        // per item.
        waitFor { shared().any { "Tea" in it.bigText() } }
        assertEquals(listOf("Ben added Tea, Eggs to Household"), shared().map { it.bigText() })
    }

    @Test
    fun enteringAnEnabledStoreRemindsOfItsItemsOnceUntilLeftOrWithdrawn() {
        val run = ServiceRun().also { run = it }
        // The place reference ties the item to the stores of that brand, so entering one of them
        // should remind of it.
        run.add("Batteries", "brand:coop")
        run.fixAt(AT_COOP)
        waitFor { run.reminder(COOP) != null }
        // Once the first reminder is up, the store repository holds seven places.
        assertEquals(7, runBlocking { run.service.storesRepository.all() }.size)
        assertEquals("You're at Coop 👋", run.reminder(COOP)!!.title())
        assertTrue("Batteries" in run.reminder(COOP)!!.bigText())

        // Moving to another store clears the first store's reminder. The new reminder lists Milk,
        // which this test never added, so it comes from synced data.
        run.fixAt(AT_MIGROS)
        waitFor { run.reminder(MIGROS) != null }
        assertNull(run.reminder(COOP))
        assertTrue("Milk" in run.reminder(MIGROS)!!.bigText())
        // Taking that store's key out of the enabled place keys withdraws its open reminder.
        runBlocking { run.settings().setEnabledPlaceKeys(PlaceKeys.ALL.toSet() - "migros") }
        waitFor { run.reminder(MIGROS) == null }

        // Back at Coop within the cooldown.
        run.fixAt(AT_COOP)
        // The test waits until the fix is recorded as inside before asserting no reminder; without
        // that, the assertNull could pass only because the fix was not yet handled.
        run.waitInside(COOP, true)
        assertNull(run.reminder(COOP))

        run.fixAt(AT_PHARMACY)
        waitFor { run.reminder(PHARMACY) != null }
        // Turning reminders off removes the reminder that is already showing.
        runBlocking { run.settings().setRemindersEnabled(false) }
        waitFor { run.reminder(PHARMACY) == null }
    }

    @Test
    fun checkingAnItemFromItsReminderRepostsTheRestAndSyncs() {
        val run = ServiceRun().also { run = it }
        val batteries = run.add("Batteries", "brand:coop")
        run.add("Candles", "brand:coop")
        run.fixAt(AT_COOP)
        // The reminder gets one action per item, so two items give two actions.
        waitFor { run.reminder(COOP)?.actions?.size == 2 }
        // Action titles are a check mark followed by the item name. Sending the PendingIntent does
        // what tapping the action would.
        run.reminder(COOP)!!.actions.first { it.title.toString() == "✓ Batteries" }.actionIntent.send()
        waitFor { run.backend.item(batteries)?.status == "checked" }
        // After the check, the reminder is posted again with only the remaining item's action.
        waitFor { run.reminder(COOP)!!.actions.map { it.title.toString() } == listOf("✓ Candles") }
    }

    @Test
    fun bootStartsTheServiceOnlyWhenSignedInWithRemindersOn() {
        // This test avoids ServiceRun, because it has to observe when the service is not started.
        val app = ApplicationProvider.getApplicationContext<Go2GetApp>()
        val backend = AppHarness.startBackend()!!
        val settings = graph().settingsStore()
        // Before any sign-in, boot starts nothing.
        boot(app)
        assertNull(shadowOf(app).nextStartedService)
        AppHarness.signIn("anna")
        runBlocking { settings.setRemindersEnabled(false) }
        boot(app)
        assertNull(shadowOf(app).nextStartedService)
        runBlocking { settings.setRemindersEnabled(true) }
        boot(app)
        // Only the third boot, signed in with reminders on, starts Go2GetService.
        assertEquals(Go2GetService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        // The backend is stopped here because the run field stays null in this test.
        backend.stop()
    }

    /** Sends BOOT_COMPLETED and waits until BootReceiver has finished with it. */
    private fun boot(app: Go2GetApp) {
        val intent = Intent(Intent.ACTION_BOOT_COMPLETED)
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
        // single() also requires that exactly one receiver is registered for BOOT_COMPLETED.
        val receiver = shadowOf(shadowOf(app).getReceiversForIntent(intent).single())
        // If the receiver called goAsync, its work goes on after onReceive returns. Waiting on its
        // pending result's future, for up to ten seconds, ensures any service start has happened
        // before the caller checks nextStartedService.
        if (receiver.wentAsync()) {
            Shadow.extract<ShadowBroadcastPendingResult>(receiver.originalPendingResult).future.get(10, TimeUnit.SECONDS)
        }
    }

    /**
     * Every uploaded item goes to the household list with open status.
     */
    private fun upload(id: String, name: String) =
        ItemUploadDto(id, "l-household", name, "open", updatedAt = "2025-03-03T08:00:00.000Z")
}
