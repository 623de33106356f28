package ch.jalnoro.go2get.util

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Fixed-width UTC timestamps ("2024-05-01T08:30:00.000Z"): queries compare and sort them as
 * text, which only orders correctly when every stored value has this exact form.
 */
object Iso8601 {
    private val FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

    fun format(millis: Long): String = FORMAT.format(Instant.ofEpochMilli(millis))
}
