/*
 * Unit tests for two pure labelling functions. In listBadge, an item's list, looked up in
 * HomeTabs, gives the capitalised first letter of its name, and an unknown list gives "?".
 * placeLabel maps place references by their prefix to readable labels and returns any other string
 * unchanged.
 */
package ch.jalnoro.go2get.store

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.ui.home.HomeTabs
import ch.jalnoro.go2get.ui.lists.placeLabel
import ch.jalnoro.go2get.ui.store.listBadge
import org.junit.Assert.assertEquals
import org.junit.Test

/** How store mode and the rows name lists and places. */
class StoreRulesTest {
    @Test
    fun theBadgeIsTheCapitalOfTheItemsListElseAQuestionMark() {
        val tabs = HomeTabs(ListEntity("a", "anna", "u1"), ListEntity("h", "Household", "u1,u2"))
        fun badge(listId: String) = listBadge(ItemEntity("i", listId, "Milk", "open", null, null, null, "u1", "", null, null, "", false, 0), tabs)
        assertEquals(listOf("A", "H", "?"), listOf("a", "h", "x").map(::badge))
    }

    @Test
    fun placeRefsAreLabelledByBrandCategoryOrPlace() {
        assertEquals(
            listOf("Coop", "Drugstore", "Florist", "Specific place", "somewhere"),
            listOf("brand:coop", "category:chemist", "category:florist", "poi:node/1", "somewhere").map(::placeLabel),
        )
    }
}
