package de.valvitor.ui.screens.home

import de.valvitor.data.NewsDto
import de.valvitor.data.SpielDto
import de.valvitor.data.TerminDto

/**
 * UI-Zustand der Startseite mit Ladezustand, Terminen, Spielen, News
 * und einem Fehlerkennzeichen.
 */
data class HomeUiState(
    val loading: Boolean = true,
    val termine: List<TerminDto> = emptyList(),
    val spiele: List<SpielDto> = emptyList(),
    val news: List<NewsDto> = emptyList(),
    val error: Boolean = false
)
