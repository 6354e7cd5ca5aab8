package de.valvitor.data

/**
 * The league table sits two levels deep: table.table.leagueTable.
 */
data class TeamTableResponse(
    val table: TeamTable? = null,
) {
    data class TeamTable(
        val table: LeagueTableDto? = null,
    )
}
