/*
 * Shows the member area as a single list item whose content comes from LoginViewModel's state.
 * That content is a loading indicator, a signed-in card or the login form. Typing goes through
 * setEmail and setPassword, so the fields show only what the state holds. Login and logout are
 * view model calls, while registration and password reset are separate routes.
 */
package de.valvitor.ui.screens.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.ui.components.InlineNavigationHeader
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.screens.publicpages.PublicCard
import de.valvitor.ui.screens.publicpages.PublicLoading
import de.valvitor.ui.screens.publicpages.PublicPage
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600

/**
 * Login form, or the signed-in user with a logout button once a session exists. The stored
 * session is checked first, so the form only shows after that check.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    showInlineNavigation: Boolean,
    viewModel: LoginViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    Column {
        if (showInlineNavigation) InlineNavigationHeader(navController)
        PublicPage(navController, showBackNavigation = false, title = "Mitgliederbereich") {
            item {
                // restoring is tested first, so while it is true neither loggedIn nor the form is
                // consulted.
                when {
                    state.restoring -> PublicLoading()
                    state.loggedIn -> PublicCard("Angemeldet") {
                        // A missing user name renders as an empty line rather than the text
                        // "null".
                        Text(state.userName.orEmpty(), color = accent900, fontWeight = FontWeight.SemiBold)
                        // The roles line appears only when at least one role is held.
                        if (state.roles.isNotEmpty()) Text("Rollen: ${state.roles.joinToString(", ")}", color = accent700)
                        // message shows in both branches in the same green, so a note stays
                        // visible when the screen switches between the form and the signed-in
                        // card.
                        state.message?.let { Text(it, color = Color(0xFF166534)) }
                        Button(onClick = viewModel::logout, colors = ButtonDefaults.buttonColors(containerColor = primary600)) {
                            Text("Abmelden")
                        }
                    }
                    else -> PublicCard("Anmelden") {
                        // The field is controlled: its text is state.email, and an edit shows only
                        // after setEmail updates the state.
                        OutlinedTextField(state.email, viewModel::setEmail, Modifier.fillMaxWidth(), label = { Text("E-Mail") }, singleLine = true)
                        // Password characters are masked on screen, but the state still holds the
                        // plain text.
                        OutlinedTextField(
                            state.password, viewModel::setPassword, Modifier.fillMaxWidth(), label = { Text("Passwort") },
                            visualTransformation = PasswordVisualTransformation(), singleLine = true
                        )
                        // The error and the message are independent, so both can show at once.
                        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        state.message?.let { Text(it, color = Color(0xFF166534)) }
                        // The button is disabled while loading, so a second tap does not start
                        // another login before the first returns.
                        Button(
                            onClick = viewModel::login,
                            enabled = !state.loading,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = primary600)
                        ) { Text(if (state.loading) "Wird angemeldet..." else "Einloggen") }
                        // Both links push a new route on top, so going back returns to this form.
                        TextButton(onClick = { navController.navigate(Destinations.Register.route) }) { Text("Registrieren") }
                        TextButton(onClick = { navController.navigate(Destinations.PasswordReset.route) }) { Text("Passwort vergessen?") }
                    }
                }
            }
        }
    }
}
