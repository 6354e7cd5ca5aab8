/*
 * Tracks loading, an error text, or the loaded list of Spielsysteme.
 */
package de.valvitor.ui.screens.publicpages

import de.valvitor.repositories.Spielsystem

data class SpielsystemeUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val systems: List<Spielsystem> = emptyList(),
)
