package ch.jalnoro.go2get.ui.login

/**
 * Immutable screen state; the view model replaces it whole via copy().
 */
data class LoginUiState(
    val username: String = "",
    val password: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val loggedIn: Boolean = false,
) {
    // Keep the password out of logs and exception output.
    override fun toString(): String =
        "LoginUiState(username='$username', password=<redacted>, loading=$loading, " +
            "error=$error, loggedIn=$loggedIn)"
}
