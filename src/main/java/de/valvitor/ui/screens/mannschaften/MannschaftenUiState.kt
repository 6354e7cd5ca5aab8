/*
 * Holds the team list screen's loading flag, error text and teams.
 */
package de.valvitor.ui.screens.mannschaften

import de.valvitor.repositories.Mannschaft

data class MannschaftenUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val teams: List<Mannschaft> = emptyList()
)
