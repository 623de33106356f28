package ch.jalnoro.go2get.ui.lists

/**
 * Snapshot of a deletion batch that can be undone; [itemIds] are the ids of
 * the deleted items.
 */
data class UndoAction(val itemIds: List<String>)
