/*
 * Shows the password-reset and registration screens in Compose, backed by view models supplied by
 * Hilt. Each screen collects its view model's state flow and renders fields from it. Every edit or
 * submit is sent back to the view model, so the screens keep no form state of their own. Both
 * screens share a private layout: a header, then a white rounded card inside a LazyColumn. They
 * also share helpers for error and success lines and a tinted notice box.
 */
package de.valvitor.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary900

@Composable
fun PasswordResetScreen(
    navController: NavController,
    showBackNavigation: Boolean = true,
    viewModel: PasswordResetViewModel = hiltViewModel(),
) {
    // Each new value from the view model's state flow triggers a recomposition, so the email,
    // error, message and loading values below always reflect the latest emission.
    val state by viewModel.state.collectAsState()
    // Both the back action and the text button call navigate with the login route, which adds that
    // destination to the back stack instead of popping the current one.
    AuthFormPage(
        title = "Passwort zurücksetzen",
        subtitle = "Geben Sie Ihre E-Mail-Adresse ein, um Ihr Passwort zurückzusetzen.",
        onBack = { navController.navigate(Destinations.Login.route) },
        showBackNavigation = showBackNavigation,
    ) {
        // The field shows only state.email, so typed text appears only once setEmail leads to a
        // new state being emitted.
        OutlinedTextField(
            value = state.email,
            onValueChange = viewModel::setEmail,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-Mail") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        // Error and success text sit between the input and the button, and either one may be null.
        MessageLines(error = state.error, message = state.message)
        // While state.loading is true the button is disabled and its label changes, so a second
        // submit cannot start during a pending one.
        Button(
            onClick = viewModel::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.loading,
        ) {
            Text(if (state.loading) "Wird gesendet..." else "Passwort zurücksetzen")
        }
        TextButton(
            onClick = { navController.navigate(Destinations.Login.route) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Zurück zur Anmeldung")
        }
        AuthNotice("Sie erhalten eine E-Mail mit einem temporären Passwort, sofern ein Konto vorhanden ist.")
    }
}

@Composable
fun RegisterScreen(
    navController: NavController,
    showBackNavigation: Boolean = true,
    viewModel: RegisterViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // A snapshot of the form taken at this composition; every field handler below builds its
    // update from this snapshot.
    val form = state.form
    AuthFormPage(
        title = "Registrierung",
        subtitle = "Beantragen Sie einen Zugang zum Mitgliederbereich.",
        onBack = { navController.navigate(Destinations.Login.route) },
        showBackNavigation = showBackNavigation,
    ) {
        // Each handler copies the whole form with one property replaced and passes it to update. A
        // later keystroke therefore starts from whatever form the next recomposition delivers, not
        // from the unsent copy.
        OutlinedTextField(
            value = form.name,
            onValueChange = { viewModel.update(form.copy(name = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
        )
        OutlinedTextField(
            value = form.email,
            onValueChange = { viewModel.update(form.copy(email = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("E-Mail") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        OutlinedTextField(
            value = form.phone,
            onValueChange = { viewModel.update(form.copy(phone = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Telefon") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
        // The birth date is plain text with no keyboard type or format check on this screen.
        OutlinedTextField(
            value = form.birthDate,
            onValueChange = { viewModel.update(form.copy(birthDate = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Geburtsdatum") },
        )
        // Both password fields are masked, and this screen does not compare them with each other.
        OutlinedTextField(
            value = form.password,
            onValueChange = { viewModel.update(form.copy(password = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Passwort") },
            visualTransformation = PasswordVisualTransformation(),
        )
        OutlinedTextField(
            value = form.passwordRepeat,
            onValueChange = { viewModel.update(form.copy(passwordRepeat = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Passwort wiederholen") },
            visualTransformation = PasswordVisualTransformation(),
        )
        // The checkbox uses the same copy-and-update pattern as the text fields, toggling
        // showBirthday.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Checkbox(
                checked = form.showBirthday,
                onCheckedChange = { viewModel.update(form.copy(showBirthday = it)) },
            )
            Text("Geburtstag im Mitgliederbereich anzeigen")
        }
        MessageLines(error = state.error, message = state.message)
        Button(
            onClick = viewModel::submit,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.loading,
        ) {
            Text(if (state.loading) "Wird gesendet..." else "Registrierung beantragen")
        }
        AuthNotice("Ihre Registrierung muss vor der Anmeldung vom Vorstand freigegeben werden.")
    }
}

/**
 * Lays out the page as two lazy items: a header and a card. The caller's content lambda runs
 * inside the card's Column, which makes ColumnScope modifiers available to it.
 */
@Composable
private fun AuthFormPage(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    showBackNavigation: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            // When back navigation is hidden the title moves up, but it still keeps its 22.dp top
            // padding.
            if (showBackNavigation) {
                TextButton(onClick = onBack) {
                    Text("Zurück")
                }
            }
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 22.dp),
                color = accent900,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.displayLarge,
            )
            Text(
                text = subtitle,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 9.dp, bottom = 14.dp),
                color = accent500,
                textAlign = TextAlign.Center,
            )
        }
        // The whole card is a single lazy item, so all form fields are composed together and
        // scroll as one block rather than being loaded lazily one by one.
        item {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = Color.White,
                shadowElevation = 3.dp,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp),
                    horizontalAlignment = Alignment.Start,
                    content = content,
                )
            }
        }
    }
}

@Composable
private fun MessageLines(error: String?, message: String?) {
    // Each line depends only on its own value being non-null, so both can show at once. An empty
    // string still produces an empty Text.
    if (error != null) {
        Text(error, color = MaterialTheme.colorScheme.error)
    }
    if (message != null) {
        // The success text uses a fixed green instead of a theme color, so it does not follow the
        // color scheme the way the error line does.
        Text(message, color = Color(0xFF166534))
    }
}

@Composable
private fun AuthNotice(text: String) {
    // A notice box with primary100 as background and primary900 as centered text, placed last in
    // each form card.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = primary100,
    ) {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(13.dp),
            color = primary900,
            textAlign = TextAlign.Center,
        )
    }
}
