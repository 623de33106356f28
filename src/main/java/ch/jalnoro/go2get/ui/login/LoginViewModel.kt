/*
 * Drives the login screen through one LoginUiState in a StateFlow that the screen observes.
 * submit() checks the fields, blanks the password in state and calls the login API in
 * viewModelScope. On success it stores the token, user id and display name in TokenStore and sets
 * loggedIn; each failure becomes an error message and ends loading.
 */
package ch.jalnoro.go2get.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.net.Go2GetApi
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.net.dto.LoginRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val api: Go2GetApi,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * Editing either field clears any error that is showing.
     */
    fun onUsernameChange(value: String) = _state.update { it.copy(username = value, error = null) }

    fun onPasswordChange(value: String) = _state.update { it.copy(password = value, error = null) }

    fun submit() {
        val current = _state.value
        // The loading check blocks a second request while one is running; because the password is
        // blanked below, a failed attempt needs the password typed again before submit does
        // anything.
        if (current.username.isBlank() || current.password.isBlank() || current.loading) return

        // Keep the password only in a local for this request and clear it from the UI state.
        val password = current.password
        _state.update { it.copy(password = "", loading = true, error = null) }

        viewModelScope.launch {
            try {
                // Only the request gets the trimmed username; the state keeps what was typed.
                val request = LoginRequest(username = current.username.trim(), password = password)
                val response = api.login(request)
                // The credentials are stored before loggedIn is set, so the saved session is in
                // place by the time the flag flips.
                tokenStore.setToken(response.token)
                tokenStore.setUserId(response.user.id)
                tokenStore.setDisplayName(response.user.displayName)
                _state.update { it.copy(loading = false, loggedIn = true) }
            } catch (e: HttpException) {
                // Any other status shows its code, for example 500 gives "Login failed (500)".
                val message = when (e.code()) {
                    401 -> "Wrong username or password"
                    429 -> "Too many failed attempts. Please wait 15 minutes and try again."
                    else -> "Login failed (${e.code()})"
                }
                _state.update { it.copy(loading = false, error = message) }
            } catch (_: IOException) {
                _state.update { it.copy(loading = false, error = "No connection to list-server.example") }
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled coroutine is not reported as an error by the
                // generic catch below.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = "Something went wrong. Please try again.") }
            }
        }
    }
}
