package ch.jalnoro.go2get.domain.speech

/**
 * Teilt ein Diktier-Transkript in einzelne Einkaufsitems.
 *
 * Getrennt wird an Kommas sowie an den ganzen Wörtern "und"/"dann" (ohne Beachtung der
 * Gross-/Kleinschreibung). Leere Teile fallen weg, höchstens [MAX_PARTS] Items werden geliefert.
 */
object TranscriptSplitter {

    private const val MAX_PARTS = 10

    /**
     * Word boundaries keep "Hund" or "Stunde" whole. Only the standalone words "und" and "dann"
     * split.
     */
    private val SEPARATORS = Regex(",|\\bund\\b|\\bdann\\b", RegexOption.IGNORE_CASE)

    /**
     * For example, "Milch, Brot und Eier" gives [Milch, Brot, Eier]. Blank input gives an empty
     * list.
     */
    fun split(raw: String): List<String> =
        SEPARATORS.split(raw)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .take(MAX_PARTS)
}
