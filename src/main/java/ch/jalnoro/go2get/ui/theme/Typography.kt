package ch.jalnoro.go2get.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Text styles the Material type scale lacks. They carry no colour, so callers set it. */
object Go2GetTypography {
    /** Small spaced capitals heading a section, e.g. "FREQUENT". */
    val sectionLabel = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.W700,
        letterSpacing = 1.2.sp,
    )

    /** Large title, e.g. an item or store name. */
    val displayTitle = TextStyle(
        fontSize = 26.sp,
        fontWeight = FontWeight.W800,
        lineHeight = 32.sp,
    )
}
