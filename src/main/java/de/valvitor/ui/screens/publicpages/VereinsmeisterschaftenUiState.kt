/*
 * Screen state for Vereinsmeisterschaften: loading with no error and no results until a fetch
 * replaces it.
 */
package de.valvitor.ui.screens.publicpages

import de.valvitor.repositories.MeisterschaftResult

data class VereinsmeisterschaftenUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val results: List<MeisterschaftResult> = emptyList(),
)
