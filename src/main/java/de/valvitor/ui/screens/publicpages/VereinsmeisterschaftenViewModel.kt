/*
 * Loads the Vereinsmeisterschaften results once on creation and exposes them as a read-only state
 * flow. Each load first publishes a fresh loading state, then replaces it with either the results
 * or a fixed error message.
 */
package de.valvitor.ui.screens.publicpages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.PublicPagesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class VereinsmeisterschaftenViewModel @Inject constructor(
    private val repository: PublicPagesRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(VereinsmeisterschaftenUiState())
    val state: StateFlow<VereinsmeisterschaftenUiState> = _state

    init { load() }
    fun load() {
        viewModelScope.launch {
            // A new state is built rather than copied, so a retry drops any earlier error and
            // results.
            _state.value = VereinsmeisterschaftenUiState(loading = true)
            repository.fetchVereinsmeisterschaften()
                .onSuccess { _state.value = VereinsmeisterschaftenUiState(loading = false, results = it) }
                .onFailure { _state.value = VereinsmeisterschaftenUiState(loading = false, error = "Vereinsmeisterschaften konnten nicht geladen werden.") }
        }
    }
}
