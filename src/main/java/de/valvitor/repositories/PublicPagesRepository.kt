package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.ConfigResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PublicPagesRepository @Inject constructor(
    private val api: ApiService,
) {
    suspend fun fetchConfig(): Result<ConfigResponse> = runCatching {
        val response = api.config()
        // Any unsuccessful status becomes a failed Result with this message; runCatching also
        // turns network exceptions into failures.
        if (!response.isSuccessful) error("Inhalte konnten nicht geladen werden.")
        response.body() ?: error("Leere Antwort")
    }

    suspend fun fetchSpielsysteme(): Result<List<Spielsystem>> = runCatching {
        val response = api.spielsysteme()
        if (!response.isSuccessful) error("Spielsysteme konnten nicht geladen werden.")
        // The header row is dropped, and rows with fewer than eight columns are skipped instead of
        // failing the whole list. A missing body parses to an empty list.
        parseCsv(response.body()?.string().orEmpty())
            .drop(1)
            .mapNotNull { row ->
                if (row.size < 8) return@mapNotNull null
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
