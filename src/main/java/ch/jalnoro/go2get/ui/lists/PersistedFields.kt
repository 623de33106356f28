package ch.jalnoro.go2get.ui.lists

/**
 * Internal to the module; data-class equality compares all five fields together.
 */
internal data class PersistedFields(
    val name: String,
    val quantity: String,
    val note: String,
    val placeRef: String?,
    val listId: String?,
)
