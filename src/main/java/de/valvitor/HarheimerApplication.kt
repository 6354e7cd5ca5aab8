package de.valvitor

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class HarheimerApplication : Application()
