/*
 * Tracks loading, an error text, or the loaded public configuration.
 */
package de.valvitor.ui.screens.publicpages

import de.valvitor.data.ConfigResponse

data class PublicConfigUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val config: ConfigResponse? = null,
)
