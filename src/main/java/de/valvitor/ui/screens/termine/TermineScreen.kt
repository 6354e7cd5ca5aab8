/*
 * Renders the club's list of upcoming appointments from the state exposed by TermineViewModel.
 * collectAsState turns that state into Compose state, so the screen recomposes on each emission.
 * TermineScreen builds one LazyColumn: a header item, then one body chosen from loading, error
 * with retry, empty, or one card per TerminDto, then a closing notice. TerminCard derives a day
 * badge and a long date line from each entry's datum string through datePart and fullDate, which
 * fall back to the raw string when parsing fails.
 */
package de.valvitor.ui.screens.termine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.TerminDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600
import de.valvitor.ui.theme.primary900
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun TermineScreen(
    navController: NavController,
    showBackNavigation: Boolean = true,
    viewModel: TermineViewModel = hiltViewModel(),
) {
    // Reading through the delegate makes this composable re-run whenever the view model publishes
    // a new state object.
    val uiState by viewModel.state.collectAsState()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The title block is a list item rather than fixed chrome, so it scrolls away together
        // with the entries.
        item {
            if (showBackNavigation) {
                // The back button is rendered only when showBackNavigation is true, and it pops
                // whatever destination is below this one on the NavController.
                PageHeader(onBack = { navController.popBackStack() })
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 30.dp, bottom = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Termine & Events",
                    color = accent900,
                    style = MaterialTheme.typography.displayLarge,
                )
                Spacer(modifier = Modifier.size(13.dp))
                // A 4 dp tall bar in primary600 drawn under the title as an underline.
                Box(
                    modifier = Modifier
                        .width(74.dp)
                        .size(width = 74.dp, height = 4.dp)
                        .background(primary600),
                )
                Text(
                    modifier = Modifier.padding(top = 17.dp),
                    text = "Alle kommenden Termine und Veranstaltungen des Vereins Musterdorf",
                    color = accent500,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Branch order matters: loading wins over a stored error, and the list is shown only when
        // not loading and error is null, so an empty list with an error shows the error panel.
        if (uiState.loading) {
            item { LoadingPanel() }
        } else if (uiState.error != null) {
            item {
                // orEmpty converts the nullable error into the non-null String that EmptyPanel
                // requires.
                EmptyPanel(message = uiState.error.orEmpty())
                // Retry is delegated to the view model, which is expected to update state; this
                // screen only reacts to the new loading, error or list values.
                Button(
                    onClick = viewModel::retry,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Erneut versuchen")
                }
            }
        } else if (uiState.termine.isEmpty()) {
            item { EmptyPanel(message = "Im Moment sind keine Termine eingetragen.") }
        } else {
            // Emits one TerminCard per entry in list order; with no key supplied, items are
            // identified by their index.
            items(items = uiState.termine) { termin ->
                TerminCard(termin = termin)
            }
        }

        // The notice is appended in every state, including while loading and after an error.
        item { NoticePanel() }
    }
}

/**
 * Plain text button with no styling of its own; navigation is left to the caller's onBack lambda.
 */
@Composable
private fun PageHeader(onBack: () -> Unit) {
    TextButton(onClick = onBack) {
        Text("< Zurück")
    }
}

/**
 * Lays out one entry as a row: a date badge, a text column weighted to take the remaining width,
 * and an optional category chip on the right.
 */
@Composable
private fun TerminCard(termin: TerminDto) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 3.dp,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Surface(shape = RoundedCornerShape(10.dp), color = primary600) {
                Column(
                    modifier = Modifier.width(64.dp).padding(vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The "dd" pattern always gives two digits, so day 5 shows as 05; the "MMM"
                    // line below gives the abbreviated German month name.
                    Text(
                        datePart(termin.datum, "dd"),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(datePart(termin.datum, "MMM"), color = Color.White, style = MaterialTheme.typography.labelSmall)
                }
            }
            Column(
                modifier = Modifier.weight(1f).padding(horizontal = 13.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Text(termin.titel, color = accent900, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                // Blank descriptions are treated the same as null and produce no Text at all.
                termin.beschreibung?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = accent700)
                }
                Text(fullDate(termin), color = accent500, style = MaterialTheme.typography.labelSmall)
            }
            // The chip appears only for a non-blank category and stays at its natural width
            // because the middle column absorbs the leftover space.
            termin.kategorie?.takeIf { it.isNotBlank() }?.let { kategorie ->
                Text(
                    text = kategorie,
                    color = primary900,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.background(primary100, RoundedCornerShape(16.dp))
                        .padding(horizontal = 8.dp, vertical = 5.dp),
                )
            }
        }
    }
}

@Composable
private fun LoadingPanel() {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 38.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = primary600)
        Text(modifier = Modifier.padding(top = 12.dp), text = "Termine werden geladen...", color = accent500)
    }
}

/**
 * The heading is fixed, so the error branch also reads "Keine kommenden Termine", with the error
 * message as the body text.
 */
@Composable
private fun EmptyPanel(message: String) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White,
        shadowElevation = 3.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Keine kommenden Termine", color = accent900, style = MaterialTheme.typography.titleLarge)
            Text(message, modifier = Modifier.padding(top = 8.dp), color = accent500, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun NoticePanel() {
    Surface(
        modifier = Modifier.padding(top = 16.dp),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFFEF2F2),
    ) {
        Text(
            text = "Hinweis: Diese Übersicht ist öffentlich zugänglich und zeigt alle eingetragenen Veranstaltungen.",
            color = accent700,
            modifier = Modifier.padding(20.dp),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Parses with a fixed yyyy-MM-dd pattern and reformats with the requested pattern, creating new
 * formatters on every call. DateFormat.parse reads from the start of the string and may leave
 * trailing text unused. Any exception returns the input unchanged, so a malformed datum is shown
 * verbatim.
 */
private fun datePart(value: String, pattern: String): String = try {
    val parser = SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY)
    parser.parse(value)?.let { SimpleDateFormat(pattern, Locale.GERMANY).format(it) } ?: value
} catch (_: Throwable) { value }

private fun fullDate(termin: TerminDto): String {
    // The EEEE and MMMM patterns give the full German weekday and month names.
    val datum = datePart(termin.datum, "EEEE, d. MMMM yyyy")
    // A non-blank uhrzeit is appended as given: "19:00" yields the date followed by " - 19:00
    // Uhr", while a null or blank time leaves the date alone.
    return termin.uhrzeit?.takeIf { it.isNotBlank() }?.let { "${datum} - ${it} Uhr" } ?: datum
}
