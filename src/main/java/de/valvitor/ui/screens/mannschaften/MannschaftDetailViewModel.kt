/*
 * Loads the state for one team's detail screen in three stages. It finds the team by slug in the
 * team list, filters the shared match schedule down to that team's games, and fetches its league
 * table when the team has an information link. All results go into one StateFlow that the screen
 * observes. The first two stages replace the whole state, and the table stage copies it, so the
 * team and games stay in place. A second call with the same slug does nothing.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.SpielDto
import de.valvitor.repositories.Mannschaft
import de.valvitor.repositories.MannschaftenRepository
import de.valvitor.repositories.SpielplanRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MannschaftDetailViewModel @Inject constructor(
    private val mannschaftenRepository: MannschaftenRepository,
    private val spielplanRepository: SpielplanRepository
) : ViewModel() {

    private val _state = MutableStateFlow(MannschaftDetailUiState())
    val state: StateFlow<MannschaftDetailUiState> = _state
    /**
     * Slug of the last requested team. It is set before loading starts, so a repeated call with
     * the same slug starts no new fetch.
     */
    private var loadedSlug: String? = null

    fun load(slug: String) {
        if (loadedSlug == slug) return
        loadedSlug = slug
        viewModelScope.launch {
            // Replaces the whole state, clearing any team, games or table left over from a
            // previous slug.
            _state.value = MannschaftDetailUiState(loading = true)
            val mannschaftenResult = mannschaftenRepository.fetchMannschaften()
            // A failed team fetch gives null here, so it ends in the same not-found error as an
            // unknown slug.
            val mannschaft = mannschaftenResult.getOrNull()
                .orEmpty()
                .firstOrNull { it.slug == slug }
            if (mannschaft == null) {
                _state.value = MannschaftDetailUiState(loading = false, error = "Mannschaft nicht gefunden.")
                return@launch
            }

            val spielplanResult = spielplanRepository.fetchSpielplan()

            // This is checked before onSuccess so that a failed schedule still shows the team,
            // with an error message and no games.
            if (spielplanResult.isFailure) {
                _state.value = MannschaftDetailUiState(
                    loading = false,
                    error = "Der aktuelle Spielplan konnte nicht geladen werden.",
                    mannschaft = mannschaft
                )
                return@launch
            }

            spielplanResult.onSuccess { response ->
                val games = response.data.filter { matchesTeam(it, mannschaft.mannschaft) }
                _state.value = MannschaftDetailUiState(
                    loading = false,
                    mannschaft = mannschaft,
                    games = games,
                    season = response.season
                )
                if (mannschaft.informationenLink.isNotBlank()) {
                    // Runs in the same coroutine after the games are published, so the screen can
                    // show the games while the table is still loading.
                    loadTable(mannschaft, response.season)
                }
            }
        }
    }

    private suspend fun loadTable(mannschaft: Mannschaft, season: String) {
        // The copy keeps the team, games and season, and only the table fields change.
        _state.value = _state.value.copy(tableLoading = true, tableError = null)
        spielplanRepository.fetchTeamTable(mannschaft.mannschaft, season)
            .onSuccess { response ->
                _state.value = _state.value.copy(
                    tableLoading = false,
                    leagueTable = response.table?.table?.leagueTable.orEmpty()
                )
            }
            .onFailure {
                _state.value = _state.value.copy(
                    tableLoading = false,
                    tableError = "Tabelle konnte nicht geladen werden.",
                    leagueTable = emptyList()
                )
            }
    }

    /**
     * Maps a display name to the lowercased team name used in the schedule, then checks that the
     * team plays at home or away in the right age class. For example, "Erwachsene 2" needs a side
     * named as the club with the suffix " ii", and that same side's age class must contain
     * "Erwachsene".
     */
    private fun matchesTeam(game: SpielDto, cmsName: String): Boolean {
        val exactName = when (cmsName) {
            "Erwachsene 1", "Jugend I", "Jugendmannschaft" -> "harheimer tc"
            "Erwachsene 2" -> "harheimer tc ii"
            "Erwachsene 3" -> "harheimer tc iii"
            "Erwachsene 4" -> "harheimer tc iv"
            "Erwachsene 5" -> "harheimer tc v"
            else -> return false
        }
        val home = game.heimMannschaft.lowercase()
        val guest = game.gastMannschaft.lowercase()
        // Returns early when neither side is the team, before any age class is looked at.
        if (!matchesTeamExact(exactName, home) && !matchesTeamExact(exactName, guest)) return false
        return if (cmsName.startsWith("Erwachsene")) {
            // The age class is read from the side that matched, so an away game checks
            // gastAltersklasse.
            matchesTeamExact(exactName, home) && game.heimAltersklasse.contains("Erwachsene", ignoreCase = true) ||
                matchesTeamExact(exactName, guest) && game.gastAltersklasse.contains("Erwachsene", ignoreCase = true)
        } else {
            // Youth teams share the base name, so either side's age class or a team name
            // containing "jugend" is enough, and which side matched is not checked.
            game.heimAltersklasse.contains("Jugend", ignoreCase = true) ||
                game.gastAltersklasse.contains("Jugend", ignoreCase = true) ||
                "jugend" in home || "jugend" in guest
        }
    }

    private fun matchesTeamExact(exactName: String, value: String): Boolean {
        if (exactName == "harheimer tc") {
            // The base name must not match numbered teams such as "harheimer tc ii"
            return value == exactName ||
                value.startsWith("$exactName ") && !Regex("harheimer tc\\s+[ivx]+").containsMatchIn(value)
        }
        // The trailing space stops "ii" from matching a value ending in "iii", because that value
        // does not start with the name plus a space.
        return value == exactName || value.startsWith("$exactName ")
    }
}
