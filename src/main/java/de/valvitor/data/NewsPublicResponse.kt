/*
 * Wraps a list of news items, which is empty when the field is absent.
 */
package de.valvitor.data

data class NewsPublicResponse(
    val news: List<NewsDto> = emptyList(),
)
