/*
 * Pure functions behind the lists screen, tested on plain entities. They choose the two home tabs
 * from the lists, group open items into category sections with user overrides, build the "by
 * <name> ✓" attribution for items someone else checked, and count a day's checks overall and by
 * others.
 */
package ch.jalnoro.go2get.lists

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.domain.categories.PlaceCategory.BAKERY
import ch.jalnoro.go2get.domain.categories.PlaceCategory.HARDWARE
import ch.jalnoro.go2get.domain.categories.PlaceCategory.OTHER
import ch.jalnoro.go2get.domain.categories.PlaceCategory.SUPERMARKET
import ch.jalnoro.go2get.ui.home.DayStats
import ch.jalnoro.go2get.ui.home.HomeTabs
import ch.jalnoro.go2get.ui.home.attributionFor
import ch.jalnoro.go2get.ui.home.dayStats
import ch.jalnoro.go2get.ui.home.groupOpenItems
import ch.jalnoro.go2get.ui.home.splitTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules behind the lists screen: tabs, sections, attribution and the day's count. */
class ListsRulesTest {
    private val solo1 = ListEntity("a", "Anna", "u1")
    private val solo2 = ListEntity("b", "Ben", "u2")
    /**
     * Members are a comma-separated id string. Two ids make this the shared list, while one id
     * makes a solo list.
     */
    private val shared = ListEntity("h", "Household", "u1,u2")

    /**
     * Every helper item sits on list "a" as an open, non-deleted item created by u1. Only place
     * and check fields vary.
     */
    private fun item(id: String, placeRef: String? = null, checkedBy: String? = null, checkedAt: String? = null) =
        ItemEntity(id, "a", id, "open", null, null, placeRef, "u1", "2025-03-01T08:00:00.000Z", checkedBy, checkedAt, "2025-03-01T08:00:00.000Z", false, 0)

    @Test
    fun theSharedListTakesTheSecondTabWhereverItStandsElseListOrderDecides() {
        // The single shared list takes the second tab even when listed first. The first solo list
        // takes the first tab.
        assertEquals(HomeTabs(solo1, shared), splitTabs(listOf(shared, solo1, solo2)))
        // With two shared lists neither is singled out, so list order decides and the first two
        // lists become the tabs.
        assertEquals(HomeTabs(solo1, solo2), splitTabs(listOf(solo1, solo2, shared, shared.copy(id = "h2"))))
        // A lone shared list fills the first tab, and the second stays null.
        assertEquals(HomeTabs(shared, null), splitTabs(listOf(shared)))
        assertEquals(HomeTabs(null, null), splitTabs(emptyList()))
    }

    @Test
    fun openItemsAreGroupedInCategoryOrderWithOverridesAndOneSectionIsFlat() {
        val grouped = groupOpenItems(
            listOf(item("nails", "brand:landi"), item("x"), item("milk", "brand:migros"), item("bread", "category:bakery")),
            mapOf("bakery" to SUPERMARKET),
        )
        // The bakery override moves bread into SUPERMARKET next to milk. Sections follow the
        // category order, and the item with no place lands in OTHER.
        assertEquals(listOf(SUPERMARKET, HARDWARE, OTHER), grouped.sections.map { it.category })
        // Within a section, items keep their input order.
        assertEquals(listOf("milk", "bread"), grouped.sections[0].items.map { it.id })
        assertEquals(false, grouped.flat)
        val single = groupOpenItems(listOf(item("bread", "category:bakery")), emptyMap())
        // With only one section, the result is marked flat, so the screen can drop the section
        // header.
        assertTrue(single.flat)
        assertEquals(BAKERY, single.sections.single().category)
    }

    @Test
    fun onlyItemsCheckedByAnotherKnownMemberAreAttributed() {
        val names = mapOf("u1" to "Anna", "u2" to "Ben")
        assertEquals("by Ben ✓", attributionFor(item("m", checkedBy = "u2"), names, "u1"))
        // An item checked by the viewer gets no attribution.
        assertEquals(null, attributionFor(item("m", checkedBy = "u1"), names, "u1"))
        // An unknown checker id gets none either, and neither does an unchecked item.
        assertEquals(null, attributionFor(item("m", checkedBy = "u3"), names, "u1"))
        assertEquals(null, attributionFor(item("m"), names, "u1"))
    }

    @Test
    fun theDayCountsTodaysChecksAndThoseOfOthers() {
        val checked = listOf(
            item("a", checkedBy = "u1", checkedAt = "2025-03-02T07:00:00.000Z"),
            item("b", checkedBy = "u2", checkedAt = "2025-03-02T23:59:00.000Z"),
            item("c", checkedBy = "u2", checkedAt = "2025-03-01T23:59:00.000Z"),
            item("d", checkedBy = "u2"),
        )
        // Only checkedAt values on the given day count, so a (own) and b (at 23:59) give total 2.
        // The 23:59 check of the day before is excluded, and an item without checkedAt is skipped.
        // Just b was checked by someone else, so byOthers is 1.
        assertEquals(DayStats(total = 2, byOthers = 1), dayStats(checked, "2025-03-02", "u1"))
    }
}
