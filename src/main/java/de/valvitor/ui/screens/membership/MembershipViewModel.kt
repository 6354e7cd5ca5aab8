/*
 * Holds a membership form as UI state, validates it locally and, only when validation passes,
 * sends a trimmed request to the repository. Edits arrive through update, which clears any error.
 * Submit reports back into the same state, either as a message plus document URI or as an error
 * text.
 */
package de.valvitor.ui.screens.membership

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.MembershipRequest
import de.valvitor.repositories.MembershipRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MembershipViewModel @Inject constructor(
    private val repository: MembershipRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(MembershipUiState())
    val state: StateFlow<MembershipUiState> = _state

    fun update(form: MembershipFormState) {
        // Dropping the error on every edit keeps a stale validation message from lingering while
        // the user types.
        _state.value = _state.value.copy(form = form, error = null)
    }

    fun submit() {
        val form = _state.value.form
        // Validation runs before any coroutine starts, so an invalid form never sets sending or
        // reaches the repository.
        val validationError = validate(form)
        if (validationError != null) {
            _state.value = _state.value.copy(error = validationError)
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, message = null, error = null)
            repository.submit(
                MembershipRequest(
                    vorname = form.vorname.trim(),
                    nachname = form.nachname.trim(),
                    strasse = form.strasse.trim(),
                    plz = form.plz.trim(),
                    ort = form.ort.trim(),
                    geburtsdatum = form.geburtsdatum.trim(),
                    email = form.email.trim(),
                    telefon = form.telefon.trim().ifBlank { null },
                    art = form.art,
                    lastschrift = form.lastschrift,
                    kontoinhaber = form.kontoinhaber.trim(),
                    iban = form.iban.trim(),
                    bic = form.bic.trim().ifBlank { null },
                    bank = form.bank.trim().ifBlank { null },
                    datenschutz = form.datenschutz,
                    satzung = form.satzung,
                ),
            ).onSuccess { document ->
                _state.value = _state.value.copy(sending = false, message = document.message, pdfUri = document.uri)
            }.onFailure {
                // The failure cause is discarded: the user sees only this fixed text, and sending
                // is reset so the form can be submitted again.
                _state.value = _state.value.copy(sending = false, error = "Beitrittsformular konnte nicht erstellt werden.")
            }
        }
    }

    /**
     * Returns the first failing rule's message, or null when all pass. Checks run in order, so for
     * an empty vorname with plz "123" the required-fields message wins over the PLZ message.
     */
    private fun validate(form: MembershipFormState): String? {
        val required = listOf(form.vorname, form.nachname, form.strasse, form.plz, form.ort, form.geburtsdatum, form.email, form.kontoinhaber, form.iban)
        if (required.any { it.isBlank() }) return "Bitte alle Pflichtfelder ausfüllen."
        // Because matches tests the whole string, both "1234" and "12345a" fail.
        if (!form.plz.matches(Regex("\\d{5}"))) return "Bitte eine gültige fünfstellige PLZ eingeben."
        if (!form.email.contains("@")) return "Bitte eine gültige E-Mail-Adresse eingeben."
        if (!form.lastschrift || !form.datenschutz || !form.satzung) return "Bitte die erforderlichen Einwilligungen bestätigen."
        return null
    }
}
