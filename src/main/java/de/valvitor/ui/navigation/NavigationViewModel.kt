/*
 * Builds the navigation state from three repository lookups: the team list, whether public gallery
 * images exist, and login status with roles. Creating the view model starts a full load, and
 * refreshSession later updates only the login fields. Both write _state from viewModelScope
 * coroutines, so whichever finishes last decides those fields.
 */
package de.valvitor.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.valvitor.data.AuthStatusResponse
import de.valvitor.repositories.GalleryRepository
import de.valvitor.repositories.LoginRepository
import de.valvitor.repositories.MannschaftenRepository
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class NavigationViewModel @Inject constructor(
    private val mannschaftenRepository: MannschaftenRepository,
    private val galleryRepository: GalleryRepository,
    private val loginRepository: LoginRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(NavigationUiState())
    val state: StateFlow<NavigationUiState> = _state

    init {
        loadNavigationData()
    }

    fun refreshSession() {
        viewModelScope.launch {
            val status = loginRepository.status().getOrElse {
                AuthStatusResponse()
            }
            // copy keeps teams and the gallery flag. Roles merge top-level and user roles into a
            // set, so ["a"] plus ["a","b"] gives {"a","b"}, and a null user adds none.
            _state.value = _state.value.copy(
                loggedIn = status.isLoggedIn,
                roles = (status.roles + (status.user?.roles ?: emptyList())).toSet(),
            )
        }
    }

    fun loadNavigationData() {
        viewModelScope.launch {
            // Fetched in parallel; each request falls back to an empty default on failure.
            val teamsDeferred = async {
                mannschaftenRepository.fetchMannschaften().getOrDefault(emptyList())
            }
            val galleryDeferred = async {
                galleryRepository.hasPublicImages().getOrDefault(false)
            }
            val statusDeferred = async {
                loginRepository.status().getOrElse {
                    AuthStatusResponse()
                }
            }
            // All three requests are already running, so the order of these awaits does not
            // lengthen the total wait.
            val status = statusDeferred.await()
            val teams = teamsDeferred.await()
            val hasGalleryImages = galleryDeferred.await()
            // Replaces the whole state using positional arguments, which must match
            // NavigationUiState's parameter order.
            _state.value = NavigationUiState(
                teams,
                hasGalleryImages,
                status.isLoggedIn,
                (status.roles + (status.user?.roles ?: emptyList())).toSet(),
            )
        }
    }
}
