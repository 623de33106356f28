package ch.jalnoro.go2get.ui.update

import ch.jalnoro.go2get.data.net.dto.VersionResponse

/**
 * Defaults show no banner: no newer version known, no download running, no error.
 */
data class UpdateUiState(
    /** The newer version on offer, or null when there is none to show. */
    val info: VersionResponse? = null,
    /** Download progress from 0 to 1 while downloading, otherwise null. */
    val progress: Float? = null,
    val error: String? = null,
)
