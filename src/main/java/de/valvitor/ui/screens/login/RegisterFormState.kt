/*
 * Holds the registration form's field values. All strings start blank and showBirthday starts
 * false.
 */
package de.valvitor.ui.screens.login

data class RegisterFormState(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val birthDate: String = "",
    val password: String = "",
    val passwordRepeat: String = "",
    val showBirthday: Boolean = false,
)
