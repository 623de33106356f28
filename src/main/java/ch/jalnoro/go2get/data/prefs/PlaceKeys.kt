/*
 * Keeps the fixed lists of brand and category place keys, and derives display labels and prefixed
 * place references from whether a key is in the brand list.
 */
package ch.jalnoro.go2get.data.prefs

/** Known brand and category place keys. */
object PlaceKeys {
    val BRANDS = listOf("coop", "migros", "landi", "hornbach", "bauhaus", "manor")
    val CATEGORIES = listOf("butcher", "bakery", "pharmacy", "chemist")
    val ALL = BRANDS + CATEGORIES

    private val LABELS = mapOf(
        "coop" to "Coop",
        "migros" to "Migros",
        "landi" to "Landi",
        "hornbach" to "Hornbach",
        "bauhaus" to "Bauhaus",
        "manor" to "Manor",
        "butcher" to "Butcher",
        "bakery" to "Bakery",
        "pharmacy" to "Pharmacy",
        "chemist" to "Drugstore",
    )

    /**
     * A key without a label falls back to itself with its first character uppercased, so "florist"
     * becomes "Florist".
     */
    fun label(key: String): String = LABELS[key] ?: key.replaceFirstChar { it.uppercase() }

    /** Prefixes the key with "brand:" for brands, otherwise "category:". */
    fun placeRefFor(key: String): String =
        if (key in BRANDS) "brand:$key" else "category:$key"
}
