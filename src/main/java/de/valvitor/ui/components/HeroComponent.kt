/*
 * Draws a fixed-height, full-width banner: a remote image, a dark gradient, a title and subtitle,
 * and a call-to-action button. The outer Box draws its children in order, so the image is at the
 * back, the gradient is over it, and the text and button are on top.
 */
package de.valvitor.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
fun HeroComponent(
    imageUrl: String,
    title: String,
    subtitle: String,
    ctaText: String,
    onPrimaryCta: () -> Unit,
    heightDp: Int = 280
) {
    // heightDp sets both the container and the image, so with the default of 280 both are 280 dp
    // tall.
    Box(modifier = Modifier.fillMaxWidth().height(heightDp.dp)) {
        // Crop scales the image to cover the whole box and cuts off the overflow, so no empty
        // bands are left.
        AsyncImage(
            model = imageUrl,
            contentDescription = "Hero Image",
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(heightDp.dp)
        )
        // The gradient runs from 0x66-alpha black at the top, to clear in the middle, to denser
        // 0x88-alpha black at the bottom, which keeps the white text and the button readable on
        // any image.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0x66000000), Color.Transparent, Color(0x88000000))
                    )
                )
        )
        // The 20 dp padding insets the text and the button, and the button adds 16 dp of bottom
        // padding, so it sits 36 dp above the banner's bottom edge.
        Box(modifier = Modifier.matchParentSize().padding(20.dp)) {
            Column(modifier = Modifier.align(Alignment.CenterStart)) {
                Text(title, color = Color.White, style = MaterialTheme.typography.titleLarge)
                Text(subtitle, color = Color.White, style = MaterialTheme.typography.bodyMedium)
            }
            Surface(
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp).clip(RoundedCornerShape(12.dp))
            ) {
                Button(
                    onClick = onPrimaryCta,
                    modifier = Modifier,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text(ctaText, color = MaterialTheme.colorScheme.onPrimary, modifier = androidx.compose.ui.Modifier.padding(horizontal = 12.dp))
                }
            }
        }
    }
}
