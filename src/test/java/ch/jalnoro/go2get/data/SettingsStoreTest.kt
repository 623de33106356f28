/*
 * Drives SettingsStore through a round trip of every setting. It starts from a fresh context so
 * that the defaults show first, then reads everything back through current(). A separate test
 * covers the string-set parsers that turn stored "key:value" entries back into maps. These parsers
 * drop entries they cannot read instead of failing.
 */
package ch.jalnoro.go2get.data

import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.data.prefs.PlaceKeys
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.data.prefs.parseCategoryOverrides
import ch.jalnoro.go2get.data.prefs.parseUserDisplayNames
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {

    @Test
    fun settingsRoundTripWithDefaultsFirst() = runBlocking {
        val store = SettingsStore(ApplicationProvider.getApplicationContext(), Dispatchers.IO)
        // Nothing has been written yet: reminders default to on, and every place key in
        // PlaceKeys.ALL starts enabled.
        val defaults = store.current()
        assertTrue(defaults.remindersEnabled)
        assertEquals(PlaceKeys.ALL.toSet(), defaults.enabledPlaceKeys)

        store.setRemindersEnabled(false)
        store.setEnabledPlaceKeys(setOf("coop"))
        store.setLastListId("l2")
        store.setUpdateBannerDismissedFor(5)
        store.setCategoryOverride("coop", PlaceCategory.BAKERY)
        store.setCategoryOverride("migros", PlaceCategory.FASHION)
        // Setting an override to null removes it, so only the bakery override for "coop" remains
        // in the map read back.
        store.setCategoryOverride("migros", null)
        store.setCaptureStyle("docked")
        store.setUserDisplayNames(mapOf("u1" to "Anna"))
        val s = store.current()
        assertEquals(false, s.remindersEnabled)
        assertEquals(setOf("coop"), s.enabledPlaceKeys)
        assertEquals("l2", s.lastListId)
        assertEquals(5, s.updateBannerDismissedFor)
        assertEquals(mapOf("coop" to PlaceCategory.BAKERY), s.categoryOverrides)
        assertEquals("docked", s.captureStyle)
        assertEquals(mapOf("u1" to "Anna"), s.userDisplayNames)
    }

    @Test
    fun parseRulesSkipMalformedEntries() {
        assertEquals(
            mapOf("coop" to PlaceCategory.BAKERY),
            parseCategoryOverrides(setOf("coop:BAKERY", "migros:NOPE", "landi")),
        )
        // The split happens at the first colon only, so "u1:A:B" keeps "A:B" as the name. An empty
        // id, an empty name or a missing colon drops the entry.
        assertEquals(mapOf("u1" to "A:B"), parseUserDisplayNames(setOf("u1:A:B", ":x", "u2:", "u3")))
    }
}
