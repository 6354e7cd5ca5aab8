/*
 * Holds the schedule screen's games, seasons and filter choices, and derives the team picker
 * entries and the visible games from them. Both derived lists are recomputed from spiele on every
 * access, so changing a filter only needs a copy with the new selection.
 */
package de.valvitor.ui.screens.spielplan

import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto

data class SpielplanUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val spiele: List<SpielDto> = emptyList(),
    val seasons: List<SeasonDto> = emptyList(),
    val selectedSeason: String? = null,
    val selectedWettbewerb: Wettbewerb = Wettbewerb.Punktrunde,
    val selectedTeam: String = "Gesamt",
) {
    // Fixed categories followed by the club's own teams found in the schedule
    val teams: List<String>
        get() {
            val base = listOf("Gesamt", "Erwachsene", "Nachwuchs")
            // Every home and guest name containing the club name, matched case-insensitively, is
            // listed once and sorted.
            val htcTeams = spiele.flatMap { listOf(it.heimMannschaft, it.gastMannschaft) }
                .filter { it.contains("Harheimer TC", ignoreCase = true) }
                .distinct().sorted()
            return base + htcTeams
        }

    val filtered: List<SpielDto>
        get() = spiele.filter { game ->
            // A game counts as cup game when "pokal" appears in round, group or league
            val text = ((game.runde ?: "") + " " + game.staffel + " " + game.liga).lowercase()
            val isPokal = text.contains("pokal")
            // Example: runde null, staffel "Kreispokal" and liga "Bezirksliga" give " kreispokal
            // bezirksliga", so the game shows under Pokal and Alle but not Punktrunde.
            val wettbewerbMatch = when (selectedWettbewerb) {
                Wettbewerb.Punktrunde -> !isPokal
                Wettbewerb.Pokal -> isPokal
                Wettbewerb.Alle -> true
            }
            // The fixed entries check the age class on the club's side, and Nachwuchs also accepts
            // Jugend in the team name. Any other entry must equal a home or guest name exactly.
            val teamMatch = when (selectedTeam) {
                "Gesamt" -> true
                "Erwachsene" -> (game.heimMannschaft.contains("Harheimer TC", true) && game.heimAltersklasse.contains("Erwachsene", true)) || (game.gastMannschaft.contains("Harheimer TC", true) && game.gastAltersklasse.contains("Erwachsene", true))
                "Nachwuchs" -> (game.heimMannschaft.contains("Harheimer TC", true) && (game.heimAltersklasse.contains("Jugend", true) || game.heimMannschaft.contains("Jugend", true))) || (game.gastMannschaft.contains("Harheimer TC", true) && (game.gastAltersklasse.contains("Jugend", true) || game.gastMannschaft.contains("Jugend", true)))
                else -> game.heimMannschaft == selectedTeam || game.gastMannschaft == selectedTeam
            }
            wettbewerbMatch && teamMatch
        }
}
