/*
 * Screen state for the Termine list: loading flag, error message and entries.
 */
package de.valvitor.ui.screens.termine

import de.valvitor.data.TerminDto

data class TermineUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val termine: List<TerminDto> = emptyList(),
)
