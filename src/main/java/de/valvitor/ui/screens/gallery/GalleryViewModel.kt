/*
 * Holds a gallery's image list, fetched through GalleryRepository, together with loading and error
 * flags exposed as read-only StateFlows; nothing is fetched until load() is called.
 */
package de.valvitor.ui.screens.gallery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.repositories.GalleryRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GalleryViewModel @Inject constructor(
    private val repo: GalleryRepository
) : ViewModel() {

    private val _images = MutableStateFlow<List<String>>(emptyList())
    val images: StateFlow<List<String>> = _images

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            // Clearing the earlier message first stops a retry from showing a stale error while it
            // loads.
            _error.value = null
            // A success replaces the list. A failure keeps the previous list and stores the
            // exception's message, or the fallback text if there is none.
            repo.fetchImages()
                .onSuccess { _images.value = it }
                .onFailure { _error.value = it.message ?: "Fehler" }
            _loading.value = false
        }
    }
}
