/*
 * Lists the teams from MannschaftenViewModel's state. Each team is a clickable TeamCard that
 * navigates to the detail route built from the team's slug. TeamCard is shared with the detail
 * screen, so a change to it shows on both.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.repositories.Mannschaft
import de.valvitor.ui.components.InlineNavigationHeader
import de.valvitor.ui.navigation.Destinations
import de.valvitor.ui.screens.publicpages.PublicCard
import de.valvitor.ui.screens.publicpages.PublicEmpty
import de.valvitor.ui.screens.publicpages.PublicError
import de.valvitor.ui.screens.publicpages.PublicLoading
import de.valvitor.ui.screens.publicpages.PublicPage
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.primary600

/** The club's teams; a tap opens the team's page. */
@Composable
fun MannschaftenScreen(
    navController: NavController,
    showInlineNavigation: Boolean,
    viewModel: MannschaftenViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsState()
    Column {
        if (showInlineNavigation) InlineNavigationHeader(navController)
        PublicPage(navController, showBackNavigation = false, title = "Mannschaften", subtitle = "Unsere Mannschaften dieser Saison") {
            // Only one branch is taken, checked in the order loading, error, empty list, teams. An
            // error therefore hides any teams still held in state.
            when {
                state.loading -> item { PublicLoading() }
                // orEmpty only satisfies the type, because this branch is taken only when error is
                // non-null.
                state.error != null -> item { PublicError(state.error.orEmpty(), viewModel::load) }
                state.teams.isEmpty() -> item { PublicEmpty("Keine Mannschaften gefunden.") }
                else -> state.teams.forEach { team ->
                    item {
                        // The whole card is the tap target. The route carries the slug, for
                        // example "erwachsene-1".
                        Column(Modifier.clickable { navController.navigate(Destinations.MannschaftDetail.create(team.slug)) }) {
                            TeamCard(team)
                        }
                    }
                }
            }
        }
    }
}

/** The team's CSV data; blank fields are left out. */
@Composable
internal fun TeamCard(team: Mannschaft) {
    PublicCard(team.mannschaft) {
        // Liga, Altersklasse and Spielsystem each get a line in that order, and blank ones are
        // skipped.
        listOf(team.liga, team.altersklasse, team.spielsystem).filter { it.isNotBlank() }.forEach { Text(it, color = primary600) }
        // Trainer names are joined with commas on one line.
        if (team.trainer.isNotEmpty()) Text("Trainer: ${team.trainer.joinToString(", ")}", color = accent700)
        if (team.trainGruppen.isNotBlank()) Text("Training: ${team.trainGruppen}", color = accent700)
        if (team.anmerkung.isNotBlank()) Text(team.anmerkung, color = accent500)
    }
}
