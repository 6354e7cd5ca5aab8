/*
 * Loads the public page content from the API: the site config and two CSV feeds of game systems
 * and club championships, which become typed rows. Each fetch runs inside runCatching, so an HTTP
 * error, an empty body or any thrown error comes back as a failed Result rather than an exception.
 * The CSV helpers split text into lines and then into fields, keeping quoted commas and doubled
 * quotes. For link pages, linkSections prefers the structured list from the config, then scrapes
 * h2/li/a markup from the HTML links string, and finally uses a built-in list.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.ConfigResponse
import de.valvitor.data.LinkItemDto
import de.valvitor.data.LinkSectionDto
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PublicPagesRepository @Inject constructor(
    private val api: ApiService,
) {
    suspend fun fetchConfig(): Result<ConfigResponse> = runCatching {
        val response = api.config()
        // A non-success response throws inside runCatching, so callers get Result.failure with
        // this message; a null body on success also fails.
        if (!response.isSuccessful) error("Inhalte konnten nicht geladen werden.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun fetchSpielsysteme(): Result<List<Spielsystem>> = runCatching {
        val response = api.spielsysteme()
        if (!response.isSuccessful) error("Spielsysteme konnten nicht geladen werden.")
        // A null body becomes an empty string, which gives an empty list rather than a failure.
        // drop(1) skips the header row, and rows with fewer than 8 fields are skipped without
        // error.
        parseCsv(response.body()?.string().orEmpty())
            .drop(1)
            .mapNotNull { row ->
                if (row.size < 8) return@mapNotNull null
                // Columns are read by position and stay strings, so the feed's column order must
                // match this mapping.
                Spielsystem(
                    key = row[0],
                    name = row[1],
                    teamSize = row[2],
                    description = row[3],
                    category = row[4],
                    gameCount = row[5],
                    sequence = row[6],
                    features = row[7],
                )
            }
    }

    suspend fun fetchVereinsmeisterschaften(): Result<List<MeisterschaftResult>> = runCatching {
        val response = api.vereinsmeisterschaften()
        if (!response.isSuccessful) error("Vereinsmeisterschaften konnten nicht geladen werden.")
        // Six columns are required and columns 6 and 7 are optional, so "2023,Herren,1,A,B,a.jpg"
        // yields imageTwo and note as "".
        parseCsv(response.body()?.string().orEmpty())
            .drop(1)
            .mapNotNull { row ->
                if (row.size < 6) return@mapNotNull null
                MeisterschaftResult(
                    year = row[0],
                    category = row[1],
                    rank = row[2],
                    playerOne = row[3],
                    playerTwo = row[4],
                    imageOne = row[5],
                    imageTwo = row.getOrElse(6) { "" },
                    note = row.getOrElse(7) { "" },
                )
            }
    }
}

/**
 * Blank lines are dropped and each line is parsed on its own, so a quoted field containing a line
 * break is split across two rows.
 */
internal fun parseCsv(csv: String): List<List<String>> {
    return csv.lineSequence()
        .filter { it.isNotBlank() }
        .map { line -> parseCsvLine(line) }
        .toList()
}

/**
 * Single-pass scanner where each unpaired quote toggles quoted mode and is not kept, and commas
 * split only outside quotes; for example, a, "b,c" ,"x""y" yields a, b,c and x"y. Fields are
 * trimmed, so spaces at the edges of quoted text are lost too.
 */
private fun parseCsvLine(line: String): List<String> {
    val out = mutableListOf<String>()
    val cur = StringBuilder()
    var quoted = false
    var i = 0

    while (i < line.length) {
        val ch = line[i]
        when (ch) {
            '"' -> {
                // A doubled quote inside a quoted field stands for a literal quote
                if (quoted && i + 1 < line.length && line[i + 1] == '"') {
                    cur.append('"')
                    // Skips the second quote of the pair; together with the shared increment
                    // below, the scan moves past both quotes.
                    i++
                } else {
                    quoted = !quoted
                }
            }

            ',' -> {
                if (quoted) {
                    cur.append(ch)
                } else {
                    out += cur.toString().trim()
                    cur.clear()
                }
            }

            else -> cur.append(ch)
        }
        i++
    }

    // The last field is added after the loop, so every line yields at least one field, and a
    // trailing comma yields an empty final field.
    out += cur.toString().trim()
    return out
}

/**
 * Used only when neither the structured config nor the HTML links string yields any section.
 */
private val DEFAULT_LINK_SECTIONS = listOf(
    LinkSectionDto(
        title = "Ergebnisse & Portale",
        items = listOf(
            LinkItemDto("MyTischtennis.de", "http://www.mytischtennis.de/public/home", "(offizielle QTTR-Werte)"),
            LinkItemDto("Click-tt Ergebnisse", "http://httv.click-tt.de/", "(offizieller Ergebnisdienst HTTV)"),
            LinkItemDto("Tischtennis Pur", "https://www.tischtennis-pur.de/", "(Informationen, Blogs und Tipps)"),
            LinkItemDto("Liveticker 2. und 3. TT-Bundesliga", "https://ticker.tt-news.com/"),
        )
    ),
    LinkSectionDto(
        title = "Verbände",
        items = listOf(
            LinkItemDto("Hessischer Tischtennisverband (HTTV)", "http://www.httv.de/"),
            LinkItemDto("Deutscher Tischtennisbund (DTTB)", "http://www.tischtennis.de/aktuelles/"),
            LinkItemDto("European Table Tennis Union (ETTU)", "http://www.ettu.org/"),
            LinkItemDto("International Table Tennis Federation (ITTF)", "https://www.ittf.com/"),
        )
    ),
    LinkSectionDto(
        title = "Regionale Links",
        items = listOf(
            LinkItemDto("Stadt Frankfurt", "http://www.frankfurt.de/"),
            LinkItemDto("Vereinsring Harheim", "http://www.harheim.com/"),
        )
    ),
    LinkSectionDto(
        title = "Partner & Vereine",
        items = listOf(
            LinkItemDto("TTC OE Bad Homburg", "http://www.ttcoe.de/"),
            LinkItemDto("SpVgg Steinkirchen e.V.", "https://www.spvgg-steinkirchen.de/menue-abteilungen/abteilungen/tischtennis"),
            LinkItemDto("Ergebnisse SpVgg Steinkirchen", "https://www.mytischtennis.de/clicktt/ByTTV/24-25/ligen/Bezirksklasse-A-Gruppe-2-IN-PAF/gruppe/466925/tabelle/gesamt/"),
        )
    ),
)

/**
 * A structured section needs a title and at least one item; if every section fails that test, the
 * HTML string is parsed instead.
 */
fun ConfigResponse.linkSections(): List<LinkSectionDto> {
    val structured = seiten.linksStructured
        .filter { it.title.isNotBlank() && it.items.isNotEmpty() }
    if (structured.isNotEmpty()) return structured

    val parsed = parseLinkSections(seiten.links)
    return parsed.ifEmpty { DEFAULT_LINK_SECTIONS }
}

private fun parseLinkSections(html: String): List<LinkSectionDto> {
    if (html.isBlank()) return emptyList()
    // The lazy body stops at the next h2 or at the end of the input. DOT_MATCHES_ALL lets titles
    // and bodies span lines.
    val sectionRegex = Regex("<h2[^>]*>(.*?)</h2>(.*?)(?=<h2[^>]*>|$)", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    val itemRegex = Regex("<li[^>]*>(.*?)</li>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    val anchorRegex = Regex("<a[^>]*href=[\"']([^\"']+)[\"'][^>]*>(.*?)</a>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

    return sectionRegex.findAll(html).mapNotNull { sectionMatch ->
        val title = stripHtml(sectionMatch.groupValues[1])
        val body = sectionMatch.groupValues[2]
        val items = itemRegex.findAll(body).mapNotNull { itemMatch ->
            val itemHtml = itemMatch.groupValues[1]
            // List items without an anchor whose href is in quotes are dropped.
            val linkMatch = anchorRegex.find(itemHtml) ?: return@mapNotNull null
            val url = linkMatch.groupValues[1].trim()
            val label = stripHtml(linkMatch.groupValues[2])
            // The description is the item text with the anchor removed, so an item of the form
            // anchor "Site" followed by "(info)" gives the description "(info)".
            val description = stripHtml(itemHtml.replace(linkMatch.value, ""))
            LinkItemDto(label = label, href = url, description = description)
        }.toList()

        // Sections with a blank title or no linked items are left out.
        if (title.isBlank() || items.isEmpty()) {
            null
        } else {
            LinkSectionDto(title = title, items = items)
        }
    }.toList()
}

/**
 * Tags are removed before entities are decoded, and only these four entities are handled; for
 * example, "A&amp;<b>B</b>\n C" becomes "A&B C".
 */
private fun stripHtml(html: String): String {
    return html
        .replace(Regex("<[^>]*>"), "")
        .replace("&amp;", "&")
        .replace("&quot;", "\"")
        .replace("&#39;", "'")
        .replace("&nbsp;", " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}
