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
    val placeMode: PlaceMode = PlaceMode.SET_FOR_ME,
) {
    /** SET_FOR_ME leaves the place to the app; PICK_A_PLACE keeps one the user chose. */
    enum class PlaceMode { SET_FOR_ME, PICK_A_PLACE }
}
