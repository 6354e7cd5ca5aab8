/*
 * User in an auth status reply; only id and name are nullable.
 */
package de.valvitor.data

data class AuthUserDto(
    val id: String? = null,
    val email: String = "",
    val name: String? = null,
    val roles: List<String> = emptyList(),
)
