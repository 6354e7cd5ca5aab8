/*
 * Fetches the Termine once on creation and again on retry, publishing each result to a StateFlow
 * that the screen collects.
 */
package de.valvitor.ui.screens.termine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.ApiService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TermineViewModel @Inject constructor(
    private val api: ApiService,
) : ViewModel() {
    private val _state = MutableStateFlow(TermineUiState())
    val state: StateFlow<TermineUiState> = _state

    init { load() }

    fun retry() = load()

    private fun load() {
        viewModelScope.launch {
            // Replacing the whole state first drops any earlier list or error while the request
            // runs.
            _state.value = TermineUiState(loading = true)
            _state.value = runCatching {
                val response = api.termine()
                // A non-2xx reply is turned into an exception so it reaches the same fixed error
                // message as a network failure; a missing body gives an empty list.
                if (!response.isSuccessful) error("HTTP ${response.code()}")
                response.body()?.termine.orEmpty()
            }.fold(
                onSuccess = { TermineUiState(loading = false, termine = it) },
                onFailure = { TermineUiState(loading = false, error = "Termine konnten nicht geladen werden.") },
            )
        }
    }
}
