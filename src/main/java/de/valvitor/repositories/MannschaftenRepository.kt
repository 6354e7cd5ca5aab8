/*
 * Loads the team list from the API as CSV text and turns each data row into a Mannschaft, wrapped
 * in a Result. fetchMannschaften checks the HTTP status and hands the body text to parseCsv.
 * parseCsv splits the text into lines and passes each row to parseCsvRow, which handles quoted
 * fields.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MannschaftenRepository @Inject constructor(
    private val api: ApiService
) {
    /**
     * A failed HTTP status or any thrown exception comes back as a failed Result, while a missing
     * body is read as an empty string and so yields an empty list.
     */
    suspend fun fetchMannschaften(season: String? = null): Result<List<Mannschaft>> {
        return runCatching {
            val response = api.mannschaften(season)
            if (!response.isSuccessful) error("Mannschaften konnten nicht geladen werden.")
            parseCsv(response.body()?.string().orEmpty())
        }
    }

    // Skips blank lines and the header row; rows with fewer than 10 fields or an empty first field are dropped.
    private fun parseCsv(csv: String): List<Mannschaft> {
        return csv.lineSequence()
            .filter { it.isNotBlank() }
            .drop(1)
            .mapNotNull { line ->
                val fields = parseCsvRow(line)
                // Indices 0 to 9 are read without a bounds check, so ten fields are required, and
                // index 10 falls back to an empty string.
                if (fields.size < 10 || fields[0].isBlank()) return@mapNotNull null
                // The trainer field holds semicolon-separated names, so "A; B;" becomes [A, B].
                Mannschaft(
                    mannschaft = fields[0],
                    sportart = fields[1],
                    altersklasse = fields[2],
                    spielsystem = fields[3],
                    liga = fields[4],
                    status = fields[5],
                    anmerkung = fields[6],
                    trainer = fields[7].split(';').map { it.trim() }.filter { it.isNotBlank() },
                    trainGruppen = fields[8],
                    saison = fields[9],
                    informationenLink = fields.getOrElse(10) { "" }
                )
            }
            .toList()
    }

    // Splits a CSV row on commas outside quotes; a doubled quote inside quotes yields a literal quote.
    private fun parseCsvRow(row: String): List<String> {
        val result = mutableListOf<String>()
        val current = StringBuilder()
        var inQuotes = false
        var index = 0
        while (index < row.length) {
            val char = row[index]
            when {
                // Inside quotes, a doubled quote adds one quote and the extra index++ skips the
                // second one, so "a""b" gives a"b.
                char == '"' && inQuotes && row.getOrNull(index + 1) == '"' -> {
                    current.append('"')
                    index++
                }
                // Quote characters only switch the state and are never appended, so the row
                // "x,y",z yields the two fields x,y and z.
                char == '"' -> inQuotes = !inQuotes
                char == ',' && !inQuotes -> {
                    // Each field is trimmed, which also removes spaces at the edges of quoted
                    // text.
                    result += current.toString().trim()
                    current.clear()
                }
                else -> current.append(char)
            }
            index++
        }
        // The last field has no trailing comma, so it is added after the loop, and an empty row
        // gives one empty field.
        result += current.toString().trim()
        return result
    }

}
