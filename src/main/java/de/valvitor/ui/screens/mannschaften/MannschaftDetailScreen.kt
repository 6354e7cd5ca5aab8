/*
 * Renders one team's page from MannschaftDetailViewModel: the team card, its games and a league
 * table. The table has its own loading and error parts, separate from the team's. Composition
 * starts the load for the slug and the state flow drives every item, so the team data and the
 * table can arrive and show independently.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import de.valvitor.ui.components.InlineNavigationHeader
import de.valvitor.ui.screens.publicpages.PublicCard
import de.valvitor.ui.screens.publicpages.PublicLoading
import de.valvitor.ui.screens.publicpages.PublicPage
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary600

/** One team: its data, its games of the current Spielplan and, with an information link, its league table. */
@Composable
fun MannschaftDetailScreen(
    slug: String,
    navController: NavController,
    showInlineNavigation: Boolean,
    viewModel: MannschaftDetailViewModel = hiltViewModel()
) {
    // The effect is keyed on slug: load runs on first composition and again only when the slug
    // changes, not on every recomposition.
    LaunchedEffect(slug) { viewModel.load(slug) }
    val state by viewModel.state.collectAsState()
    Column {
        if (showInlineNavigation) InlineNavigationHeader(navController)
        // The title falls back to "Mannschaft" until the team is known.
        PublicPage(navController, showBackNavigation = false, title = state.mannschaft?.mannschaft ?: "Mannschaft") {
            // These are separate ifs rather than a when, so loading, error and team card can show
            // together.
            if (state.loading) item { PublicLoading() }
            state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
            state.mannschaft?.let { team -> item { TeamCard(team) } }
            if (state.games.isNotEmpty()) item {
                PublicCard("Spiele") {
                    state.games.forEach { game ->
                        Column {
                            Text(game.termin, color = primary600, fontWeight = FontWeight.SemiBold)
                            // An unplayed game has both scores blank and shows no score. If only
                            // one side is set, the other side prints empty: spieleHeim "9" with a
                            // blank spieleGast gives "  9:".
                            val score = if (game.spieleHeim.isBlank() && game.spieleGast.isBlank()) "" else "  ${game.spieleHeim}:${game.spieleGast}"
                            Text("${game.heimMannschaft} - ${game.gastMannschaft}$score", color = accent900)
                        }
                    }
                }
            }
            if (state.tableLoading) item { PublicLoading() }
            state.tableError?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
            if (state.leagueTable.isNotEmpty()) item {
                PublicCard("Tabelle") {
                    state.leagueTable.forEach { row ->
                        Row(Modifier.fillMaxWidth()) {
                            // A missing rank prints as "-" and missing points as 0, so a row
                            // without data reads "-. name" and "0:0".
                            Text("${row.rank ?: "-"}. ${row.teamName}", color = accent900, modifier = Modifier.weight(1f))
                            Text("${row.pointsWon ?: 0}:${row.pointsLost ?: 0}", color = accent500)
                        }
                    }
                }
            }
        }
    }
}
