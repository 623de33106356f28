/*
 * Builds the app's navigation graph. Login leads to onboarding, and onboarding leads to the lists
 * home screen. From there the user can open settings, a per-store screen, or a separate quick-add
 * activity, and logging out in settings returns to login. A reminder store id from the caller goes
 * to the home screen, and the caller is told once a store route has been opened for it.
 */
package ch.jalnoro.go2get.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ch.jalnoro.go2get.ui.home.HomeScreen
import ch.jalnoro.go2get.ui.login.LoginScreen
import ch.jalnoro.go2get.ui.onboarding.OnboardingScreen
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity
import ch.jalnoro.go2get.ui.settings.SettingsScreen
import ch.jalnoro.go2get.ui.store.StoreModeScreen

@Composable
fun Go2GetNavHost(
    startDestination: String,
    reminderStoreId: String? = null,
    onReminderStoreIdConsumed: () -> Unit = {},
) {
    val navController = rememberNavController()
    // Obtained outside the NavHost so login and onboarding share one instance;
    // it marks the session ready when either of them finishes.
    val sessionVm: SessionStartViewModel = hiltViewModel()
    NavHost(navController = navController, startDestination = startDestination) {
        composable("login") {
            LoginScreen(onLoggedIn = {
                sessionVm.onSessionReady()
                navController.navigate("onboarding") {
                    // Removing login from the back stack means pressing back on onboarding leaves
                    // the app rather than showing login again.
                    popUpTo("login") { inclusive = true }
                }
            })
        }
        composable("onboarding") {
            OnboardingScreen(onFinished = {
                sessionVm.onSessionReady()
                navController.navigate("lists") {
                    popUpTo("onboarding") { inclusive = true }
                }
            })
        }
        composable("lists") {
            // The context is read during composition because the quick-add click handler runs
            // later, outside composition, where LocalContext can't be read.
            val context = LocalContext.current
            // On a store click, the store route is pushed first, and then the caller is told the
            // reminder id has been used.
            HomeScreen(
                onOpenSettings = { navController.navigate("settings") },
                onOpenQuickAdd = {
                    context.startActivity(
                        QuickAddActivity.intent(context, autoVoice = false)
                    )
                },
                reminderStoreId = reminderStoreId,
                onOpenStore = { osmId ->
                    navController.navigate(Routes.store(osmId))
                    onReminderStoreIdConsumed()
                },
            )
        }
        // The osmId path segment is declared as a string argument and is not passed to
        // StoreModeScreen here.
        composable(
            "store/{osmId}",
            arguments = listOf(navArgument("osmId") { type = NavType.StringType }),
        ) {
            StoreModeScreen(onDone = { navController.popBackStack() })
        }
        composable("settings") {
            SettingsScreen(onLoggedOut = {
                navController.navigate("login") {
                    // Popping through lists inclusively also drops settings above it, so back from
                    // login cannot reach the signed-in screens.
                    popUpTo("lists") { inclusive = true }
                }
            })
        }
    }
}
