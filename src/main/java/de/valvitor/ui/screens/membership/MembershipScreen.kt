/*
 * Renders a scrollable membership sign-up screen whose form fields all read from, and write back
 * to, MembershipViewModel's state. Each edit copies the current form with one property changed and
 * passes it to viewModel.update, so the screen keeps no form state of its own and simply
 * recomposes from the view model. The main button calls viewModel.submit; while state.sending is
 * true it shows a spinner, and once state.pdfUri is set a second button opens that URI in a PDF
 * viewer. Small private composables give the text fields, radio rows, checkbox rows and fee box a
 * shared look, and InfoCard is internal rather than private, so it is visible across the module.
 */
package de.valvitor.ui.screens.membership

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

@Composable
fun MembershipScreen(
    navController: NavController,
    showBackNavigation: Boolean = true,
    viewModel: MembershipViewModel = hiltViewModel()
) {
    // collectAsState turns the view model's state flow into Compose state, so each new state value
    // recomposes the screen with fresh form values.
    val state by viewModel.state.collectAsState()
    // The context is read here, during composition, because the PDF button's click lambda runs
    // outside composition and cannot read LocalContext itself.
    val context = LocalContext.current
    // Each field callback below copies this snapshot with one property replaced; the update
    // recomposes the screen and captures the new form, so the next edit starts from the updated
    // values.
    val form = state.form

    // Four items in order: the header, an intro card, the form card and the contact card.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            // The back button appears only when the caller allows it, and it pops the back stack
            // instead of navigating to a fixed route.
            if (showBackNavigation) {
                TextButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Outlined.ArrowBack, null)
                    Text("Zurück", modifier = Modifier.padding(start = 6.dp))
                }
            }
            Text(
                "Mitgliedschaft", style = MaterialTheme.typography.displayLarge,
                color = accent900, modifier = Modifier.padding(top = 14.dp)
            )
            Text(
                "Werden Sie Teil unserer Tischtennis-Familie.",
                color = accent500, modifier = Modifier.padding(top = 7.dp, bottom = 10.dp)
            )
        }

        item {
            InfoCard(
                "Beitritt zum Verein",
                "Melden Sie sich als aktives oder passives Mitglied an. Für Mitglieder über 18 Jahren wird ein passendes Beitragsmodell angewendet.",
            )
        }

        item {
            Surface(shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 3.dp) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(13.dp)
                ) {
                    Text("Beitrittserklärung", style = MaterialTheme.typography.titleLarge, color = accent900)

                    FormHeading("Persönliche Daten")
                    // The asterisk is only label text; nothing in this composable stops a submit
                    // with an empty field.
                    TextInput("Vorname *", form.vorname) { viewModel.update(form.copy(vorname = it)) }
                    TextInput("Nachname *", form.nachname) { viewModel.update(form.copy(nachname = it)) }
                    TextInput("Straße und Hausnummer *", form.strasse) { viewModel.update(form.copy(strasse = it)) }
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                        // The weights split the row after the 9 dp gap, e.g. a 300 dp row leaves
                        // 291 dp, giving PLZ about 110.6 dp and Wohnort about 180.4 dp.
                        // KeyboardType.Number only picks the soft keyboard, so typed text is not
                        // filtered.
                        TextInput("PLZ *", form.plz, Modifier.weight(0.38f), KeyboardType.Number) { viewModel.update(form.copy(plz = it)) }
                        TextInput("Wohnort *", form.ort, Modifier.weight(0.62f)) { viewModel.update(form.copy(ort = it)) }
                    }
                    // The date is free text in the format named in the label; this screen does not
                    // parse or check it.
                    TextInput("Geburtsdatum * (JJJJ-MM-TT)", form.geburtsdatum) { viewModel.update(form.copy(geburtsdatum = it)) }
                    TextInput("E-Mail *", form.email, keyboard = KeyboardType.Email) { viewModel.update(form.copy(email = it)) }
                    TextInput("Telefon (Mobil)", form.telefon, keyboard = KeyboardType.Phone) { viewModel.update(form.copy(telefon = it)) }

                    FormHeading("Mitgliedschaftsart")
                    // The membership type is stored as the plain strings "aktiv" and "passiv". A
                    // radio is selected only on an exact match, so if art holds any other value,
                    // such as an empty string, neither option shows as selected.
                    ChoiceRow("Aktives Mitglied", form.art == "aktiv") { viewModel.update(form.copy(art = "aktiv")) }
                    ChoiceRow("Passives Mitglied", form.art == "passiv") { viewModel.update(form.copy(art = "passiv")) }
                    FeeInfo()
                    // The checkbox writes the new checked value straight into lastschrift, so
                    // unticking sets it back to false.
                    AgreementRow("Hierzu erteile ich das SEPA-Lastschriftmandat. *", form.lastschrift) { viewModel.update(form.copy(lastschrift = it)) }

                    FormHeading("Bankdaten für SEPA-Lastschrift")
                    TextInput("Kontoinhaber *", form.kontoinhaber) { viewModel.update(form.copy(kontoinhaber = it)) }
                    // IBAN and BIC are stored exactly as typed, including spaces or lowercase
                    // letters.
                    TextInput("IBAN *", form.iban) { viewModel.update(form.copy(iban = it)) }
                    TextInput("BIC", form.bic) { viewModel.update(form.copy(bic = it)) }
                    TextInput("Kreditinstitut", form.bank) { viewModel.update(form.copy(bank = it)) }

                    FormHeading("Datenschutz und Vereinssatzung")
                    AgreementRow(
                        "Ich willige in die erforderliche Verarbeitung und Veröffentlichung gemäß Antrag ein. *",
                        form.datenschutz,
                    ) { viewModel.update(form.copy(datenschutz = it)) }
                    AgreementRow(
                        "Ich erkenne die Vereinssatzung an. *",
                        form.satzung,
                    ) { viewModel.update(form.copy(satzung = it)) }

                    // Error and success text each appear only when non-null, and both show
                    // together if the state holds both.
                    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    state.message?.let { Text(it, color = Color(0xFF166534), fontWeight = FontWeight.SemiBold) }

                    // Disabled while sending, so a second tap cannot start a parallel
                    // submit for the same form.
                    Button(
                        onClick = viewModel::submit,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.sending
                    ) {
                        // While sending, the spinner sits before the label inside the disabled
                        // button, so the same Row shows both progress and the changed text.
                        if (state.sending) {
                            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
                            Spacer(Modifier.width(8.dp))
                        }
                        Text(if (state.sending) "Formular wird erstellt..." else "Beitrittsformular erstellen")
                    }

                    // The PDF button is shown only after the view model has set pdfUri.
                    state.pdfUri?.let { pdfUri ->
                        OutlinedButton(
                            onClick = {
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    // The string is parsed back into a Uri and typed as
                                    // application/pdf so the system offers apps that open PDFs.
                                    setDataAndType(Uri.parse(pdfUri), "application/pdf")
                                    // This flag lets the receiving app read a content URI that
                                    // belongs to this app, which it could not open otherwise.
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                context.startActivity(intent)
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("PDF anzeigen")
                        }
                    }
                }
            }
        }

        item {
            Surface(shape = RoundedCornerShape(14.dp), color = primary600) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(22.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Noch Fragen zur Mitgliedschaft?", color = Color.White, style = MaterialTheme.typography.titleLarge)
                    Text(
                        "Kontaktieren Sie uns - wir beraten Sie gerne persönlich.",
                        color = primary100,
                        modifier = Modifier.padding(vertical = 12.dp)
                    )
                    // Navigates to the contact route, pushing it on top of this screen so back
                    // returns here.
                    OutlinedButton(onClick = { navController.navigate(Destinations.Contact.route) }) {
                        Text("Kontakt aufnehmen")
                        Icon(Icons.Outlined.ArrowForward, null, modifier = Modifier.padding(start = 7.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun FormHeading(text: String) {
    // The 12 dp top padding adds to the form column's 13 dp spacing, so each section heading
    // stands further from the field above it.
    Text(text, color = accent900, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 12.dp))
}

/**
 * Stateless wrapper: the shown text is always the caller's value, and keystrokes only reach
 * onChange. If the caller does not write the new text back into state, the field will not change.
 * singleLine keeps every entry on one line.
 */
@Composable
private fun TextInput(
    label: String,
    value: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    keyboard: KeyboardType = KeyboardType.Text,
    onChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        singleLine = true
    )
}

@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only the radio button handles clicks; tapping the label text does nothing.
        RadioButton(selected = selected, onClick = onClick)
        Text(label, color = accent700)
    }
}

@Composable
private fun AgreementRow(label: String, selected: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.Top) {
        // The checkbox's own tap target is the only clickable part. Aligning the row to the top
        // with 12 dp padding on the text moves the first text line down beside the checkbox, while
        // long labels wrap below it.
        Checkbox(checked = selected, onCheckedChange = onChange)
        Text(label, color = accent700, modifier = Modifier.padding(top = 12.dp))
    }
}

@Composable
private fun FeeInfo() {
    // Static text: it always shows the passive fee, whichever membership type is selected.
    Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFF4F4F5)) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("Passives Mitglied", fontWeight = FontWeight.SemiBold, color = accent900)
            Text("Beitrag: 5 EUR pro Monat", color = accent700)
        }
    }
}

/**
 * Card with a title and body text, used here for the intro box; it takes both strings as given and
 * only lays them out.
 */
@Composable
internal fun InfoCard(title: String, text: String) {
    Surface(shape = RoundedCornerShape(12.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(18.dp)) {
            Text(title, style = MaterialTheme.typography.titleLarge, color = accent900)
            Text(text, color = accent500, modifier = Modifier.padding(top = 7.dp))
        }
    }
}
