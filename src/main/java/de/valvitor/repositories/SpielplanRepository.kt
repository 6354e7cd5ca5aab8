/*
 * Loads the Spielplan and a team's league table from ApiService. Each call runs inside
 * runCatching, so network exceptions, non-success answers and missing bodies all come back as a
 * failed Result with a message instead of being thrown.
 */
package de.valvitor.repositories

import de.valvitor.data.ApiService
import de.valvitor.data.SpielplanResponse
import de.valvitor.data.TeamTableResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SpielplanRepository @Inject constructor(
    private val api: ApiService,
) {
    /**
     * A null season leaves the choice to the server.
     */
    suspend fun fetchSpielplan(season: String? = null): Result<SpielplanResponse> = runCatching {
        val response = api.spielplan(season)
        if (!response.isSuccessful) error("Spielplan konnte nicht geladen werden.")
        // A successful response without a body also fails the Result.
        response.body() ?: error("Leere Antwort")
    }

    suspend fun fetchTeamTable(team: String, season: String): Result<TeamTableResponse> = runCatching {
        val response = api.spielplanTable(team, season)
        if (!response.isSuccessful) error("Tabelle konnte nicht geladen werden.")
        response.body() ?: error("Leere Antwort")
    }
}
