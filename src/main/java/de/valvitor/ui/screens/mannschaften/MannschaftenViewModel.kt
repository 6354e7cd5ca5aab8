/*
 * Loads the team list into a StateFlow for the list screen. Loading starts as soon as the
 * ViewModel is created, and load can be called again to retry. Each call first resets the state to
 * loading. It then sets either the teams or an error message, never both.
 */
package de.valvitor.ui.screens.mannschaften

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.MannschaftenRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MannschaftenViewModel @Inject constructor(
    private val repository: MannschaftenRepository
) : ViewModel() {

    private val _state = MutableStateFlow(MannschaftenUiState())
    val state: StateFlow<MannschaftenUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.value = MannschaftenUiState(loading = true)
            repository.fetchMannschaften()
                .onSuccess { _state.value = MannschaftenUiState(loading = false, teams = it) }
                .onFailure { _state.value = MannschaftenUiState(loading = false, error = "Mannschaften konnten nicht geladen werden.") }
        }
    }
}
