/*
 * Fetches the Spielsysteme list once on creation and publishes loading, the list or a fixed error
 * text through a StateFlow. Calling load again retries the fetch.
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
class SpielsystemeViewModel @Inject constructor(
    private val repository: PublicPagesRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(SpielsystemeUiState())
    val state: StateFlow<SpielsystemeUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Each load starts from the default state, so a retry shows loading again and drops
            // any earlier list or error.
            _state.value = SpielsystemeUiState()
            repository.fetchSpielsysteme()
                .onSuccess { _state.value = SpielsystemeUiState(loading = false, systems = it) }
                .onFailure { _state.value = SpielsystemeUiState(loading = false, error = "Spielsysteme konnten nicht geladen werden.") }
        }
    }
}
