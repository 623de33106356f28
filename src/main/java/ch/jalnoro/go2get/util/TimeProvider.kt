package ch.jalnoro.go2get.util

/** Clock abstraction, so code that stamps or compares times can be driven by a fixed clock. */
interface TimeProvider {
    fun nowMillis(): Long

    /** The current time in the one text format that stored timestamps share, see [Iso8601]. */
    fun nowIso(): String = Iso8601.format(nowMillis())
}

/** The device clock. */
class SystemTimeProvider : TimeProvider {
    override fun nowMillis(): Long = System.currentTimeMillis()
}
