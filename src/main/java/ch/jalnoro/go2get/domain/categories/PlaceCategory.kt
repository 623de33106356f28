/*
 * Fixed set of place sections, each with an emoji and a display label. OTHER is the fallback
 * section.
 */
package ch.jalnoro.go2get.domain.categories

enum class PlaceCategory(val emoji: String, val label: String) {
    SUPERMARKET("🛒", "Supermarket"),
    DRUGSTORE("💊", "Drugstore"),
    HARDWARE("🔨", "Hardware"),
    FASHION("👕", "Fashion"),
    BAKERY("🥖", "Bakery"),
    BUTCHER("🥩", "Butcher"),
    OTHER("📦", "Other"),
}
