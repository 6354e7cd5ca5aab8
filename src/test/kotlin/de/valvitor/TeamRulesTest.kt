/*
 * Checks the team and schedule rules without the UI: a ClubServer rule answers each path with the
 * response set on it, and the repositories and view models are driven directly. The detail helper
 * loads a fresh MannschaftDetailViewModel for each slug and returns the first state where the
 * games and the table are both finished. Every call therefore makes its own requests, and its
 * routes must be set before it runs.
 */
package de.valvitor

import androidx.test.ext.junit.runners.AndroidJUnit4
import de.valvitor.data.SeasonDto
import de.valvitor.data.SpielDto
import de.valvitor.repositories.MannschaftenRepository
import de.valvitor.repositories.SpielplanRepository
import de.valvitor.ui.screens.mannschaften.MannschaftDetailViewModel
import de.valvitor.ui.screens.spielplan.SpielplanUiState
import de.valvitor.ui.screens.spielplan.SpielplanViewModel
import de.valvitor.ui.screens.spielplan.Wettbewerb
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TeamRulesTest {
    @get:Rule
    val server = ClubServer()

    private fun detail(slug: String) = MannschaftDetailViewModel(MannschaftenRepository(server.api), SpielplanRepository(server.api))
        .apply { load(slug) }.state.await { !it.loading && !it.tableLoading }

    @Test
    fun mannschaftenCsvSkipsHeaderBlankShortAndNamelessRowsAndSplitsTrainers() {
        server["/api/mannschaften"] = text(TEAMS_CSV)
        // TEAMS_CSV holds a header, a blank line, six teams, a row without a name and the
        // three-field row Kurz. Only the six teams remain, in file order.
        val teams = runBlocking { MannschaftenRepository(server.api).fetchMannschaften() }.getOrThrow()
        assertEquals(listOf("Erwachsene 1", "Erwachsene 2", "Erwachsene 3", "Jugend I", "Jugendmannschaft", "Senioren 1"), teams.map { it.mannschaft })
        val first = teams.first()
        // The cell "Max ; Eva;" is split at semicolons and trimmed, and the empty last piece is
        // dropped. The quoted cell "Heim, dienstags" keeps its comma.
        assertEquals(listOf("Max", "Eva"), first.trainer)
        assertEquals("Heim, dienstags", first.anmerkung)
        // Erwachsene 2 lacks the final Info field, which gives an empty link instead of dropping
        // the row.
        assertEquals(listOf("erwachsene-1", "https://info.example/", ""), listOf(first.slug, first.informationenLink, teams[1].informationenLink))
    }

    @Test
    fun matchesTeamPicksTheClubsTeamByNumberAndAgeClass() {
        // The club side's suffix picks the team number: none is 1, II is 2 and III is 3. The club
        // side's own age class picks the age group, not the opponent's.
        server["/api/mannschaften"] = text(TEAMS_CSV)
        server["/api/spielplan"] = json(spielplan("2026",
            game("Harheimer TC", "A1"),
            game("Harheimer TC", "Jugendgast", heimKlasse = "Jugend 15", gastKlasse = "Erwachsene"),
            game("B2", "Harheimer TC II"),
            game("Harheimer TC III", "C3"),
            game("TV Jugend", "Harheimer TC", heimKlasse = "Jugend 15", gastKlasse = "Jugend 15"),
            game("D4", "Harheimer TC II", heimKlasse = "Jugend 15", gastKlasse = "Jugend 15"),
        ))
        server["/api/spielplan/table"] = json("{}")
        fun opponents(slug: String) = detail(slug).games.map { if (it.heimMannschaft.startsWith("Harheimer")) it.gastMannschaft else it.heimMannschaft }
        assertEquals(listOf("A1"), opponents("erwachsene-1"))
        assertEquals(listOf("B2"), opponents("erwachsene-2"))
        assertEquals(listOf("C3"), opponents("erwachsene-3"))
        // Jugendmannschaft, with class Jugend 13, gets the same Jugend 15 games as Jugend I.
        // Neither gets D4 against Harheimer TC II.
        assertEquals(listOf("Jugendgast", "TV Jugend"), opponents("jugend-i"))
        assertEquals(listOf("Jugendgast", "TV Jugend"), opponents("jugendmannschaft"))
        assertEquals(emptyList<String>(), opponents("senioren-1"))
    }

    @Test
    fun teamPageErrors() {
        server["/api/mannschaften"] = text(TEAMS_CSV)
        assertEquals("Mannschaft nicht gefunden.", detail("gibt-es-nicht").error)

        server["/api/spielplan"] = status(500)
        val noPlan = detail("erwachsene-1")
        assertEquals("Der aktuelle Spielplan konnte nicht geladen werden." to "Erwachsene 1", noPlan.error to noPlan.mannschaft?.mannschaft)

        server["/api/spielplan"] = json(spielplan("2026", game("Harheimer TC", "A1")))
        server["/api/spielplan/table"] = status(500)
        val noTable = detail("erwachsene-1")
        // A failed table sets only tableError; the games stay and error stays null.
        assertEquals(listOf("Tabelle konnte nicht geladen werden.", "A1", null), listOf(noTable.tableError, noTable.games.single().gastMannschaft, noTable.error))
        detail("erwachsene-2")
        // Erwachsene 2 has no information link and asks for no table. A single request in all also
        // shows that the failed-schedule and unknown-slug loads made none.
        assertEquals(1, server.requested("/api/spielplan/table").size)
    }

    @Test
    fun spielplanFiltersByCompetitionAndTeam() {
        fun spiel(heim: String, gast: String, heimKlasse: String = "Erwachsene", gastKlasse: String = "Erwachsene", runde: String? = null, staffel: String = "", liga: String = "") =
            SpielDto(heimMannschaft = heim, gastMannschaft = gast, heimAltersklasse = heimKlasse, gastAltersklasse = gastKlasse, runde = runde, staffel = staffel, liga = liga)
        val games = listOf(
            spiel("Harheimer TC", "A"),
            spiel("B", "Harheimer TC II", runde = "Kreispokal"),
            spiel("C", "D", staffel = "Pokal Nord"),
            spiel("Harheimer TC Jugend", "E", heimKlasse = "Schüler", liga = "Bezirkspokal"),
            spiel("F", "Harheimer TC", gastKlasse = "Jugend 15"),
        )
        fun shown(wettbewerb: Wettbewerb, team: String = "Gesamt") =
            SpielplanUiState(spiele = games, selectedWettbewerb = wettbewerb, selectedTeam = team).filtered.map { games.indexOf(it) }
        // Pokal in any of runde, staffel or liga makes a cup game (1, 2 and 3). Game 2 has no club
        // team, yet it passes the competition filter.
        assertEquals(listOf(0, 4), shown(Wettbewerb.Punktrunde))
        assertEquals(listOf(1, 2, 3), shown(Wettbewerb.Pokal))
        // Age groups go by the club side's class. In game 4 the club is the guest with Jugend 15,
        // so it is Nachwuchs, and game 2, which has no club team, is in neither group.
        assertEquals(listOf(0, 1), shown(Wettbewerb.Alle, "Erwachsene"))
        assertEquals(listOf(3, 4), shown(Wettbewerb.Alle, "Nachwuchs"))
        assertEquals(listOf(1), shown(Wettbewerb.Alle, "Harheimer TC II"))
        assertEquals(
            listOf("Gesamt", "Erwachsene", "Nachwuchs", "Harheimer TC", "Harheimer TC II", "Harheimer TC Jugend"),
            SpielplanUiState(spiele = games).teams
        )
    }

    @Test
    fun choosingASeasonReloadsItAndTheResponsesSeasonWins() {
        server["/api/spielplan"] = { request ->
            when (request.target().query) {
                "season=alt" -> json(spielplan("2024", game("X", "Y"), seasons = "[]"))(request)
                else -> json(spielplan("2026"))(request)
            }
        }
        val viewModel = SpielplanViewModel(SpielplanRepository(server.api))
        val first = viewModel.state.await { !it.loading }
        assertEquals("2026", first.selectedSeason)
        viewModel.selectSeason("alt")
        // Non-empty spiele marks the reload, since only the 2024 answer has games.
        val chosen = viewModel.state.await { !it.loading && it.spiele.isNotEmpty() }
        // The selected season comes from the response, 2024, not from the requested alt. The
        // reload's empty season list leaves the first list in place.
        assertEquals("2024", chosen.selectedSeason)
        assertEquals(listOf(SeasonDto("2026", "Saison 2026"), SeasonDto("2025", "Saison 2025")), chosen.seasons)
        assertTrue(server.requests.last().target().query == "season=alt")
    }
}
