/*
 * Robolectric tests of the account features and the header navigation. The AppTest subclasses
 * launch MainActivity, drive it by visible text and answer its HTTP calls from ClubServer routes.
 * Routes set in an init block are ready for the app's first requests, and routes set inside a test
 * apply to later requests. The Config qualifiers set the screen width, which picks the narrow or
 * the wide header. AccountRulesTest skips the UI, calls the repository and view model directly and
 * uses the recorded requests to show what was or was not sent.
 */
package de.valvitor

import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.valvitor.repositories.AuthRepositoryImpl
import de.valvitor.repositories.LoginRepository
import de.valvitor.ui.screens.login.RegisterFormState
import de.valvitor.ui.screens.login.RegisterViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Login reply with a token; the status routes in these tests compare the Authorization header
 * against it to decide whether to answer as logged in.
 */
const val LOGIN = """{"token":"tok-1","user":{"id":"1","email":"mia@tc.example","name":"Mia Mitglied","roles":["vorstand"]}}"""
/**
 * Logged-in status whose top-level roles list holds newsletter, separate from the user's own
 * vorstand role.
 */
const val LOGGED_IN = """{"isLoggedIn":true,"user":{"email":"mia@tc.example","name":"Mia Mitglied","roles":["vorstand"]},"roles":["newsletter"]}"""

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class AccountTest : AppTest() {
    private fun login() {
        tap("Anmelden")
        // The address has surrounding spaces so the login test can check that only the trimmed
        // value reaches the server.
        type("E-Mail", " mia@tc.example ")
        type("Passwort", "geheim123")
        tap("Einloggen")
    }

    @Test
    fun narrowHeaderHasFiveLinksAndAnmelden() {
        waitFor("Mitglied werden")
        listOf("Start", "Termine", "Spielplan", "Galerie", "Kontakt", "Anmelden").forEach { assertTrue(it, shows(it, substring = false)) }
        assertFalse(shows("Verein", substring = false) || shows("Mannschaften", substring = false))
    }

    @Test
    fun loginStoresTheTokenWhichLaterRequestsCarryAndLogoutClearsIt() {
        routes["/api/auth/login"] = json(LOGIN)
        routes["/api/auth/status"] = { request ->
            json(if (request.getHeader("Authorization") == "Bearer tok-1") LOGGED_IN else """{"isLoggedIn":false}""")(request)
        }
        // Logout fails on the server, yet the test still expects the logout message and an empty
        // token store.
        routes["/api/auth/logout"] = status(500)
        login()
        waitFor("Mia Mitglied")
        assertTrue(shows("Rollen: vorstand") && shows("Anmeldung erfolgreich."))
        // The login request body must hold the address without its padding.
        assertEquals("mia@tc.example", JSONObject(server.requested("/api/auth/login").single().body.readUtf8())["email"])
        tap("Start")
        compose.waitUntil(20_000) { server.requested("/api/auth/status").isNotEmpty() }
        assertEquals("Bearer tok-1", server.requested("/api/auth/status").last().getHeader("Authorization"))
        // the next start restores the session from the encrypted store
        val restored = runBlocking { LoginRepository(server.api, AuthRepositoryImpl(RuntimeEnvironment.getApplication())).status() }
        assertEquals("Mia Mitglied", restored.getOrThrow().user?.name)

        tap("Anmelden")
        tap("Abmelden")
        waitFor("Sie wurden abgemeldet.")
        // A fresh AuthRepositoryImpl reads the persisted store, so null here means logout removed
        // the token from storage and not only from memory.
        assertNull(AuthRepositoryImpl(RuntimeEnvironment.getApplication()).token)
    }

    @Test
    fun loginRefusesBlankFieldsAndShowsTheRepositorysMessages() {
        tap("Anmelden")
        tap("Einloggen")
        waitFor("Bitte E-Mail-Adresse und Passwort eingeben.")
        assertTrue(server.requested("/api/auth/login").isEmpty())
        routes["/api/auth/login"] = status(401)
        type("E-Mail", "mia@tc.example")
        type("Passwort", "falsch")
        tap("Einloggen")
        waitFor("Anmeldung fehlgeschlagen. Bitte prüfen Sie Ihre Zugangsdaten.")
        // A successful reply without a token must be shown as an error and must leave the token
        // store empty.
        routes["/api/auth/login"] = json("""{"user":{"email":"mia@tc.example"}}""")
        tap("Einloggen")
        waitFor("Der Server hat kein Zugriffstoken geliefert.")
        assertNull(AuthRepositoryImpl(RuntimeEnvironment.getApplication()).token)
    }

    @Test
    fun registrationSendsTrimmedValuesAndClearsTheFormWithTheMessage() {
        routes["/api/auth/register"] = json("""{"success":true,"message":"Registrierung eingegangen."}""")
        tap("Anmelden")
        tap("Registrieren")
        // Name and e-mail carry spaces and Telefon is whitespace only; the body must hold trimmed
        // values, a null phone and showBirthday false.
        listOf("Name" to " Max ", "E-Mail" to "max@tc.example ", "Telefon" to "  ", "Geburtsdatum" to "1990-04-15",
            "Passwort" to "geheim123", "Passwort wiederholen" to "geheim123").forEach { (label, value) -> type(label, value) }
        tap("Registrierung beantragen")
        waitFor("Registrierung eingegangen.")
        val body = JSONObject(server.requested("/api/auth/register").single().body.readUtf8())
        assertEquals(listOf("Max", "max@tc.example", true, "geheim123", false),
            listOf(body["name"], body["email"], body.isNull("phone"), body["password"], body.getJSONObject("visibility")["showBirthday"]))
        // After success the form is cleared, so no node reads exactly the typed name.
        assertFalse(shows("Max", substring = false))
    }

    @Test
    fun passwordResetChecksTheAddressClearsTheErrorOnTypingAndShowsFailures() {
        tap("Anmelden")
        tap("Passwort vergessen?")
        // performTextInput appends, so typing the domain next completes the address that the last
        // reset request must carry.
        type("E-Mail", "mia")
        tap("Passwort zurücksetzen", index = -1)
        waitFor("Bitte eine gültige E-Mail-Adresse eingeben.")
        type("E-Mail", "@tc.example")
        // Typing clears the validation message before the next submit.
        assertFalse(shows("Bitte eine gültige E-Mail-Adresse eingeben."))
        // A 500 reply shows the generic failure; the later success shows the server's own message.
        routes["/api/auth/reset-password"] = status(500)
        tap("Passwort zurücksetzen", index = -1)
        waitFor("Anfrage konnte nicht gesendet werden.")
        routes["/api/auth/reset-password"] = json("""{"success":true,"message":"E-Mail versendet."}""")
        tap("Passwort zurücksetzen", index = -1)
        waitFor("E-Mail versendet.")
        assertEquals("mia@tc.example", JSONObject(server.requested("/api/auth/reset-password").last().body.readUtf8())["email"])
    }
}

/**
 * Wide layout: before login the header shows the sections without Galerie or Intern; after login,
 * Intern and Galerie become reachable.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h2400dp")
class NavigationTest : AppTest() {
    init {
        // The teams list is served as plain CSV text rather than JSON.
        routes["/api/mannschaften"] = text(TEAMS_CSV)
        routes["/api/auth/login"] = json(LOGIN)
        // Any Authorization header counts as logged in here, so the status after login carries the
        // newsletter role.
        routes["/api/auth/status"] = { request ->
            json(if (request.getHeader("Authorization") == null) """{"isLoggedIn":false}""" else LOGGED_IN)(request)
        }
    }

    @Test
    fun wideHeaderShowsSectionsSubmenusAndTeamsAndInternByRole() {
        waitFor("Mitglied werden")
        listOf("Start", "Verein", "Mannschaften", "Training", "Mitgliedschaft", "Termine", "Newsletter", "Kontakt", "Anmelden")
            .forEach { assertTrue(it, shows(it, substring = false)) }
        assertFalse(shows("Galerie", substring = false) || shows("Intern", substring = false))
        tap("Mannschaften")
        tap("Senioren 1")
        waitFor("Seniorenliga")
        // a team page keeps the Mannschaften submenu
        assertTrue(shows("Übersicht") && shows("Spielpläne") && shows("Erwachsene 2"))
        tap("Anmelden")
        type("E-Mail", "mia@tc.example")
        type("Passwort", "geheim123")
        tap("Einloggen")
        waitFor("Mia Mitglied")
        tap("Start")
        tap("Intern")
        waitFor("Auf der Website öffnen")
        listOf("Mitgliederliste", "Mein Profil", "Kontaktanfragen").forEach { assertTrue(it, shows(it, substring = false)) }
        assertEquals(2, compose.onAllNodesWithText("Newsletter").fetchSemanticsNodes().size)
        // The CMS entry stays hidden for these roles.
        assertFalse(shows("CMS", substring = false))
        // the newsletter role shows Galerie, which belongs to Verein
        tap("Galerie")
        waitFor("Vorstand")
        tap("Intern")
        tap("Auf der Website öffnen")
        // The website button must start an intent for the members' area path on the app server.
        assertEquals("http://app-server.example:3100/mitgliederbereich", startedIntent()!!.dataString)
    }

}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w800dp-h2400dp")
class PublicGalleryNavigationTest : AppTest() {
    /**
     * With one public image the Galerie link is expected in the wide header without login.
     */
    init {
        routes["/api/galerie"] = json("""[{"filename":"a.png"}]""")
    }

    @Test
    fun galerieLinkWithPublicImagesAndPendingNewsletterPageOpensTheWebsite() {
        waitFor("Galerie")
        tap("Newsletter")
        waitFor("Newsletter abonnieren")
        // Exact match, so only a node reading just Abmelden counts, although no user is logged in
        // here.
        assertTrue(shows("Abmelden", substring = false))
        tap("Auf der Website öffnen")
        assertEquals("http://app-server.example:3100/newsletter/subscribe", startedIntent()!!.dataString)
    }
}

/**
 * Rule-only tests with no activity: they call LoginRepository and RegisterViewModel directly and
 * count the requests on the ClubServer.
 */
@RunWith(AndroidJUnit4::class)
class AccountRulesTest {
    @get:Rule
    val server = ClubServer()

    /**
     * Lazy so the store is first built inside the test, after the rule's before() has installed
     * the fake key store.
     */
    private val auth by lazy { AuthRepositoryImpl(RuntimeEnvironment.getApplication()) }
    private val repository by lazy { LoginRepository(server.api, auth) }

    @Test
    fun statusWithoutTokenAsksNoServerAndNotLoggedInDropsTheToken() {
        server["/api/auth/status"] = json("""{"isLoggedIn":false}""")
        // With no token stored, status reports logged out without contacting the server.
        assertFalse(runBlocking { repository.status() }.getOrThrow().isLoggedIn)
        assertTrue(server.requests.isEmpty())
        auth.token = "old"
        runBlocking { repository.status() }
        assertEquals(1, server.requests.size)
        // Once a token exists, exactly one status call is made, and a logged-out reply deletes the
        // stored token.
        assertNull(auth.token)
    }

    @Test
    fun logoutClearsTheTokenEvenWhenTheServerCantBeReached() {
        server["/api/auth/logout"] = disconnect
        auth.token = "tok"
        // The dropped connection makes logout a failure, but the token is cleared all the same.
        assertTrue(runBlocking { repository.logout() }.isFailure)
        assertNull(auth.token)
    }

    @Test
    fun registrationChecksInOrderBeforeAnyRequest() {
        val valid = RegisterFormState("Max", "max@tc.example", "", "1990-04-15", "geheim123", "geheim123")
        val errors = listOf(
            valid.copy(birthDate = " ", email = "x"),
            valid.copy(email = "x", password = "kurz"),
            valid.copy(password = "kurz", passwordRepeat = "anders"),
            valid.copy(passwordRepeat = "anders"),
        ).map { form ->
            RegisterViewModel(repository).apply { update(form); submit() }.state.value.error
        }
        assertEquals(
            listOf("Bitte alle Pflichtfelder ausfüllen.", "Bitte eine gültige E-Mail-Adresse eingeben.",
                "Das Passwort muss mindestens 8 Zeichen lang sein.", "Die Passwörter stimmen nicht überein."),
            errors
        )
        assertTrue(server.requests.isEmpty())
    }
}
