/*
 * Start page tests with Termine and games dated relative to today, so the expected entries stay
 * the same on any run. A second test replaces the Termine route to check the error view and the
 * retry.
 */
package de.valvitor

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class HomeTest : AppTest() {
    private val today = LocalDate.now()
    private fun iso(days: Long) = today.plusDays(days).toString()
    /**
     * Spielplan dates use the dd.MM.yyyy form, while Termine use ISO dates.
     */
    private fun german(days: Long) = today.plusDays(days).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

    init {
        // Unordered entries at -2, +9, +1, +3 and +20 days; the test expects those at +1, +3 and
        // +9, and neither the past one nor the one at +20.
        routes["/api/termine"] = json(
            """{"termine":[{"datum":"${iso(-2)}","titel":"Vorbei"},{"datum":"${iso(9)}","titel":"Termin C"},
            {"datum":"${iso(1)}","uhrzeit":"19:00","titel":"Termin A"},{"datum":"${iso(3)}","titel":"Termin B"},
            {"datum":"${iso(20)}","titel":"Termin D"}]}"""
        )
        // The game in 2 days must show as home - guest; the one in 12 days must not appear.
        routes["/api/spielplan"] = json(
            """{"data":[{"termin":"${german(2)} 19:30","heimMannschaft":"Harheimer TC","gastMannschaft":"TV Bergen","liga":"Kreisliga"},
            {"termin":"${german(12)} 19:30","heimMannschaft":"Harheimer TC II","gastMannschaft":"Spät FC"}],"seasons":[],"season":"2026-27"}"""
        )
        routes["/api/news-public"] = json("""{"news":[{"title":"Neue Tische","content":"Vier neue Tische."}]}""")
    }

    @Test
    fun startPageShowsNextTermineGamesOfTheWeekAndNews() {
        waitFor("Neue Tische")
        listOf("Termin A", "Termin B", "Termin C", "TV Bergen", "Harheimer TC - TV Bergen", "Vier neue Tische.", "Mitglied werden")
            .forEach { compose.onNodeWithText(it, substring = true).assertExists() }
        listOf("Vorbei", "Termin D", "Spät FC").forEach { compose.onNodeWithText(it, substring = true).assertDoesNotExist() }
    }

    @Test
    fun failedLoadShowsErrorAndRetryReloads() {
        waitFor("Neue Tische")
        // Keeps the working answer so it can be restored before the retry.
        val termine = routes.getValue("/api/termine")
        routes["/api/termine"] = disconnect
        tap("Start")
        waitFor("Inhalte konnten nicht geladen werden.")
        // One failing source hides the news as well.
        compose.onNodeWithText("Neue Tische").assertDoesNotExist()
        routes["/api/termine"] = termine
        tap("Erneut versuchen")
        waitFor("Neue Tische")
    }
}
