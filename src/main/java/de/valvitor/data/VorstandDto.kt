package de.valvitor.data

/**
 * A position nobody holds stays null.
 */
data class VorstandDto(
    val vorsitzender: BoardMemberDto? = null,
    val stellvertreter: BoardMemberDto? = null,
    val kassenwart: BoardMemberDto? = null,
    val schriftfuehrer: BoardMemberDto? = null,
    val sportwart: BoardMemberDto? = null,
    val jugendwart: BoardMemberDto? = null,
)
