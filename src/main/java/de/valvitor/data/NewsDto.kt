package de.valvitor.data

/**
 * A news item as the start page shows it; date is free text.
 */
data class NewsDto(
    val title: String = "",
    val content: String = "",
    val date: String? = null,
)
