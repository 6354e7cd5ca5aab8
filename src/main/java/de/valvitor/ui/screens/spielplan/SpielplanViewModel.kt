/*
 * Drives the schedule screen: it loads a season's schedule on creation and whenever a season is
 * picked. Competition and team choices only update the state, because SpielplanUiState filters
 * locally.
 */
package de.valvitor.ui.screens.spielplan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.SpielplanRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SpielplanViewModel @Inject constructor(
    private val repository: SpielplanRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(SpielplanUiState())
    val state: StateFlow<SpielplanUiState> = _state
    private var loadJob: Job? = null

    init { load() }

    /**
     * By default this reloads the selected season. Afterwards the season named in the response is
     * stored, or the requested one if the response names none.
     */
    fun load(season: String? = _state.value.selectedSeason) {
        // A newer load cancels the earlier one, so a late answer never replaces the newer season.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Copying keeps filters, seasons and the previous games visible during the reload.
            _state.value = _state.value.copy(loading = true, error = null)
            repository.fetchSpielplan(season)
                .onSuccess { response ->
                    _state.value = _state.value.copy(
                        loading = false,
                        spiele = response.data,
                        seasons = if (response.seasons.isNotEmpty()) response.seasons else _state.value.seasons,
                        selectedSeason = response.season ?: season,
                    )
                }
                .onFailure { _state.value = _state.value.copy(loading = false, error = "Spielplan konnte nicht geladen werden.") }
        }
    }

    fun selectSeason(slug: String) = load(slug)
    fun selectWettbewerb(value: Wettbewerb) { _state.value = _state.value.copy(selectedWettbewerb = value) }
    fun selectTeam(value: String) { _state.value = _state.value.copy(selectedTeam = value) }
}
