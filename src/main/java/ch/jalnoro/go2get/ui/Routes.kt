package ch.jalnoro.go2get.ui

/** Builds navigation routes that take arguments. */
object Routes {
    /** Store mode for the store with [osmId]; matches the "store/{osmId}" pattern. */
    fun store(osmId: String): String = "store/$osmId"
}
