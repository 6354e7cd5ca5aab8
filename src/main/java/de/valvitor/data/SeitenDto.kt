package de.valvitor.data

/**
 * CMS pages as HTML; links is the HTML fallback for linksStructured.
 */
data class SeitenDto(
    val ueberUns: String? = null,
    val geschichte: String? = null,
    val satzung: SatzungDto? = null,
    val links: String = "",
    val linksStructured: List<LinkSectionDto> = emptyList(),
)
