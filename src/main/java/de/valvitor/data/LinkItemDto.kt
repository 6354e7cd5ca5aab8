/*
 * Labelled link; label, href and description each default to empty.
 */
package de.valvitor.data

data class LinkItemDto(
    val label: String = "",
    val href: String = "",
    val description: String = "",
)
