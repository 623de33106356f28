package ch.jalnoro.go2get.domain.emoji

import ch.jalnoro.go2get.domain.categories.PlaceCategory

/**
 * Optionale Emoji-Vorschläge für Einkaufsitems: deutsche
 * Wort-Teil-Treffer mappen auf ein passendes Emoji, sonst greift der Kategorie-Fallback.
 */
object ItemEmoji {

    /** Geordnet; Teilstring-Suche über den lowercased Itemnamen.
     * Reihenfolge = Suchpriorität: der erste Eintrag, dessen Schlüssel im Namen
     * vorkommt, gewinnt. */
    internal val DICTIONARY: List<Pair<String, String>> = listOf(
        // --- Milchprodukte ---
        "kaffeerahm" to "🥛", "rahm" to "🥛", "milch" to "🥛",
        "butter" to "🧈", "joghurt" to "🥛", "käse" to "🧀",
        // --- Backwaren ---
        "gipfeli" to "🥐", "zopf" to "🍞", "brot" to "🍞",
        // --- Fleisch / Fisch ---
        "fleisch" to "🥩", "wurst" to "🌭", "speck" to "🥓",
        "poulet" to "🍗", "fisch" to "🐟",
        // --- Früchte & Gemüse ---
        "apfel" to "🍎", "banane" to "🍌", "beeren" to "🫐",
        "tomate" to "🍅", "salat" to "🥬", "kartoffel" to "🥔",
        "zwiebel" to "🧅",
        // --- Zahnpflege ---
        "zahnpasta" to "🪥",
        // --- Vorrat / Trockenwaren ---
        "spaghetti" to "🍝", "pasta" to "🍝", "reis" to "🍚",
        "mehl" to "🌾", "zucker" to "🍬", "salz" to "🧂",
        "öl" to "🫒",
        // --- Getränke ---
        "kaffee" to "☕", "tee" to "🍵", "bier" to "🍺",
        "wein" to "🍷", "wasser" to "💧",
        // --- Snacks & Süsses ---
        "ei" to "🥚", "schoggi" to "🍫", "schokolade" to "🍫",
        "glace" to "🍦", "pizza" to "🍕",
        // --- Non-Food / Drogerie ---
        "wc" to "🧻", "toilettenpapier" to "🧻",
        "shampoo" to "🧴", "duschmittel" to "🧴",
        "waschmittel" to "🧺", "windeln" to "🧷",
        // --- Haushalt / Garten ---
        "batterie" to "🔋", "glühbirne" to "💡", "lampe" to "💡",
        "schraube" to "🔩", "dübel" to "🔨", "nagel" to "🔨",
        "blumen" to "💐"
    )

    /**
     * Erstes Dictionary-Emoji, dessen Schlüssel in [name] vorkommt,
     * sonst Kategorie-Fallback (🛒 für [PlaceCategory.OTHER]).
     */
    fun forName(name: String, category: PlaceCategory): String {
        // Dictionary keys are lowercase, so lowercasing the name makes the match case-insensitive.
        // Kotlin's lowercase() ignores the device locale.
        val n = name.lowercase()
        // The first hit in list order wins, so "Kaffeerahm" gives 🥛 rather than ☕ because
        // "kaffeerahm" comes before "kaffee". Short keys like "ei" match inside longer words, so
        // where they sit in the list decides their priority.
        DICTIONARY.firstOrNull { n.contains(it.first) }?.let { return it.second }
        // OTHER gets the cart instead of its own emoji. An empty name reaches this line.
        return if (category == PlaceCategory.OTHER) "🛒" else category.emoji
    }
}
