/*
 * Holds the canned data shared with the rule tests: the TEAMS_CSV team list and builders for
 * Spielplan JSON. It also holds UI tests that drive the Mannschaften and Spielplan screens through
 * AppTest. Each class sets its routes in init, so every test starts with them and may override
 * them; the qualifiers pick a wide or a narrow screen.
 */
package de.valvitor

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

const val TEAMS_CSV = """Mannschaft,Sportart,Altersklasse,Spielsystem,Liga,Status,Anmerkung,Trainer,Gruppen,Saison,Info

Erwachsene 1,TT,Erwachsene,Braunschweiger,Kreisliga,aktiv,"Heim, dienstags",Max ; Eva;,Erwachsene,2026,https://info.example/
Erwachsene 2,TT,Erwachsene,Sechser,Kreisklasse,aktiv,,,Erwachsene,2026
Erwachsene 3,TT,Erwachsene,Sechser,Kreisklasse,aktiv,,,Erwachsene,2026
Jugend I,TT,Jugend 15,Bundessystem,Jugendliga,aktiv,,,Jugend,2026
Jugendmannschaft,TT,Jugend 13,Bundessystem,Jugendliga,aktiv,,,Jugend,2026
Senioren 1,TT,Senioren,Sechser,Seniorenliga,aktiv,,,Senioren,2026
,TT,Erwachsene,x,x,x,x,x,x,x
Kurz,TT,Erwachsene"""

/**
 * Builds one game as JSON with a fixed 9:3 score and altersklasse copied from the home class.
 * Values are inserted without escaping, so they must not contain quotes or backslashes.
 */
fun game(heim: String, gast: String, heimKlasse: String = "Erwachsene", gastKlasse: String = "Erwachsene", termin: String = "19.12.2026 19:30", runde: String = "Vorrunde", staffel: String = "E Kreisliga", liga: String = "Kreisliga") =
    """{"termin":"$termin","heimMannschaft":"$heim","gastMannschaft":"$gast","heimAltersklasse":"$heimKlasse","gastAltersklasse":"$gastKlasse",
       "spieleHeim":"9","spieleGast":"3","runde":"$runde","altersklasse":"$heimKlasse","staffel":"$staffel","liga":"$liga"}"""

/**
 * Wraps the games in data, next to the season list (two seasons by default) and the season the
 * server reports as chosen.
 */
fun spielplan(season: String, vararg games: String, seasons: String = """[{"slug":"2026","label":"Saison 2026"},{"slug":"2025","label":"Saison 2025"}]""") =
    """{"data":[${games.joinToString(",")}],"seasons":$seasons,"season":"$season"}"""

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h2400dp")
class TeamsTest : AppTest() {
    init {
        routes["/api/mannschaften"] = text(TEAMS_CSV)
        routes["/api/spielplan"] = json(spielplan("2026", game("Harheimer TC", "SV Alpha"), game("TSG Beta", "Harheimer TC II")))
        // The table nests table.table.leagueTable and holds one row: rank 1, SV Alpha, 12 points
        // won and 2 lost.
        routes["/api/spielplan/table"] = json("""{"table":{"table":{"leagueTable":[{"table_rank":1,"team_name":"SV Alpha","points_won":12,"points_lost":2}]}}}""")
    }

    @Test
    fun mannschaftenListsTeamsAndATapOpensTheTeamWithGamesAndTable() {
        tap("Mannschaften")
        // The trainers from the CSV are joined with a comma.
        waitFor("Trainer: Max, Eva")
        assertTrue(shows("Heim, dienstags") && shows("Seniorenliga"))
        assertFalse(shows("Kurz"))
        tap("Erwachsene 1", index = -1)
        waitFor("1. SV Alpha")
        assertTrue(shows("Harheimer TC - SV Alpha") && shows("12:2"))
        assertFalse(shows("Harheimer TC II"))
        val table = server.requested("/api/spielplan/table").single().target().query
        // The table is requested by team name and by the season taken from the schedule response.
        assertEquals("team=Erwachsene 1&season=2026", table)
    }

    @Test
    fun teamWithoutInformationLinkGetsNoTableAndTeamPagesOpenFresh() {
        tap("Mannschaften")
        tap("Erwachsene 1")
        waitFor("1. SV Alpha")
        // Opening Erwachsene 2 straight after Erwachsene 1 must show none of the earlier table. As
        // Erwachsene 2 has no information link, no second table request goes out.
        tap("Erwachsene 2")
        waitFor("TSG Beta - Harheimer TC II", substring = true)
        assertFalse(shows("SV Alpha"))
        assertEquals(1, server.requested("/api/spielplan/table").size)
    }

    @Test
    fun spielsystemeDropHeaderAndShortRowsAndFilterByCategory() {
        // The header row and the five-field row x are dropped. The quoted scoring cell keeps its
        // comma and is shown after Spielabfolge.
        routes["/data/spielsysteme.csv"] = text(
            """key,name,short,description,category,points,scoring,benefit
            bs,Braunschweiger System,4 Spieler,Zwei Doppel,Erwachsene,10 Spiele,"D1, D2",Kurz
            bu,Bundessystem,4 Spieler,Jugendsystem,Jugend,10 Spiele,D1,Nachwuchs
            x,Zu kurz,1,2,3""".trimIndent()
        )
        tap("Mannschaften")
        tap("Spielsysteme")
        waitFor("Braunschweiger System")
        assertTrue(shows("Bundessystem") && shows("Spielabfolge: D1, D2") && shows("Besonderheiten: Kurz"))
        assertFalse(shows("Zu kurz") || shows("name"))
        tap("Jugend")
        assertFalse(shows("Braunschweiger System"))
        tap("Alle Kategorien")
        assertTrue(shows("Braunschweiger System") && shows("Bundessystem"))
    }
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class SpielplanTest : AppTest() {
    init {
        // Only season=2025 gets the old plan. The default plan has a game whose termin is the
        // undated bald, and a Kreispokal game.
        routes["/api/spielplan"] = { request ->
            if (request.target().query == "season=2025") json(spielplan("2025", game("Harheimer TC", "Altgegner")))(request)
            else json(spielplan("2026", game("Harheimer TC", "SV Alpha"), game("TSG Beta", "Harheimer TC II", termin = "bald"),
                game("Harheimer TC", "Pokalgegner", runde = "Kreispokal", staffel = "Pokal")))(request)
        }
    }

    @Test
    fun filtersBySeasonCompetitionAndTeamWithCountsAndReloads() {
        tap("Spielplan")
        // Punktrunde is the default, and the count compares shown games against all games: 2 of 3,
        // with the cup game left out.
        waitFor("Punktrunde - 2 von 3 Einträgen")
        // "19.12.2026 19:30" is shown as "Sa. 19.12.2026, 19:30", and the unparseable bald is
        // shown as given. Liga is shown instead of staffel.
        assertTrue(shows("Sa. 19.12.2026, 19:30") && shows("bald") && !shows("Pokalgegner"))
        assertTrue(shows("Kreisliga", substring = false) && !shows("E Kreisliga"))
        tap("Punktrunde")
        tap("Alle")
        waitFor("Alle - 3 von 3 Einträgen")
        tap("Gesamt")
        tap("Harheimer TC II", index = -1)
        waitFor("Alle - 1 von 3 Einträgen")
        tap("Harheimer TC II", index = 0)
        tap("Gesamt", index = -1)
        tap("Saison 2026")
        tap("Saison 2025")
        waitFor("Altgegner")
        tap("Laden")
        waitFor("Altgegner")
        // The first load sends no season, choosing 2025 sends it, and Laden repeats the chosen
        // season.
        assertEquals(listOf(null, "season=2025", "season=2025"), server.requested("/api/spielplan").map { it.target().query }.takeLast(3))
    }
}
