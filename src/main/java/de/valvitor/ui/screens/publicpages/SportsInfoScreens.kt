/*
 * Three public information screens about table tennis, built as Compose list items inside
 * PublicPage. The game-systems and club-championship screens each collect a ViewModel state flow.
 * They build filter buttons from the loaded data and show either a loading placeholder, an error
 * with retry, or the filtered content. Filter choices are kept as saveable strings, and a fixed
 * label string means "no filter". In the championship screen, tapping a portrait stores a
 * filename/name pair, which opens a dialog with the larger image. The rules screen is static and
 * opens external documents through openPublicUri.
 */
package de.valvitor.ui.screens.publicpages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import de.valvitor.repositories.MeisterschaftResult
import de.valvitor.repositories.Spielsystem
import de.valvitor.ui.theme.accent100
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600

@Composable
fun SpielsystemeScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    viewModel: SpielsystemeViewModel = hiltViewModel()
) {
    // Collecting the flow as state makes the screen recompose whenever the ViewModel emits, for
    // example after load() is retried.
    val state by viewModel.state.collectAsState()
    // The literal "Alle Kategorien" works as a sentinel meaning "show everything".
    // rememberSaveable keeps the choice across configuration changes.
    var selectedCategory by rememberSaveable { mutableStateOf("Alle Kategorien") }
    // Chips come from the loaded data: blank categories are dropped, duplicates removed and the
    // rest sorted, so ["B", "A", "", "B"] becomes ["A", "B"]. If no systems are loaded, only the
    // "all" chip remains.
    val categories = state.systems.map { it.category }.filter { it.isNotBlank() }.distinct().sorted()
    // Filtering matches the category string exactly. If a saved category no longer appears in
    // fresh data, the list below shows no cards.
    val displayed = if (selectedCategory == "Alle Kategorien") state.systems else state.systems.filter { it.category == selectedCategory }
    PublicPage(navController, showBackNavigation, "Spielsysteme", "Übersicht der verschiedenen Mannschafts-Spielsysteme im Tischtennis") {
        // Branch order matters: loading wins over an error, and an error wins over content, so
        // stale content is never shown during a reload.
        when {
            state.loading -> item { LoadingState(3) }
            // orEmpty yields a plain String for PublicError without a non-null assertion. The
            // retry button calls load through a method reference.
            state.error != null -> item { PublicError(state.error.orEmpty(), viewModel::load) }
            else -> {
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        (categories + "Alle Kategorien").forEach { category ->
                            val selected = category == selectedCategory
                            // Setting the selection triggers recomposition, which recomputes
                            // displayed on the next pass.
                            CategoryButton(category, selected) { selectedCategory = category }
                        }
                    }
                }
                displayed.forEach { system ->
                    item { SpielsystemCard(system) }
                }
                item {
                    PublicMessage("Praktische Orientierung", "Welches Spielsystem gespielt wird, richtet sich nach Spielklasse, Verband und Turnierordnung.")
                }
            }
        }
    }
}

/**
 * Shared filter chip for both screens: the selected chip is filled with primary600 and white text,
 * and unselected chips are white with accent700 text.
 */
@Composable
private fun CategoryButton(label: String, selected: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(7.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (selected) primary600 else Color.White,
            contentColor = if (selected) Color.White else accent700
        )
    ) { Text(label) }
}

@Composable
private fun SpielsystemCard(system: Spielsystem) {
    PublicCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // weight(1f) gives the name all leftover width, so the category badge keeps its
            // natural size at the right edge.
            Text(
                system.name,
                style = MaterialTheme.typography.titleLarge,
                color = accent900,
                modifier = Modifier.weight(1f)
            )
            Surface(shape = RoundedCornerShape(20.dp), color = primary100) {
                Text(
                    system.category,
                    color = primary600,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp)
                )
            }
        }
        Text(system.teamSize, color = primary600, fontWeight = FontWeight.SemiBold)
        Text(system.description, color = accent700)
        Text("Spielabfolge: ${system.sequence}", color = accent500)
        Text("${system.gameCount}", color = accent500)
        Text("Besonderheiten: ${system.features}", color = accent500)
    }
}

@Composable
fun VereinsmeisterschaftenScreen(
    navController: NavController,
    showBackNavigation: Boolean,
    viewModel: VereinsmeisterschaftenViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    // Same sentinel approach as the category filter, here with "Alle Jahre".
    var selectedYear by rememberSaveable { mutableStateOf("Alle Jahre") }
    // Holds the (image filename, player name) of the portrait to enlarge. Null means no dialog is
    // shown.
    var selectedPortrait by rememberSaveable { mutableStateOf<Pair<String, String>?>(null) }
    // Years are sorted descending as strings, which orders four-digit years newest first, e.g.
    // "2024" before "2023".
    val years = state.results.map { it.year }.filter { it.isNotBlank() }.distinct().sortedDescending()
    val displayed = if (selectedYear == "Alle Jahre") state.results else state.results.filter { it.year == selectedYear }
    PublicPage(navController, showBackNavigation, "Vereinsmeisterschaften", "Die Ergebnisse unserer Vereinsmeisterschaften der letzten Jahre") {
        when {
            state.loading -> item { LoadingState(3) }
            state.error != null -> item { PublicError(state.error.orEmpty(), viewModel::load) }
            else -> {
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        (years + "Alle Jahre").forEach { year ->
                            val selected = selectedYear == year
                            CategoryButton(year, selected) { selectedYear = year }
                        }
                    }
                }
                // Filtered results are grouped into one card per year, and the descending sorted
                // map puts the newest year first. With a single year selected, exactly one card is
                // rendered.
                displayed.groupBy { it.year }.toSortedMap(compareByDescending { it }).forEach { (year, results) ->
                    item {
                        // The callback only records the pair, and the dialog at the end of this
                        // function reacts to it.
                        ChampionshipYearCard(year, results) { image, name -> selectedPortrait = image to name }
                    }
                }
                item {
                    // The statistics count state.results rather than displayed, so they ignore the
                    // year filter. Singles winners are rank "1" with a category containing
                    // "Einzel" (e.g. "Herren Einzel"), while doubles need the exact category
                    // "Doppel".
                    val singleWinners = state.results.count { it.rank == "1" && it.category.contains("Einzel") }
                    val doubleWinners = state.results.count { it.rank == "1" && it.category == "Doppel" }
                    Surface(shape = RoundedCornerShape(8.dp), color = primary600) {
                        Row(
                            Modifier.fillMaxWidth().padding(18.dp),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {
                            // years already excludes blanks and duplicates, so this is the number
                            // of distinct years with results.
                            Statistic(years.size.toString(), "Jahre")
                            Statistic(singleWinners.toString(), "Einzelgewinner")
                            Statistic(doubleWinners.toString(), "Doppelgewinner")
                        }
                    }
                }
            }
        }
    }
    // The dialog is placed outside PublicPage so it overlays the whole page. Both dismissing and
    // OK clear the pair, which removes the dialog.
    selectedPortrait?.let { (image, name) ->
        AlertDialog(
            onDismissRequest = { selectedPortrait = null },
            confirmButton = { Button(onClick = { selectedPortrait = null }) { Text("OK") } },
            title = { Text(name) },
            text = {
                AsyncImage(
                    model = "http://club-server.example:3100/".trimEnd('/') + "/api/personen/" + image,
                    contentDescription = name,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
            }
        )
    }
}

@Composable
private fun ChampionshipYearCard(year: String, results: List<MeisterschaftResult>, onImage: (String, String) -> Unit) {
    PublicCard(year) {
        // Only the first non-blank note among the year's results is shown, as a highlighted banner
        // above the categories.
        results.mapNotNull { it.note.takeIf(String::isNotBlank) }.firstOrNull()?.let { note ->
            Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFFEF3C7)) {
                Text(note, color = Color(0xFF92400E), modifier = Modifier.fillMaxWidth().padding(10.dp))
            }
        }
        // Entries with a blank category are skipped. groupBy keeps categories in the order they
        // first appear in results.
        results.filter { it.category.isNotBlank() }.groupBy { it.category }.forEach { (category, entries) ->
            Text(category, color = accent900, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp))
            entries.sortedWith(ChampionshipRankComparator()).forEach { result ->
                val names = listOf(result.playerOne, result.playerTwo).filter(String::isNotBlank).joinToString(" / ")
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = if (result.rank == "1") Color(0xFFFEF3C7) else accent100
                ) {
                    Row(Modifier.fillMaxWidth().padding(10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        Text("${result.rank}.", color = accent900, fontWeight = FontWeight.Bold)
                        // A portrait appears only when a filename exists. Its click passes that
                        // same filename and player name up to the dialog state.
                        if (result.imageOne.isNotBlank()) {
                            Portrait(result.imageOne, result.playerOne) { onImage(result.imageOne, result.playerOne) }
                        }
                        Text(names, color = accent900, modifier = Modifier.weight(1f))
                        if (result.imageTwo.isNotBlank()) {
                            Portrait(result.imageTwo, result.playerTwo) { onImage(result.imageTwo, result.playerTwo) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun Portrait(filename: String, name: String, onClick: () -> Unit) {
    // Requests a 48×48 thumbnail through query parameters and shows it at 32dp, cropped into a
    // clickable circle.
    AsyncImage(
        model = "http://club-server.example:3100/".trimEnd('/') + "/api/personen/" + filename + "?width=48&height=48",
        contentDescription = name,
        modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = onClick),
        contentScale = ContentScale.Crop
    )
}

@Composable
private fun Statistic(value: String, label: String) {
    // Value above label, in white and primary100, for display on the primary600 summary banner.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(value, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(label, color = primary100, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
fun RegelnScreen(navController: NavController, showBackNavigation: Boolean) {
    // The context is read during composition so the click lambdas below can pass it to
    // openPublicUri.
    val context = LocalContext.current
    // Both the first card's button and the closing banner's button open this same address.
    val dttbUrl = "https://www.tischtennis.de/dttb/regeln-satzung/satzung-ordnungen.html"
    PublicPage(navController, showBackNavigation, "Tischtennis-Regeln", "Offizielle Regeln und Bestimmungen für den Tischtennissport") {
        item {
            PublicCard("Offizielles ITTF-Reglement") {
                Text("Die offiziellen Regeln des Internationalen Tischtennis-Verbands gelten weltweit für Wettkämpfe und Turniere.", color = accent700)
                Button(
                    onClick = { openPublicUri(context, dttbUrl) },
                    colors = ButtonDefaults.buttonColors(containerColor = primary600)
                ) { Text("PDF von tischtennis.de öffnen") }
            }
        }
        item {
            PublicCard("Tischtennis-Regeln Light") {
                Text("Eine kompakte Übersicht der wichtigsten Regeln für Einsteiger und Hobbyspieler.", color = accent700)
                Button(
                    onClick = { openPublicUri(context, "/documents/Tischtennisregeln%20light.pdf") },
                    colors = ButtonDefaults.buttonColors(containerColor = primary600)
                ) { Text("Regel-Übersicht öffnen") }
            }
        }
        item { PublicMessage("Aktuelle offizielle Regeln", "Die Webapp verlinkt weiterhin direkt auf die maßgebliche DTTB-PDF und synchronisiert keine kopierte ITTF-Regelsammlung.") }
        // Static topic/text pairs, each rendered as its own titled card in list order.
        listOf(
            "Spielfeld" to "",
            "Ball" to "Durchmesser: 40 mm. Gewicht: 2,7 g.",
            "Schläger" to "Belag: schwarz und farbig. Holz: mindestens 85 Prozent.",
            "Aufschlag" to "Ball muss sichtbar mindestens 16 cm hochgeworfen werden.",
            "Satz" to "Gewinn bei 11 Punkten mit mindestens 2 Punkten Vorsprung.",
            "Spiel" to "Best of 5 oder 7 Sätze; Aufschlagwechsel alle 2 Punkte."
        ).forEach { (title, text) ->
            item { PublicCard(title) { Text(text, color = accent700) } }
        }
        item {
            Surface(shape = RoundedCornerShape(8.dp), color = primary600) {
                Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    Text("Weitere Informationen", color = Color.White, style = MaterialTheme.typography.titleLarge)
                    Text("Für regionale Turniere können ergänzende Bestimmungen gelten.", color = primary100)
                    // Uses default button colours because it sits on the primary600 banner, unlike
                    // the other buttons, which set primary600 themselves.
                    Button(
                        onClick = { openPublicUri(context, dttbUrl) }
                    ) { Text("Regeln ansehen") }
                }
            }
        }
    }
}
