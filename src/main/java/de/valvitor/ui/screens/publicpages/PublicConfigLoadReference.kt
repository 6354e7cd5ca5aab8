package de.valvitor.ui.screens.publicpages

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [PublicConfigViewModel.load]. */
internal class PublicConfigLoadReference(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, PublicConfigViewModel::class.java, "load", "load()V", 0),
    () -> Any? {
    /**
     * The receiver must be a PublicConfigViewModel, and each call starts a fresh load.
     */
    override fun invoke() {
        (receiver as PublicConfigViewModel).load()
    }
}
