/*
 * Declares the app's Application class, which Hilt uses as its dependency-injection root.
 */
package de.valvitor

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class HarheimerApplication : Hilt_HarheimerApplication()
