/*
 * Holds the team detail screen state, with the league table loading and failing apart from the
 * team and its games.
 */
package de.valvitor.ui.screens.mannschaften

import de.valvitor.data.LeagueTableRowDto
import de.valvitor.data.SpielDto
import de.valvitor.repositories.Mannschaft

/**
 * Loading starts true, so the screen shows its loading state before the first result.
 */
data class MannschaftDetailUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val mannschaft: Mannschaft? = null,
    val games: List<SpielDto> = emptyList(),
    val season: String? = null,
    val tableLoading: Boolean = false,
    val tableError: String? = null,
    val leagueTable: List<LeagueTableRowDto> = emptyList(),
)
