package ch.jalnoro.go2get.domain.categories

/**
 * Default section for a place key; unknown/absent → [PlaceCategory.OTHER].
 */
object CategoryResolver {
    private val DEFAULTS = mapOf(
        "coop" to PlaceCategory.SUPERMARKET,
        "migros" to PlaceCategory.SUPERMARKET,
        "manor" to PlaceCategory.SUPERMARKET,
        "landi" to PlaceCategory.HARDWARE,
        "hornbach" to PlaceCategory.HARDWARE,
        "bauhaus" to PlaceCategory.HARDWARE,
        "pharmacy" to PlaceCategory.DRUGSTORE,
        "chemist" to PlaceCategory.DRUGSTORE,
        "bakery" to PlaceCategory.BAKERY,
        "butcher" to PlaceCategory.BUTCHER,
    )

    /**
     * Keys match exactly and case-sensitively, so "Coop" gives OTHER.
     */
    fun defaultFor(placeKey: String): PlaceCategory = DEFAULTS[placeKey] ?: PlaceCategory.OTHER

    /**
     * A null or "poi:" ref → OTHER. Otherwise the key after ':' is looked up
     * in [overrides] first, then in the defaults.
     */
    fun resolve(placeRef: String?, overrides: Map<String, PlaceCategory>): PlaceCategory {
        if (placeRef == null) return PlaceCategory.OTHER
        // Only text before the first ':' is the kind, e.g. "store:coop" gives kind "store" and key
        // "coop", resolving to SUPERMARKET.
        val kind = placeRef.substringBefore(':', missingDelimiterValue = "")
        if (kind == "poi") return PlaceCategory.OTHER
        val key = placeRef.substringAfter(':', missingDelimiterValue = "")
        // An override wins over the default: overrides {"coop" to BAKERY} makes "store:coop"
        // BAKERY.
        return overrides[key] ?: defaultFor(key)
    }
}
