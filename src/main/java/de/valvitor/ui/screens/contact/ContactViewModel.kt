/*
 * Keeps a contact form's text fields and send status as state flows that a UI reads and writes
 * through the on-setters. send validates the trimmed fields and posts them through the repository
 * in the view model's coroutine scope, reporting the outcome as a message in result.
 */
package de.valvitor.ui.screens.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.ContactRequest
import de.valvitor.repositories.ContactRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ContactViewModel @Inject constructor(private val repo: ContactRepository) : ViewModel() {
    private val _name = MutableStateFlow("")
    val name: StateFlow<String> = _name
    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email
    private val _message = MutableStateFlow("")
    val message: StateFlow<String> = _message
    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending
    private val _result = MutableStateFlow<String?>(null)
    val result: StateFlow<String?> = _result

    fun onName(v: String) { _name.value = v }
    fun onEmail(v: String) { _email.value = v }
    fun onMessage(v: String) { _message.value = v }

    fun send() {
        val n = _name.value.trim(); val e = _email.value.trim(); val m = _message.value.trim()
        // Validation runs before launching, so a blank or whitespace-only field only sets the
        // message; no request is made and sending stays false.
        if (n.isEmpty() || e.isEmpty() || m.isEmpty()) { _result.value = "Bitte alle Felder ausfüllen"; return }
        viewModelScope.launch {
            _sending.value = true
            try {
                    val resp = repo.sendContact(ContactRequest(n, e, m))
                    // Fields are cleared only on a successful response. A non-success code or a
                    // thrown exception keeps the input, and finally resets sending in every case.
                    if (resp.isSuccessful) { _result.value = "Nachricht gesendet"; _name.value = ""; _email.value = ""; _message.value = "" }
                    else _result.value = "Fehler: ${resp.code()}"
                } catch (ex: Exception) { _result.value = "Netzwerkfehler" } finally { _sending.value = false }
        }
    }
}
