/*
 * Fetches start-page data on creation and on each load() call, and publishes it as one
 * HomeUiState. It keeps at most three upcoming appointments, three games within the next week and
 * three news items. The extensions at the end parse the DTO date text used for filtering and
 * sorting.
 */
package de.valvitor.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto
import de.valvitor.repositories.HomeRepository
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: HomeRepository
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // copy keeps the lists already shown while reloading; a failure later replaces them
            // with empty ones.
            _state.value = _state.value.copy(loading = true, error = false)
            val result = repository.fetchHomeData()
            result.onSuccess { data ->
                // Kommende Termine (ohne gültiges Datum gelten sie als kommend)
                val termine = data.termine
                    .filter { it.asDateTime()?.isBefore(LocalDateTime.now()) != true }
                    .sortedBy { it.asDateTime() }
                    .take(3)

                // Spiele von heute bis in sieben Tagen
                val spiele = data.spiele
                    .filter { it.asDate()?.let { d -> !d.isBefore(LocalDate.now()) && !d.isAfter(LocalDate.now().plusDays(7)) } == true }
                    .sortedBy { it.asDate() }
                    .take(3)

                val news = data.news.take(3)

                _state.value = HomeUiState(
                    loading = false,
                    termine = termine,
                    spiele = spiele,
                    news = news
                )
            }.onFailure {
                _state.value = HomeUiState(loading = false, error = true)
            }
        }
    }
}

private fun TerminDto.asDateTime(): LocalDateTime? = runCatching {
    // A missing time, or one not written as two digits, a colon and two digits, becomes midnight.
    val timePart = uhrzeit?.takeIf { it.matches(Regex("\\d{2}:\\d{2}")) } ?: "00:00"
    LocalDateTime.parse(
        "$datum $timePart",
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    )
}.getOrNull()

/**
 * Only the text before the first space is parsed, as day.month.year.
 */
fun SpielDto.asDate(): LocalDate? = runCatching {
    LocalDate.parse(
        termin.substringBefore(' '),
        DateTimeFormatter.ofPattern("dd.MM.yyyy")
    )
}.getOrNull()
