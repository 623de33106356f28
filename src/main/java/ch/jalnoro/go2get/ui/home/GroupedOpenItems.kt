package ch.jalnoro.go2get.ui.home

/**
 * Nothing here ties flat to the section count, so a flat result may still hold several sections.
 */
data class GroupedOpenItems(
    val sections: List<ItemSection>,
    val flat: Boolean,
)
