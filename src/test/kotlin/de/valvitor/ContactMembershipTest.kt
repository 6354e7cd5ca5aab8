/*
 * Tests of the contact and membership forms. ContactMembershipTest fills the screens through
 * Compose and checks the request bodies, the messages shown and, for membership, the downloaded
 * PDF and the view intent that opens it through the FileProvider. MembershipRulesTest drives
 * MembershipViewModel directly, waiting with await until sending ends, to check validation order,
 * value trimming and how each failure ends.
 */
package de.valvitor

import android.content.Intent
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.valvitor.repositories.MembershipRepository
import de.valvitor.ui.screens.membership.MembershipFormState
import de.valvitor.ui.screens.membership.MembershipViewModel
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Served as the download body and compared with both the cached file and the bytes read back
 * through the content URI.
 */
private const val PDF = "%PDF-1.4 Beitrittserklärung"

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class ContactMembershipTest : AppTest() {
    private fun fillContact(name: String, email: String, message: String) {
        type("Name", name); type("E-Mail", email); type("Nachricht", message)
        tap("Absenden")
    }

    @Test
    fun kontaktSendsTheMessageAndClearsTheForm() {
        routes["/api/contact"] = json("""{"ok":true,"id":"7"}""")
        tap("Kontakt")
        // The name is padded; the request body must carry it trimmed.
        fillContact(" Max ", "max@example.org", "Hallo")
        waitFor("Nachricht gesendet")
        // The Name field's editable text must be empty after success.
        compose.onNode(hasSetTextAction() and hasText("Name")).assertTextEquals("Name", "")
        val body = JSONObject(server.requested("/api/contact").single().body.readUtf8())
        assertEquals(listOf("Max", "max@example.org", "Hallo"), listOf(body["name"], body["email"], body["message"]))
    }

    @Test
    fun kontaktRefusesBlankFieldsAndShowsHttpAndNetworkErrors() {
        tap("Kontakt")
        // An e-mail of only spaces counts as blank and sends nothing.
        fillContact("Max", "   ", "Hallo")
        waitFor("Bitte alle Felder ausfüllen")
        assertTrue(server.requested("/api/contact").isEmpty())
        type("E-Mail", "max@example.org")
        routes["/api/contact"] = status(500)
        tap("Absenden")
        waitFor("Fehler: 500")
        // A server error keeps the typed values in the form.
        compose.onNode(hasSetTextAction() and hasText("Name")).assertTextEquals("Name", "Max")
        routes["/api/contact"] = disconnect
        tap("Absenden")
        // A dropped connection gives the network message rather than an HTTP code.
        waitFor("Netzwerkfehler")
    }

    @Test
    fun mitgliedschaftCreatesThePdfAndOpensItThroughTheFileProvider() {
        routes["/api/membership/generate-pdf"] = json("""{"success":true,"message":"Antrag erstellt.","downloadUrl":"/files/antrag.pdf"}""")
        routes["/files/antrag.pdf"] = { MockResponse().setHeader("Content-Type", "application/pdf").setBody(PDF) }
        tap("Mitglied werden")
        listOf("Vorname *" to "Max", "Nachname *" to "Muster", "Straße und Hausnummer *" to "Weg 1", "PLZ *" to "60437",
            "Wohnort *" to "Frankfurt", "Geburtsdatum * (JJJJ-MM-TT)" to "1990-04-15", "E-Mail *" to "max@example.org",
            "Kontoinhaber *" to "Max Muster", "IBAN *" to "DE02120300000000202051").forEach { (label, value) -> type(label, value) }
        repeat(3) { compose.onAllNodes(isToggleable())[it].performClick() }
        tap("Beitrittsformular erstellen")
        waitFor("Antrag erstellt.")
        tap("PDF anzeigen")
        // The started intent must be ACTION_VIEW on the FileProvider content URI, with the PDF
        // type and a read grant.
        val intent = startedIntent()!!
        assertEquals(listOf(Intent.ACTION_VIEW, "content://de.valvitor.files/membership/beitrittserklaerung.pdf", "application/pdf"),
            listOf(intent.action, intent.dataString, intent.type))
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The PDF is written under membership/ in the app cache directory.
        val stored = File(RuntimeEnvironment.getApplication().cacheDir, "membership/beitrittserklaerung.pdf")
        assertEquals(PDF, stored.readText())
        assertEquals(PDF, compose.activity.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes().decodeToString() })
    }
}

@RunWith(AndroidJUnit4::class)
class MembershipRulesTest {
    @get:Rule
    val server = ClubServer()

    /**
     * Passes every check but has padded values and blank optional fields, for testing trimming and
     * nulls.
     */
    private val valid = MembershipFormState(
        vorname = " Max ", nachname = "Muster", strasse = "Weg 1", plz = "60437", ort = "Frankfurt", geburtsdatum = "1990-04-15",
        email = "max@example.org", telefon = "  ", kontoinhaber = "Max Muster", iban = " DE02 ", bic = "", bank = " ",
        lastschrift = true, datenschutz = true, satzung = true,
    )

    /**
     * A new view model per call; await pumps the main looper until sending is false and returns
     * that final state.
     */
    private fun submit(form: MembershipFormState) = MembershipViewModel(MembershipRepository(server.api, RuntimeEnvironment.getApplication()))
        .apply { update(form); submit() }.state.await { !it.sending }

    @Test
    fun validationInItsOrderSendsNoRequest() {
        // Each case breaks two rules, so the error shown reveals which check wins: required
        // fields, then a five-digit PLZ, then e-mail, then consents. A blank IBAN counts as
        // required here because lastschrift is true, and turning lastschrift off alone yields the
        // consent message.
        assertEquals(
            listOf(
                "Bitte alle Pflichtfelder ausfüllen.",
                "Bitte eine gültige fünfstellige PLZ eingeben.",
                "Bitte eine gültige E-Mail-Adresse eingeben.",
                "Bitte die erforderlichen Einwilligungen bestätigen.",
            ),
            listOf(
                valid.copy(iban = " ", plz = "1"),
                valid.copy(plz = "6043", email = "kein-at"),
                valid.copy(email = "kein-at", satzung = false),
                valid.copy(lastschrift = false),
            ).map { submit(it).error }
        )
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun sendsTrimmedValuesWithBlankOptionalFieldsAsNullAndTurnsEveryFailureIntoTheError() {
        server["/api/membership/generate-pdf"] = json("""{"success":false,"message":"Abgelehnt"}""")
        val refused = submit(valid)
        val body = JSONObject(server.requests.single().body.readUtf8())
        // The trimmed vorname and IBAN must be sent, and the whitespace-only telefon, the empty
        // bic and the blank bank must become JSON null.
        assertEquals(listOf("Max", "DE02", true, true, true), listOf(body["vorname"], body["iban"], body.isNull("telefon"), body.isNull("bic"), body.isNull("bank")))

        // A success reply whose PDF download then fails with 404, or returns 204 with no body,
        // must still end in the error.
        server["/api/membership/generate-pdf"] = json("""{"success":true,"downloadUrl":"/files/a.pdf"}""")
        server["/files/a.pdf"] = status(404)
        val noDownload = submit(valid)
        server["/files/a.pdf"] = status(204)
        val emptyPdf = submit(valid)
        server["/files/a.pdf"] = { MockResponse().setBody(Buffer().writeUtf8(PDF)) }
        val created = submit(valid)

        val error = "Beitrittsformular konnte nicht erstellt werden."
        // Every failure maps to one message; the error is null only when the PDF is stored.
        assertEquals(listOf(error, error, error, null), listOf(refused, noDownload, emptyPdf, created).map { it.error })
        // A refused request leaves no PDF URI and no success message.
        assertEquals(null to null, refused.pdfUri to refused.message)
        assertEquals("Beitrittsformular erfolgreich erstellt." to "content://de.valvitor.files/membership/beitrittserklaerung.pdf", created.message to created.pdfUri)
    }
}
