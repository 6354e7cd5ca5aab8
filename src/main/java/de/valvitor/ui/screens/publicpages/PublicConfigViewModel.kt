/*
 * Loads the public configuration as soon as the view model is created and exposes the outcome as a
 * StateFlow. Calling load again retries the fetch.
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
class PublicConfigViewModel @Inject constructor(
    private val repository: PublicPagesRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(PublicConfigUiState())
    val state: StateFlow<PublicConfigUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Resetting to the default state shows loading again and clears a previous error or
            // config before the new fetch.
            _state.value = PublicConfigUiState()
            repository.fetchConfig()
                .onSuccess { _state.value = PublicConfigUiState(loading = false, config = it) }
                .onFailure { _state.value = PublicConfigUiState(loading = false, error = "Inhalte konnten nicht geladen werden.") }
        }
    }
}
