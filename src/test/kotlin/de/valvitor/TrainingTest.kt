/*
 * Tests the Training, Termine and Galerie screens through AppTest with canned config, event and
 * image-list responses. Separately, it tests the gallery rules against GalleryViewModel and
 * GalleryRepository with a ClubServer rule. The UI tests set routes before tapping into a screen,
 * and going back and tapping again reopens the screen so that it reads the new routes.
 */
package de.valvitor

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.valvitor.repositories.GalleryRepository
import de.valvitor.ui.screens.gallery.GalleryViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h2400dp")
class TrainingTest : AppTest() {
    init {
        // Times come unsorted: tag 4, then tag 1 at 17:30, then tag 9, then tag 1 at 16:00.
        // Erika's zusatz is a single space.
        routes["/api/config"] = json(
            """{"training":{"ort":{"name":"Sporthalle Harheim","strasse":"Schafgärten 25","plz":"60437","ort":"Frankfurt"},
              "zeiten":[{"tag":4,"von":"18:00","bis":"19:30","gruppe":"Jugend"},{"tag":1,"von":"17:30","bis":"19:00","gruppe":"Jugend"},
                {"tag":9,"von":"20:00","bis":"22:00","gruppe":"Erwachsene"},{"tag":1,"von":"16:00","bis":"17:00","gruppe":"Jugend"}]},
              "trainer":[{"name":"Erika Beispiel","lizenz":"C-Lizenz","schwerpunkt":"Anfänger","zusatz":" "},
                {"name":"Max Muster","lizenz":"B-Lizenz","schwerpunkt":"Erwachsene","zusatz":"Vereinstrainer"}]}"""
        )
    }

    @Test
    fun trainingszeitenShowPlaceAndTimesByGroupInDataOrderSortedByDay() {
        tap("Training")
        waitFor("Sporthalle Harheim")
        assertTrue(shows("Schafgärten 25") && shows("60437 Frankfurt"))
        // Groups keep the order of their first time in the data, so Jugend comes before
        // Erwachsene.
        assertTrue(top("Jugend") < top("Erwachsene"))
        // Within a day the start time sorts too: 16:00 comes before 17:30, although the data lists
        // 17:30 first.
        assertTrue(top("Montag 16:00-17:00") < top("Montag 17:30-19:00"))
        assertTrue(top("Montag 17:30-19:00") < top("Donnerstag 18:00-19:30"))
        // Tag 9, outside Monday to Sunday, is expected as Montag.
        assertTrue(shows("Montag 20:00-22:00"))
    }

    @Test
    fun trainerShowLicenceAndFocusAndOnlyNonBlankZusatz() {
        tap("Training")
        tap("Trainer")
        waitFor("Erika Beispiel")
        assertTrue(shows("C-Lizenz") && shows("Schwerpunkt: Anfänger") && shows("Vereinstrainer"))
        // The blank zusatz must not appear as a text of its own.
        assertFalse(shows(" ", substring = false))
    }

    @Test
    fun anfaengerShowsTimesAndItsContactButtonOpensKontakt() {
        tap("Training")
        tap("Anfänger")
        // The beginners' page writes a time as the day, a colon, then the range.
        waitFor("Donnerstag: 18:00-19:30")
        assertTrue(shows("Anfängerset für 30 €"))
        tap("Kontaktformular")
        waitFor("Absenden")
    }

    @Test
    fun regelnButtonsOpenTheDttbPageAndTheServersPdf() {
        tap("Training")
        tap("TT-Regeln")
        tap("PDF von tischtennis.de öffnen")
        assertEquals("https://www.tischtennis.de/dttb/regeln-satzung/satzung-ordnungen.html", startedIntent()!!.dataString)
        tap("Regel-Übersicht öffnen")
        // The rules overview is a PDF on the app server, with the space in its file name encoded
        // as %20.
        assertEquals("http://app-server.example:3100/documents/Tischtennisregeln%20light.pdf", startedIntent()!!.dataString)
    }
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class TermineGalleryTest : AppTest() {
    /**
     * Three events: one complete with kategorie, one with a blank time and a description, and one
     * whose datum is not a date and which has no time.
     */
    private val termine = """{"termine":[{"datum":"2026-12-24","uhrzeit":"18:00","titel":"Weihnachtsfeier","kategorie":"Verein"},
        {"datum":"2027-01-10","uhrzeit":" ","titel":"Turnier","beschreibung":"Offen für alle"},{"datum":"demnächst","titel":"Ausflug"}]}"""

    @Test
    fun termineShowEventsWithDateBadgeAndLongDate() {
        routes["/api/termine"] = json(termine)
        tap("Termine")
        waitFor("Weihnachtsfeier")
        // Either month abbreviation passes, with or without the dot.
        assertTrue(shows("Dez.", substring = false) || shows("Dez", substring = false))
        // A blank uhrzeit leaves the long date without a time.
        listOf("24", "Donnerstag, 24. Dezember 2026 - 18:00 Uhr", "Verein", "Sonntag, 10. Januar 2027", "Offen für alle")
            .forEach { assertTrue(it, shows(it, substring = false)) }
        // The unparseable datum is shown as it stands, three times.
        assertEquals(3, compose.onAllNodesWithText("demnächst").fetchSemanticsNodes().size)
    }

    @Test
    fun termineLoadingErrorRetryAndEmpty() {
        // Delaying the headers by a second keeps the loading text on screen long enough to be
        // seen.
        routes["/api/termine"] = { json(termine)(it).setHeadersDelay(1, TimeUnit.SECONDS) }
        tap("Termine")
        waitFor("Termine werden geladen...")
        waitFor("Weihnachtsfeier")
        // Going back and tapping Termine again starts a new load, which gets the 500 route.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        routes["/api/termine"] = status(500)
        tap("Termine")
        waitFor("Termine konnten nicht geladen werden.")
        routes["/api/termine"] = json("""{"termine":[]}""")
        tap("Erneut versuchen")
        waitFor("Im Moment sind keine Termine eingetragen.")
    }

    @Test
    fun galerieShowsImagesTapOpensAndCloseHidesOrTheHttpError() {
        routes["/api/galerie/list"] = json("""["http://app-server.example:3100/galerie/a.png","http://app-server.example:3100/galerie/b.png"]""")
        tap("Galerie")
        // Images are waited on by content description because they have no text.
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Gallery image").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithContentDescription("Gallery image")[1].performClick()
        tap("Close")
        assertFalse(shows("Close"))
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        routes["/api/galerie/list"] = status(503)
        tap("Galerie")
        waitFor("Fehler: HTTP 503")
    }
}

@RunWith(AndroidJUnit4::class)
class GalleryRulesTest {
    @get:Rule
    val server = ClubServer()

    @Test
    fun failedReloadKeepsTheEarlierImages() {
        server["/api/galerie/list"] = json("""["a.png"]""")
        val viewModel = GalleryViewModel(GalleryRepository(server.api))
        viewModel.load()
        viewModel.images.await { it.isNotEmpty() }
        server["/api/galerie/list"] = status(500)
        viewModel.load()
        // A failed reload sets the error but keeps the images from the load before it.
        viewModel.error.await { it != null }
        assertEquals(listOf("a.png"), viewModel.images.value)
        assertEquals("HTTP 500", viewModel.error.value)
    }

    @Test
    fun hasPublicImagesFailsOnErrorAndIsFalseForEmptyOrMissingList() {
        val repository = GalleryRepository(server.api)
        // Replaces the /api/galerie route, then asks the repository once and blocks for the
        // result.
        fun answer(response: (okhttp3.mockwebserver.RecordedRequest) -> okhttp3.mockwebserver.MockResponse) =
            runBlocking { server["/api/galerie"] = response; repository.hasPublicImages() }
        assertTrue(answer(status(500)).isFailure)
        assertEquals(false, answer(json("[]")).getOrThrow())
        // A 204 with no body counts as no images, like an empty list; only a server error fails.
        assertEquals(false, answer(status(204)).getOrThrow())
        assertEquals(true, answer(json("""[{"filename":"a.png"}]""")).getOrThrow())
    }
}
