/*
 * Starts the single Compose screen tree: onCreate passes App to setContent, and App wraps the
 * navigation graph in the app theme so every destination renders themed.
 */
package de.valvitor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import dagger.hilt.android.AndroidEntryPoint
import de.valvitor.ui.navigation.HarheimerNavGraph
import de.valvitor.ui.theme.HarheimerTheme

/**
 * Single-Activity Compose app.
 *
 * @AndroidEntryPoint is required for `hiltViewModel()` -> @HiltViewModel injection to resolve
 * against this Activity.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            App()
        }
    }
}

@Composable
fun App() {
    HarheimerTheme {
        HarheimerNavGraph()
    }
}

/**
 * Renders the same App in the IDE preview without starting the Activity.
 */
@Preview
@Composable
fun PreviewMain() {
    App()
}
