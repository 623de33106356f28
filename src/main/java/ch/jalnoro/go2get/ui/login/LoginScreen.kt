/*
 * Renders the form from the view model's single state object and sends each edit and submit back
 * to it, so the screen keeps no state of its own. Leaving the screen is driven by an effect
 * watching the loggedIn flag, not by the button's callback, so it happens only after the view
 * model reports success.
 */
package ch.jalnoro.go2get.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.jalnoro.go2get.R

/** Sign-in form; calls [onLoggedIn] once the view model has stored the session. */
@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Collection pauses while the screen is below STARTED; the values live in the view model, so
    // they survive recomposition and configuration changes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on loggedIn, so the effect restarts only when the flag changes, and onLoggedIn runs
    // once per change to true rather than on every keystroke's recomposition.
    LaunchedEffect(state.loggedIn) { if (state.loggedIn) onLoggedIn() }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineLarge)
        // The testTag ids let Compose tests find each node, so renaming one changes what they must
        // look up. The Next action moves focus on to the password field.
        OutlinedTextField(
            value = state.username,
            onValueChange = viewModel::onUsernameChange,
            modifier = Modifier.fillMaxWidth().testTag("login_username"),
            label = { Text("Username") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        )
        // Pressing Done on the keyboard submits, just like the button. The masking changes only
        // what is drawn, so state.password holds the real text.
        OutlinedTextField(
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            modifier = Modifier.fillMaxWidth().testTag("login_password"),
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { viewModel.submit() }),
        )
        // While error is null, no message is drawn.
        state.error?.let { message ->
            Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        // Disabled while loading, so a second tap during a sign-in does nothing.
        Button(
            onClick = viewModel::submit,
            modifier = Modifier.fillMaxWidth().testTag("login_submit"),
            enabled = !state.loading,
        ) {
            // The spinner takes the label's place inside the button, so the layout does not shift.
            if (state.loading) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Sign in")
            }
        }
    }
}
