/*
 * Text values stored in items.status and compared by ItemDao queries.
 */
package ch.jalnoro.go2get.data.db.entity

object ItemStatus {
    const val OPEN = "open"
    const val CHECKED = "checked"
}
