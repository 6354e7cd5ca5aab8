package de.valvitor.data

/**
 * season is the slug of the season the server answered for.
 */
data class SpielplanResponse(
    val data: List<SpielDto> = emptyList(),
    val seasons: List<SeasonDto> = emptyList(),
    val season: String = "",
)
