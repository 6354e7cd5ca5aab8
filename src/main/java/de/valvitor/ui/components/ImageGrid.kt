/*
 * Shows a list of image sources as a three-column grid of square thumbnails and opens a tapped one
 * full screen in a dialog. One remembered nullable value holds the chosen source. Clicking a cell
 * sets it, the dialog is shown while it is non-null, and dismissing the dialog or pressing Close
 * sets it back to null.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import coil.compose.AsyncImage

@Composable
fun ImageGrid(images: List<String>, modifier: Modifier = Modifier) {
    // Null means no dialog is open; remember keeps the value across recompositions, but not across
    // configuration changes.
    var selected by remember { mutableStateOf<String?>(null) }
    // Fixed(3) gives three equal columns at any width; the grid's 8dp padding plus each card's 4dp
    // leaves 12dp at the edges and 8dp between cells.
    LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = modifier.padding(8.dp)) {
        items(images) { img ->
            Card(modifier = Modifier.padding(4.dp)) {
                // Crop fills the square cell and cuts off whatever overflows it.
                AsyncImage(
                    model = img,
                    contentDescription = "Gallery image",
                    modifier = Modifier
                        // square cell
                        .aspectRatio(1f)
                        .clickable { selected = img },
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
    if (selected != null) {
        Dialog(onDismissRequest = { selected = null }) {
            Surface(modifier = Modifier.fillMaxSize()) {
                Box(contentAlignment = Alignment.Center) {
                    // Fit shows the whole image scaled down inside the dialog, so nothing is cut
                    // off.
                    AsyncImage(
                        model = selected,
                        contentDescription = "Full image",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                    // The Button comes after the image in the Box, so it is drawn on top in the
                    // corner.
                    Button(
                        onClick = { selected = null },
                        modifier = Modifier.align(Alignment.TopEnd),
                        colors = ButtonDefaults.buttonColors()
                    ) { Text("Close") }
                }
            }
        }
    }
}
