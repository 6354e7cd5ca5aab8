/*
 * Renders a contact form whose state lives entirely in ContactViewModel, obtained through Hilt.
 * Name, e-mail, message, sending flag and result are collected as Compose state, so any change
 * recomposes the screen. Edits flow back through the view model's handlers, and the button
 * triggers send.
 */
package de.valvitor.ui.screens.contact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun ContactScreen(
    viewModel: ContactViewModel = hiltViewModel()
) {
    // The text fields are controlled, so typed characters appear only once onName, onEmail or
    // onMessage update these values.
    val name by viewModel.name.collectAsState();
    val email by viewModel.email.collectAsState();
    val message by viewModel.message.collectAsState();
    val sending by viewModel.sending.collectAsState();
    val result by viewModel.result.collectAsState();

    Surface(modifier = Modifier.padding(16.dp)) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            OutlinedTextField(value = name, onValueChange = viewModel::onName, label = { Text("Name") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = email, onValueChange = viewModel::onEmail, label = { Text("E-Mail") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = message, onValueChange = viewModel::onMessage, label = { Text("Nachricht") }, modifier = Modifier.fillMaxWidth())
            // Disabled while sending is true, which blocks repeated send calls until the view
            // model resets the flag.
            Button(onClick = viewModel::send, enabled = !sending, modifier = Modifier.padding(top = 8.dp)) { Text(if (sending) "Sende\u2026" else "Absenden") }
            // When result is null nothing is drawn, so no gap appears under the button.
            result?.let { Text(it, modifier = Modifier.padding(top = 8.dp)) }
        }
    }
}
