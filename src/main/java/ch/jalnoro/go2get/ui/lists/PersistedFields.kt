package ch.jalnoro.go2get.ui.lists

/**
 * Private to this file; data-class equality compares all five fields together.
 */
private data class PersistedFields(
    val name: String,
    val quantity: String,
    val note: String,
    val placeRef: String?,
    val listId: String?,
)
