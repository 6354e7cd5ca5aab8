/*
 * Renders the start page as one LazyColumn fed by HomeViewModel's state flow. The hero comes first
 * and links to the membership form. After it the list shows one of three things: a loading
 * indicator, an error with a retry that calls load again, or three sections for Termine, Spiele
 * and news. Each section has its own empty note. Nothing is filtered or sorted here; each new
 * state rebuilds the list items.
 */
package de.valvitor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.SERVER_URL
import de.valvitor.ui.components.HeroComponent
import de.valvitor.ui.components.InlineNavigationHeader
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.screens.publicpages.PublicCard
import de.valvitor.ui.screens.publicpages.PublicEmpty
import de.valvitor.ui.screens.publicpages.PublicError
import de.valvitor.ui.screens.publicpages.PublicLoading
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.appBackground
import de.valvitor.ui.theme.primary600

/**
 * The start page: the hero, then the next Termine, the Spiele of the coming seven days and the
 * latest news, as HomeViewModel picked them.
 */
@Composable
fun HomeScreen(
    navController: NavController,
    showInlineNavigation: Boolean,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each new state, so the branches below follow
    // loading, error and content with no further wiring.
    val state by viewModel.state.collectAsState()
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(bottom = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The header is a list item, so it scrolls away with the content.
        if (showInlineNavigation) item { InlineNavigationHeader(navController) }
        item {
            // The hero image path is appended to the server base address, so it follows
            // SERVER_URL.
            HeroComponent(
                imageUrl = SERVER_URL + "images/hero.png",
                title = "Harheimer TC",
                subtitle = "Tischtennis in Frankfurt-Harheim",
                ctaText = "Mitglied werden",
                onPrimaryCta = { navController.navigate(Destinations.Membership.route) }
            )
        }
        // The text items share this modifier so that headings and the error line keep the same
        // 18dp inset.
        val padded = Modifier.padding(horizontal = 18.dp)
        // Loading wins over error: while state.loading is true the error flag is not checked. The
        // sections show only when both are false.
        when {
            state.loading -> item { PublicLoading() }
            // Both texts sit in one item, so they scroll as a unit. The retry passes load as a
            // method reference.
            state.error -> item {
                Text("Inhalte konnten nicht geladen werden.", modifier = padded)
                PublicError("Bitte später erneut versuchen.", viewModel::load)
            }
            else -> {
                item { Heading("Nächste Termine", padded) }
                // The empty note is an extra item, and items over an empty list adds nothing, so
                // exactly one of the two shows.
                if (state.termine.isEmpty()) item { PublicEmpty("Keine kommenden Termine.") }
                items(state.termine) { termin ->
                    PublicCard(termin.titel) {
                        // listOfNotNull drops a null uhrzeit, so only the date shows. When a time
                        // is given, date and time are joined by a comma and "Uhr" follows the
                        // time.
                        Text(listOfNotNull(termin.datum, termin.uhrzeit?.let { "$it Uhr" }).joinToString(", "), color = primary600)
                        // A blank description is treated like a missing one and left out.
                        termin.beschreibung?.takeIf { it.isNotBlank() }?.let { Text(it, color = accent700) }
                    }
                }
                item { Heading("Spiele der nächsten 7 Tage", padded) }
                if (state.spiele.isEmpty()) item { PublicEmpty("In den nächsten sieben Tagen finden keine Spiele statt.") }
                items(state.spiele) { spiel ->
                    PublicCard {
                        Text(spiel.termin, color = primary600, fontWeight = FontWeight.SemiBold)
                        Text("${spiel.heimMannschaft} - ${spiel.gastMannschaft}", color = accent900)
                        Text(spiel.liga, color = accent500)
                    }
                }
                item { Heading("Aktuelles", padded) }
                if (state.news.isEmpty()) item { PublicEmpty("Keine Neuigkeiten.") }
                items(state.news) { news ->
                    PublicCard(news.title) {
                        // The date line shows only when the server sent a date. The content always
                        // shows, even when blank.
                        news.date?.let { Text(it, color = accent500) }
                        Text(news.content, color = accent700)
                    }
                }
            }
        }
    }
}

@Composable
private fun Heading(text: String, modifier: Modifier) {
    Text(text, color = accent900, style = MaterialTheme.typography.titleLarge, modifier = modifier)
}
