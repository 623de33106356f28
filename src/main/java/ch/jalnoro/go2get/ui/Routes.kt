package ch.jalnoro.go2get.ui

import android.net.Uri

/** Builds navigation routes that take arguments. */
object Routes {
    /** Store mode for the store with [osmId]; encoded, as ids like "node/1" hold a slash. */
    fun store(osmId: String): String = "store/${Uri.encode(osmId)}"
}
