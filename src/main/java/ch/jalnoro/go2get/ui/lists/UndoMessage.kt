/*
 * Builds the undo message text for a deletion count.
 */
package ch.jalnoro.go2get.ui.lists

/**
 * Only exactly 1 is singular, so 0 gives "0 items deleted".
 */
fun undoMessage(count: Int): String =
    if (count == 1) "1 item deleted" else "$count items deleted"
