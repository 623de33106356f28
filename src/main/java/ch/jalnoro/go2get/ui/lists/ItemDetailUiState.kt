package ch.jalnoro.go2get.ui.lists

/**
 * Quantity is kept as text, so empty or non-numeric input can be held; every field has a default.
 */
data class ItemDetailUiState(
    val itemId: String? = null,
    val name: String = "",
    val quantity: String = "",
    val note: String = "",
    val placeRef: String? = null,
    val placeQuery: String = "",
    val listId: String? = null,
    val error: String? = null,
    val saved: Boolean = false,
)
