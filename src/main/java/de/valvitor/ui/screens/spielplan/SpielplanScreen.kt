/*
 * Shows a list of scheduled games as one scrolling lazy list with a header, a filter card, and a
 * body chosen from the view model's current state. State comes from SpielplanViewModel, and every
 * filter choice or reload goes back through its select and load methods. The screen itself keeps
 * only each dropdown's open flag. The body shows a spinner, an error with retry, an empty notice,
 * or a summary card followed by one MatchRow per filtered game. Two helpers at the end reformat
 * the date and league text for display.
 */
package de.valvitor.ui.screens.spielplan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.data.SpielDto
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun SpielplanScreen(
    navController: NavController,
    showBackNavigation: Boolean = true,
    viewModel: SpielplanViewModel = hiltViewModel()
) {
    // collectAsState recomposes the list whenever the view model emits a new state, and the
    // delegated read always sees the latest snapshot.
    val state by viewModel.state.collectAsState()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA)),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Back button, title and subtitle share one list item, so they scroll away with the
        // content instead of staying pinned.
        item {
            // With the default true the back button pops the navigation stack, and false hides it
            // entirely.
            if (showBackNavigation) {
                TextButton(onClick = { navController.popBackStack() }) { Text("Zurück") }
            }
            Text(
                "Spielpläne",
                color = accent900,
                style = MaterialTheme.typography.displayLarge,
                modifier = Modifier.padding(top = 15.dp)
            )
            Text(
                "Alle Spielpläne der Mannschaften",
                color = accent500,
                modifier = Modifier.padding(top = 5.dp, bottom = 15.dp)
            )
        }
        item {
            // The filter card only displays state; each callback forwards straight to the view
            // model, which produces the next state.
            FilterPanel(
                state = state,
                onSeason = viewModel::selectSeason,
                onCompetition = viewModel::selectWettbewerb,
                onTeam = viewModel::selectTeam,
                onReload = { viewModel.load() }
            )
        }
        when {
            // Branch order matters: loading beats a leftover error, and an error beats an empty
            // list, so only one status item is shown at a time.
            state.loading -> item { LoadingPlan() }
            state.error != null -> item {
                StatusPanel("Fehler beim Laden", state.error.orEmpty())
                // The retry button sits in the same item as the error panel so they appear and
                // scroll together; it only exists while not loading.
                Button(onClick = { viewModel.load() }, modifier = Modifier.fillMaxWidth()) { Text("Erneut laden") }
            }
            // An empty spiele list means nothing was loaded for the selection, which differs from
            // the filtered-empty case handled further down.
            state.spiele.isEmpty() -> item { StatusPanel("Keine Daten gefunden", "Für den ausgewählten Bereich sind nicht genügend Daten vorhanden.") }
            else -> {
                item {
                    Surface(shape = RoundedCornerShape(9.dp), color = Color.White, shadowElevation = 2.dp) {
                        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                            Text("Spielplan", color = accent900, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                            // Reports how many loaded games survive the team filter; for example,
                            // 3 matches for the chosen team out of 12 loaded games reads "3 von 12
                            // Einträgen".
                            Text("${state.selectedWettbewerb.label} - ${state.filtered.size} von ${state.spiele.size} Einträgen", color = accent500, modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                // Reached when games were loaded but the selected team appears in none of them, so
                // the filtered list is empty while spiele is not.
                if (state.filtered.isEmpty()) item { StatusPanel("Keine Spiele für diese Mannschaft", "Wähle eine andere Mannschaft in diesem Wettbewerb.") }
                else items(state.filtered) { MatchRow(it) }
            }
        }
    }
}

@Composable
private fun FilterPanel(
    state: SpielplanUiState,
    onSeason: (String) -> Unit,
    onCompetition: (Wettbewerb) -> Unit,
    onTeam: (String) -> Unit,
    onReload: () -> Unit
) {
    Surface(shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 3.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(15.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The season menu appears only once seasons exist. The shown label falls back from the
            // matching season's label to the raw selected slug, then to an empty string that
            // SelectMenu displays as "-".
            if (state.seasons.isNotEmpty()) {
                SelectMenu(
                    label = "Saison",
                    selected = state.seasons.firstOrNull { it.slug == state.selectedSeason }?.label ?: state.selectedSeason.orEmpty(),
                    options = state.seasons,
                    text = { it.label },
                    onSelected = { onSeason(it.slug) }
                )
            }
            // Competition options are every Wettbewerb enum entry in declaration order,
            // independent of what data was loaded.
            SelectMenu("Wettbewerb", state.selectedWettbewerb.label, Wettbewerb.entries.toList(), { it.label }, onCompetition)
            // Team names are used as both display text and selection value, so they are passed
            // through unchanged.
            SelectMenu("Mannschaft", state.selectedTeam, state.teams, { it }, onTeam)
            // Disabled during loading so this button cannot start another load while one is
            // running.
            Button(onClick = onReload, modifier = Modifier.fillMaxWidth(), enabled = !state.loading, colors = ButtonDefaults.buttonColors(containerColor = primary600)) {
                Text("Laden")
            }
            Text("${state.selectedWettbewerb.label} - ${state.selectedTeam} (${state.filtered.size} von ${state.spiele.size} Einträgen)", color = accent500, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun <T> SelectMenu(label: String, selected: String, options: List<T>, text: (T) -> String, onSelected: (T) -> Unit) {
    // The open flag is remembered per call site, so the three menus open independently, and it
    // resets if the menu leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Column {
        Text(label, color = accent700, style = MaterialTheme.typography.labelSmall)
        // The Box anchors the DropdownMenu under its button.
        Box {
            OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
                // A blank selection shows "-" so the button never renders empty; weight pushes the
                // "v" marker to the right edge.
                Text(selected.ifBlank { "-" }, textAlign = TextAlign.Start, modifier = Modifier.weight(1f))
                Text("v")
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                options.forEach {
                    // The menu closes before the callback runs, so a selection that triggers a new
                    // state still leaves the menu shut.
                    DropdownMenuItem(text = { Text(text(it)) }, onClick = { expanded = false; onSelected(it) })
                }
            }
        }
    }
}

@Composable
private fun MatchRow(game: SpielDto) {
    Surface(shape = RoundedCornerShape(9.dp), color = Color.White, shadowElevation = 1.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(formatTermin(game.termin), color = accent900, fontWeight = FontWeight.SemiBold)
                // The score is hidden only when both sides are blank; if just one side is blank,
                // e.g. home "2" and guest "", it still shows "2:".
                if (!(game.spieleHeim.isBlank() && game.spieleGast.isBlank())) {
                    Text("${game.spieleHeim}:${game.spieleGast}", color = primary600, fontWeight = FontWeight.Bold)
                }
            }
            // Equal weights give home and guest names half the width each, with the guest name
            // right-aligned against the edge.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(game.heimMannschaft.ifBlank { "-" }, color = accent900, modifier = Modifier.weight(1f))
                Text(" - ", color = accent500)
                Text(game.gastMannschaft.ifBlank { "-" }, color = accent900, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // Round text is nullable and renders as empty when absent, keeping the age-class
                // column on the right.
                Text(game.runde.orEmpty(), color = accent500, style = MaterialTheme.typography.labelSmall)
                Column(horizontalAlignment = Alignment.End) {
                    Text(game.altersklasse.ifBlank { "-" }, color = accent700, style = MaterialTheme.typography.labelSmall)
                    // League text goes through formatStaffel, so a leading "E" prefix is dropped
                    // before display.
                    Text(formatStaffel(game.staffel), color = accent500, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * Centered spinner with caption, used as the whole body while state.loading is true.
 */
@Composable private fun LoadingPlan() {
    Column(modifier = Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = primary600)
        Text("Spielpläne werden geladen...", color = accent500, modifier = Modifier.padding(top = 12.dp))
    }
}

/**
 * Shared card for the error, no-data and no-team cases; the body text is centered because it may
 * wrap over several lines.
 */
@Composable private fun StatusPanel(title: String, body: String) {
    Surface(shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 2.dp) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 34.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = accent900, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Text(body, color = accent500, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

// Falls back to the raw value when it cannot be parsed
private fun formatTermin(value: String): String = runCatching {
    // Parses "dd.MM.yyyy HH:mm" and reformats it with an abbreviated German weekday in front and a
    // comma before the time, e.g. "07.09.2024 15:30" becomes the weekday, "07.09.2024, 15:30". A
    // failed parse throws inside runCatching, which triggers the fallback.
    SimpleDateFormat("EEE dd.MM.yyyy, HH:mm", Locale.GERMANY).format(SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).parse(value)!!)
}.getOrDefault(value)

/**
 * Trims, removes a single leading uppercase "E", then trims again, so " E 3 " becomes "E 3", then
 * " 3", then "3". Text without that prefix is only trimmed.
 */
private fun formatStaffel(value: String): String = value.trim().removePrefix("E").trimStart()
