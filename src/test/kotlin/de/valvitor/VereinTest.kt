/*
 * Drives the Verein screens through AppTest with one canned config that holds the board, the CMS
 * pages and the links, plus a club championship CSV. CMS text is checked through viewTexts rather
 * than shows. Buttons that leave the app are checked by the intent they start.
 */
package de.valvitor

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h2400dp")
class VereinTest : AppTest() {
    /**
     * The data covers edge cases: kassenwart listed before vorsitzender, a board member with an
     * empty first name, a blank geschichte and a relative satzung PDF path.
     */
    private val config = """{"vorstand":{
        "kassenwart":{"vorname":"Jonas","nachname":"Weber","email":"kasse@tc.example"},
        "vorsitzender":{"vorname":"Peter","nachname":"Müller","strasse":"Weg 1","plz":"60437","ort":"Frankfurt","telefon":"069 1","imageFilename":"p.png"},
        "schriftfuehrer":{"vorname":"","nachname":"Unbesetzt"}},
      "seiten":{"ueberUns":"<p>Wir sind <b>der Club</b></p>","geschichte":"  ",
        "satzung":{"content":"<p>§ 1 Name</p>","pdfUrl":"/documents/satzung.pdf"},
        "linksStructured":[{"title":"Ergebnisse","items":[{"label":"click-TT","href":"https://click-tt.example/","description":"Ergebnisdienst"}]}]}}"""

    init {
        routes["/api/config"] = json(config)
    }

    @Test
    fun aboutShowsCmsHtmlAndGeschichteItsPlaceholder() {
        tap("Verein")
        // The HTML tags are gone from the shown text, which reads Wir sind der Club.
        compose.waitUntil(20_000) { "Wir sind der Club" in viewTexts() }
        tap("Geschichte")
        waitFor("Dieser Seiteninhalt ist noch nicht im CMS gepflegt.")
    }

    @Test
    fun cmsErrorRetryReloads() {
        routes["/api/config"] = status(500)
        tap("Verein")
        waitFor("Inhalte konnten nicht geladen werden.")
        routes["/api/config"] = json(config)
        tap("Erneut versuchen")
        compose.waitUntil(20_000) { "Wir sind der Club" in viewTexts() }
    }

    @Test
    fun vorstandShowsMembersWithFirstNameInFixedOrderAndMailOpensMailto() {
        tap("Verein")
        tap("Vorstand")
        waitFor("Peter Müller")
        listOf("Vorsitzender", "Weg 1", "60437 Frankfurt", "Tel. 069 1", "Kassenwart", "Jonas Weber").forEach { assertTrue(it, shows(it)) }
        // The member with an empty first name is left out.
        assertFalse(shows("Unbesetzt"))
        compose.onNodeWithContentDescription("Peter Müller").assertExists()
        // Board roles follow a fixed order, not the JSON order, in which kassenwart comes first.
        assertTrue(top("Vorsitzender") < top("Kassenwart"))
        tap("kasse@tc.example")
        val intent = startedIntent()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("mailto:kasse@tc.example", intent.dataString)
    }

    @Test
    fun satzungShowsTextAndOpensPdfOnTheServer() {
        tap("Verein")
        tap("Satzung")
        compose.waitUntil(20_000) { "§ 1 Name" in viewTexts() }
        tap("Satzung als PDF öffnen")
        // The relative pdfUrl is resolved against the app server.
        assertEquals("http://app-server.example:3100/documents/satzung.pdf", startedIntent()!!.dataString)
    }

    @Test
    fun linksShowsStructuredSectionsAndOpensThem() {
        tap("Verein")
        tap("Links")
        waitFor("click-TT")
        assertTrue(shows("Ergebnisdienst"))
        // The first icon button opens the link's href.
        iconButtons()[0].performClick()
        assertEquals("https://click-tt.example/", startedIntent()!!.dataString)
    }

    @Test
    fun vereinsmeisterschaftenByYearAndCategoryRankedWithFilterPortraitAndStatistics() {
        // Bea (place 2) is listed before Anna (place 1). The row 2024,Kurz has four fields and is
        // dropped, while Eva's six-field row is kept.
        routes["/api/vereinsmeisterschaften"] = text(
            """Jahr,Kategorie,Platz,Spieler 1,Spieler 2,Bild 1,Bild 2,Hinweis
            2025,Herren Einzel,2,Bea Zwei,,,,
            2025,Herren Einzel,1,Anna Eins,,anna.png,,Halle Harheim
            2025,Doppel,1,Cem,Dora,,
            2024,Damen Einzel,1,Eva Alt,,
            2024,Kurz,1,Zu kurz
            """.trimIndent()
        )
        tap("Verein")
        tap("Vereinsmeisterschaften")
        waitFor("Anna Eins")
        // Within a category, rows go by place, not by file order.
        assertTrue(top("Anna Eins") < top("Bea Zwei"))
        assertTrue(shows("Cem / Dora") && shows("Halle Harheim") && shows("Eva Alt"))
        assertFalse(shows("Zu kurz"))
        // 2 years, Einzel winners Anna and Eva, one Doppel winner
        assertTrue(shows("Einzelgewinner") && compose.onAllNodesWithText("2").fetchSemanticsNodes().size == 2)
        tap("2024")
        assertFalse(shows("Anna Eins"))
        assertTrue(shows("Eva Alt"))
        tap("Alle Jahre")
        // Tapping a portrait opens a dialog that is closed with OK.
        compose.onNodeWithContentDescription("Anna Eins").performClick()
        waitFor("OK")
        // The portrait file name is fetched under /api/personen/.
        assertTrue(server.requested("/api/personen/anna.png").isNotEmpty())
        tap("OK")
        assertFalse(shows("OK"))
    }
}
