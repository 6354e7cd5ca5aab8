/*
 * Shows a gallery screen whose content follows three state flows from the view model: a centred
 * spinner while loading, else an error text when error is set, otherwise the image grid.
 */
package de.valvitor.ui.screens.gallery

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import de.valvitor.ui.components.ImageGrid

@Composable
fun GalleryScreen(viewModel: GalleryViewModel = hiltViewModel()) {
    val images by viewModel.images.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (loading) CircularProgressIndicator() else if (error != null) Text("Fehler: $error") else ImageGrid(images)
    }

    // Keyed on Unit, so load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }
}
