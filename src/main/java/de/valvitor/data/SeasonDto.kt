/*
 * Holds a season's slug and its display label, both blank when absent.
 */
package de.valvitor.data

data class SeasonDto(
    val slug: String = "",
    val label: String = "",
)
