/*
 * Holds the membership screen's form, sending flag, result texts and PDF URI.
 */
package de.valvitor.ui.screens.membership

data class MembershipUiState(
    val form: MembershipFormState = MembershipFormState(),
    val sending: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val pdfUri: String? = null,
)
