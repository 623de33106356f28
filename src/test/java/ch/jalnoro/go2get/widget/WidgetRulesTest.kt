/*
 * Unit tests for the pure functions behind the widget summary, the widget's list choice,
 * notification ids, the foreground service type and the update check. They run under Robolectric
 * for the Android constants and the test backend. Each test pins exact inputs to exact outputs, so
 * any change to a rule shows up as a failed expected string or number.
 */
package ch.jalnoro.go2get.widget

import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Build
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.data.net.TestBackend
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.notify.Notifications
import ch.jalnoro.go2get.service.foregroundServiceTypeFor
import ch.jalnoro.go2get.service.locationProvidersFor
import ch.jalnoro.go2get.update.UpdateChecker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the widget, the notifications, the service and the update check rest on. */
@RunWith(RobolectricTestRunner::class)
class WidgetRulesTest {
    @Test
    fun theSummaryCountsEveryOpenItemAndTheSupermarketSectionWithOverrides() {
        // Four open items: coop counts as a supermarket brand, and landi counts only through the
        // override map, giving 2; the bakery item and the one without a place are open but not at
        // the supermarket.
        val items = listOf("brand:coop", "brand:landi", "category:bakery", null).mapIndexed { i, ref -> item("i$i", ref) }
        assertEquals("4 open · 2 at supermarket", summaryText(items, mapOf("landi" to PlaceCategory.SUPERMARKET)))
        // The last item alone has no place ref but still counts as open.
        assertEquals("1 open · 0 at supermarket", summaryText(items.takeLast(1), emptyMap()))
    }

    @Test
    fun theWidgetFollowsTheLastListAndFallsBackToTheSharedOne() {
        val own = ListEntity("l-anna", "Anna", "u-anna")
        val shared = ListEntity("l-household", "Household", "u-anna,u-ben")
        // A matching last-list id wins regardless of list order; an unknown or null id falls back
        // to the shared list in either position.
        assertEquals(own, widgetTargetList(listOf(shared, own), "l-anna"))
        assertEquals(shared, widgetTargetList(listOf(own, shared), "l-deleted"))
        assertEquals(shared, widgetTargetList(listOf(own, shared), null))
    }

    @Test
    fun notificationIdsStayInTheirBands() {
        // "polygenelubricants" hashes to Int.MIN_VALUE.
        assertEquals(1000, Notifications.reminderId("polygenelubricants"))
        val reminders = listOf("node/1", "way/42", "polygenelubricants").map(Notifications::reminderId)
        // All reminder ids stay between 1000 and 1000 + 0x0FFFFFFF, including for the
        // Int.MIN_VALUE hash, which gives exactly 1000.
        assertTrue(reminders.all { it in 1000..1000 + 0x0FFFFFFF })
        val shared = Notifications.sharedAdditionsId("Household", "Ben")
        // Shared-addition ids sit at or above 300,000,000 and are stable for the same inputs. They
        // must also differ when the list and user names only split the same letters differently,
        // as "ab"+"c" against "a"+"bc".
        assertTrue(shared >= 300_000_000)
        assertEquals(shared, Notifications.sharedAdditionsId("Household", "Ben"))
        assertNotEquals(Notifications.sharedAdditionsId("ab", "c"), Notifications.sharedAdditionsId("a", "bc"))
    }

    @Test
    fun theServiceTypeAndLocationProvidersFollowThePermissions() {
        // P is below Q, and there the type is 0 even with the location flag set.
        assertEquals(0, foregroundServiceTypeFor(Build.VERSION_CODES.P, true))
        // From Q the data-sync type is set; with the flag true, location is added as well, as the
        // UPSIDE_DOWN_CAKE case shows.
        assertEquals(FOREGROUND_SERVICE_TYPE_DATA_SYNC, foregroundServiceTypeFor(Build.VERSION_CODES.Q, false))
        assertEquals(
            FOREGROUND_SERVICE_TYPE_DATA_SYNC or FOREGROUND_SERVICE_TYPE_LOCATION,
            foregroundServiceTypeFor(Build.VERSION_CODES.UPSIDE_DOWN_CAKE, true),
        )
        // Fine location gives GPS before network, coarse alone gives network only, and neither
        // gives an empty list.
        assertEquals(listOf(GPS_PROVIDER, NETWORK_PROVIDER), locationProvidersFor(hasFine = true, hasCoarse = true))
        assertEquals(listOf(NETWORK_PROVIDER), locationProvidersFor(hasFine = false, hasCoarse = true))
        assertEquals(emptyList<String>(), locationProvidersFor(hasFine = false, hasCoarse = false))
    }

    @Test
    fun onlyAHigherVersionCodeIsAnUpdate() = runBlocking {
        val backend = TestBackend()
        try {
            backend.signIn("anna")
            // The backend offers 1.2; current code 2 sees it and code 3 does not, so the release's
            // code is 3 and an equal code is not an update.
            assertEquals("1.2", UpdateChecker(backend.api, versionCode = 2).check()?.versionName)
            assertNull(UpdateChecker(backend.api, versionCode = 3).check())
        } finally {
            backend.close()
        }
    }

    /**
     * Builds an open item in l-anna whose name equals its id, with the given place ref.
     */
    private fun item(id: String, placeRef: String?) = ItemEntity(
        id, "l-anna", id, "open", null, null, placeRef, "u-anna", "2025-03-01T08:00:00.000Z", null, null,
        "2025-03-01T08:00:00.000Z", false, 1,
    )
}
