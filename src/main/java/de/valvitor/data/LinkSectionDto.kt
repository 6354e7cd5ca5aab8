/*
 * Titled group of link items; title and list both default empty.
 */
package de.valvitor.data

data class LinkSectionDto(
    val title: String = "",
    val items: List<LinkItemDto> = emptyList(),
)
