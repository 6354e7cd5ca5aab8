/*
 * Shared building blocks for the public pages. PublicPage lays out a scrolling list that starts
 * with a header item (optional back button, title, optional subtitle), and the caller's items
 * follow it. PublicCard is a white elevated container with an optional title, and PublicError and
 * PublicEmpty are built on it. HtmlContent shows an HTML string in a platform TextView with
 * tappable links. openPublicUri passes web and mail links through unchanged, builds an address on
 * SERVER_URL for any other value, and hands the result to the system.
 */
package de.valvitor.ui.screens.publicpages

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import androidx.navigation.NavController
import de.valvitor.SERVER_URL
import de.valvitor.ui.theme.accent100
import de.valvitor.ui.theme.accent500
import de.valvitor.ui.theme.accent700
import de.valvitor.ui.theme.accent900
import de.valvitor.ui.theme.primary100
import de.valvitor.ui.theme.primary600
import android.graphics.Color as AndroidColor

@Composable
fun PublicPage(
    navController: NavController,
    showBackNavigation: Boolean,
    title: String,
    subtitle: String? = null,
    content: LazyListScope.() -> Unit
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xfffafafa)),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Back button, title and subtitle form a single lazy item, so the 16dp spacing applies
        // between this header and the caller's items, not inside the header.
        item {
            if (showBackNavigation) {
                // The back button appears only when showBackNavigation is true, and tapping it
                // pops the current destination off the NavController's stack.
                TextButton(onClick = { navController.popBackStack() }) {
                    Icon(
                        Icons.AutoMirrored.Rounded.ArrowBack,
                        "Zurück"
                    )
                }
            }

            Text(title, color = accent900, style = MaterialTheme.typography.displayLarge, modifier = Modifier.padding(top = 18.dp))

            if (subtitle != null) {
                Text(
                    subtitle,
                    color = accent500,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }

        // Runs in the same LazyListScope, so the caller's items come after the header and share
        // its padding and spacing.
        content()
    }
}

@Composable
fun PublicCard(title: String? = null, content: @Composable () -> Unit) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = Color.White,
        shadowElevation = 2.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(17.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // With a null title the card holds only the content, which still gets the 17dp padding
            // and 9dp gaps.
            if (title != null) {
                Text(title, color = accent900, style = MaterialTheme.typography.titleLarge)
            }

            content()
        }
    }
}

@Composable
fun PublicLoading() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = primary600)
    }
}

@Composable
fun PublicError(message: String, retry: () -> Unit) {
    // The card has no title, and the retry lambda is passed straight to the button's onClick.
    PublicCard {
        Text(message, color = MaterialTheme.colorScheme.error)
        Button(onClick = retry, colors = ButtonDefaults.buttonColors(containerColor = primary600)) {
            Text("Erneut versuchen")
        }
    }
}

@Composable
fun HtmlContent(html: String) {
    // The factory builds and styles the TextView once, and update sets the parsed HTML after
    // creation and again whenever a recomposition brings a new html value.
    AndroidView(
        factory = { context ->
            TextView(context).apply {
                textSize = 17f
                setTextColor(AndroidColor.rgb(63, 63, 70))
                // Without a link movement method, anchors in the spanned text are drawn but do not
                // react to taps.
                movementMethod = LinkMovementMethod.getInstance()
                // No extra spacing is added, and each line's height is multiplied by 1.2.
                setLineSpacing(0f, 1.2f)
            }
        },
        update = {
            it.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
        },
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Example: with SERVER_URL ending in "/" and value "/impressum", trimming on both sides leaves
 * exactly one slash between the server part and "impressum".
 */
fun openPublicUri(context: Context, value: String) {
    // Relative paths are resolved against the public server
    val uri = if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("mailto:")) {
        value
    } else {
        "${SERVER_URL.trimEnd('/')}/${value.trimStart('/')}"
    }
    // ACTION_VIEW leaves the choice of app to the system, and startActivity throws
    // ActivityNotFoundException when no installed app can handle the URI.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
}

@Composable
fun PublicEmpty(text: String) {
    PublicCard { Text(text, color = accent500) }
}

/** Placeholder cards while a list loads. */
@Composable
fun LoadingState(count: Int) {
    // The spinner comes first, then count grey blocks of 72dp. With a count of zero or below,
    // repeat draws no blocks and only the spinner is shown.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PublicLoading()
        repeat(count) {
            Surface(shape = RoundedCornerShape(8.dp), color = accent100, modifier = Modifier.fillMaxWidth().height(72.dp)) {}
        }
    }
}

@Composable
fun PublicMessage(title: String, text: String) {
    // Uses a primary100 tint and no shadow, unlike the white, elevated PublicCard.
    Surface(shape = RoundedCornerShape(8.dp), color = primary100) {
        Column(Modifier.fillMaxWidth().padding(17.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, color = accent900, style = MaterialTheme.typography.titleLarge)
            Text(text, color = accent700)
        }
    }
}
