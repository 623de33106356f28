/*
 * Pure JVM checks of the domain rules, with no Android runner. They cover category resolution from
 * place refs with user overrides, splitting a spoken transcript into item names, picking an emoji
 * for an item, and matching place refs and open items against a store. Each test feeds literal
 * inputs and compares exact outputs.
 */
package ch.jalnoro.go2get.domain

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.StoreEntity
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.domain.emoji.ItemEmoji
import ch.jalnoro.go2get.domain.speech.TranscriptSplitter
import ch.jalnoro.go2get.location.PlaceMatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DomainRulesTest {

    @Test
    fun categoryOverrideWinsOverDefaultAndPoiIsOther() {
        val overrides = mapOf("coop" to PlaceCategory.BAKERY)
        // A brand ref resolves through the override map first, so the override for this brand wins
        // over its default.
        assertEquals(PlaceCategory.BAKERY, CategoryResolver.resolve("brand:coop", overrides))
        assertEquals(PlaceCategory.SUPERMARKET, CategoryResolver.resolve("brand:migros", overrides))
        // A poi ref resolves to OTHER even when its id equals an overridden brand key, and a null
        // ref does the same.
        assertEquals(PlaceCategory.OTHER, CategoryResolver.resolve("poi:coop", overrides))
        assertEquals(PlaceCategory.OTHER, CategoryResolver.resolve(null, overrides))
        // Brand keys are matched case-sensitively: the capitalised key is unknown and falls to
        // OTHER, even without overrides.
        assertEquals(PlaceCategory.OTHER, CategoryResolver.resolve("brand:Coop", emptyMap()))
    }

    @Test
    fun transcriptSplitsAtCommasAndWholeWordsOnly() {
        // Both the comma and the word "und" separate items.
        assertEquals(listOf("Milch", "Brot", "Eier"), TranscriptSplitter.split("Milch, Brot und Eier"))
        // The separator matches in any case but only as a whole word. That is why names that
        // merely contain "und" stay intact.
        assertEquals(listOf("Hundefutter", "Stundenplan"), TranscriptSplitter.split("Hundefutter UND Stundenplan"))
        // Input made only of separators and spaces yields an empty list, not blank names.
        assertEquals(emptyList<String>(), TranscriptSplitter.split(" , und "))
        // Twelve comma-separated pieces are capped at ten results.
        assertEquals(10, TranscriptSplitter.split((1..12).joinToString(",") { "x$it" }).size)
    }

    @Test
    fun itemEmojiFirstDictionaryHitWinsThenCategory() {
        // A name that starts with another dictionary word maps to its own entry, because the first
        // dictionary hit wins, not the shorter prefix.
        assertEquals("🥛", ItemEmoji.forName("Kaffeerahm", PlaceCategory.OTHER))
        assertEquals("☕", ItemEmoji.forName("Kaffee", PlaceCategory.OTHER))
        // With no dictionary hit, the emoji comes from the category, so the same unknown name
        // differs between OTHER and BAKERY.
        assertEquals("🛒", ItemEmoji.forName("Gadget", PlaceCategory.OTHER))
        assertEquals("🥖", ItemEmoji.forName("Gadget", PlaceCategory.BAKERY))
    }

    @Test
    fun placeMatcherMatchesEachRefKindAndOnlyOpenItems() {
        val store = StoreEntity("n1", "coop", "supermarket", "Coop City", 47.0, 8.0)
        assertTrue(PlaceMatcher.matches("brand:coop", store))
        assertTrue(PlaceMatcher.matches("category:supermarket", store))
        assertTrue(PlaceMatcher.matches("poi:n1", store))
        // An empty key, an empty kind, no kind at all, an unknown kind and null all fail to match.
        listOf("brand:", ":coop", "coop", "shop:coop", null).forEach { assertFalse(PlaceMatcher.matches(it, store)) }
        val items = listOf(
            item("a", "open", false), item("b", "checked", false), item("c", "open", true),
        )
        // Only the item that is open and not deleted is returned. The checked item and the deleted
        // open item are left out.
        assertEquals(listOf("a"), PlaceMatcher.itemsFor(store, items).map { it.id })
    }

    private fun item(id: String, status: String, deleted: Boolean) = ItemEntity(
        id, "l1", id, status, null, null, "brand:coop", "u1", "2024-01-01T00:00:00.000Z",
        null, null, "2024-01-01T00:00:00.000Z", deleted, 1,
    )
}
