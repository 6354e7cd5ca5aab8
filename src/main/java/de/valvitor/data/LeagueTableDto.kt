/*
 * Wraps the rows of a league table; the list defaults empty.
 */
package de.valvitor.data

data class LeagueTableDto(
    val leagueTable: List<LeagueTableRowDto> = emptyList(),
)
