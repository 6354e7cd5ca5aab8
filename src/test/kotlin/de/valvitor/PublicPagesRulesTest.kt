/*
 * JVM tests of three helpers: building link sections from the config, parsing CSV text and opening
 * public URIs.
 */
package de.valvitor

import androidx.test.ext.junit.runners.AndroidJUnit4
import de.valvitor.data.ConfigResponse
import de.valvitor.data.LinkItemDto
import de.valvitor.data.LinkSectionDto
import de.valvitor.data.SeitenDto
import de.valvitor.repositories.linkSections
import de.valvitor.repositories.parseCsv
import de.valvitor.ui.screens.publicpages.openPublicUri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PublicPagesRulesTest {
    private fun links(html: String = "", structured: List<LinkSectionDto> = emptyList()) =
        ConfigResponse(seiten = SeitenDto(links = html, linksStructured = structured)).linkSections()

    @Test
    fun linkSectionsPreferStructuredThenHtmlThenBuiltIn() {
        val item = LinkItemDto("A", "https://a.example/")
        // Sections with a blank title or no items are dropped; since one structured section
        // remains, the HTML is ignored.
        val structured = listOf(LinkSectionDto(" ", listOf(item)), LinkSectionDto("Leer"), LinkSectionDto("Gut", listOf(item)))
        assertEquals(listOf(LinkSectionDto("Gut", listOf(item))), links("<h2>X</h2><li><a href='y'>Y</a></li>", structured))

        // HTML is used when every structured section is dropped: entities are decoded, text after
        // a link becomes its note, and items without a quoted link and sections without items are
        // left out.
        val html = """<h2>Verb&amp;ände</h2><ul><li><a href="https://httv.example/">HTTV</a> (Hessen &quot;TT&quot;)</li>
            <li>ohne Link</li><li><a href=unquoted>U</a></li></ul><h2>Leer</h2><p>nichts</p>"""
        assertEquals(
            listOf(LinkSectionDto("Verb&ände", listOf(LinkItemDto("HTTV", "https://httv.example/", "(Hessen \"TT\")")))),
            links(html, listOf(LinkSectionDto(" ", listOf(item))))
        )
        // Without any heading, the built-in four sections are returned.
        assertEquals(listOf("Ergebnisse & Portale", "Verbände", "Regionale Links", "Partner & Vereine"), links("<p>kein Abschnitt</p>").map { it.title })
    }

    @Test
    fun parseCsvHandlesQuotesBlankLinesAndTrailingComma() {
        // Quoted fields keep commas and turn doubled quotes into one; spaces around fields are
        // trimmed, blank lines are skipped and a trailing comma adds an empty field.
        assertEquals(
            listOf(listOf("a, b", "say \"hi\"", "c"), listOf("d", "")),
            parseCsv("\"a, b\", \"say \"\"hi\"\"\" ,c\n\n   \nd,\n")
        )
    }

    @Test
    fun openPublicUriKeepsAbsoluteAndMailtoAndResolvesPathsAgainstTheServer() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Absolute and mailto URIs pass unchanged; paths with or without a leading slash are
        // resolved against the server base.
        val opened = listOf("http://a.example/x", "https://b.example/", "mailto:a@b.example", "/docs/a.pdf", "docs/b.pdf").map {
            openPublicUri(activity, it)
            shadowOf(activity).nextStartedActivity.dataString
        }
        assertEquals(
            listOf("http://a.example/x", "https://b.example/", "mailto:a@b.example",
                "http://app-server.example:3100/docs/a.pdf", "http://app-server.example:3100/docs/b.pdf"),
            opened
        )
    }
}
