/*
 * Unit-tests groupForeignAdditions on plain entities without Android. Items are grouped by list
 * and author in the order they first appear. Items on lists not in the given set are dropped, and
 * authors missing from the name map are called Someone.
 */
package ch.jalnoro.go2get.service

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import org.junit.Assert.assertEquals
import org.junit.Test

class SharedAdditionRulesTest {
    /**
     * The name doubles as the id. The by argument fills the author field, and the remaining fields
     * get fixed placeholders.
     */
    private fun item(name: String, listId: String, by: String) =
        ItemEntity(name, listId, name, "open", null, null, null, by, "", null, null, "", false, 0)

    @Test
    fun additionsAreGroupedByListAndPersonUnknownListsLeftOutAndUnknownPeopleNamedSomeone() {
        val lists = listOf(ListEntity("h", "Household", "u1,u2,u3"), ListEntity("g", "Garden", "u1,u2"))
        val groups = groupForeignAdditions(
            listOf(item("Tea", "h", "u2"), item("Rake", "g", "u2"), item("Eggs", "h", "u2"), item("Soap", "h", "u3"), item("X", "gone", "u2")),
            lists,
            mapOf("u2" to "Ben"),
        )
        // Household/Ben comes first because Tea appears first, and Eggs joins it despite Rake in
        // between. The item on the unknown "gone" list is missing from the result.
        assertEquals(
            listOf("Household/Ben" to listOf("Tea", "Eggs"), "Garden/Ben" to listOf("Rake"), "Household/Someone" to listOf("Soap")),
            groups.map { "${it.listName}/${it.actorName}" to it.items.map(ItemEntity::name) },
        )
    }
}
