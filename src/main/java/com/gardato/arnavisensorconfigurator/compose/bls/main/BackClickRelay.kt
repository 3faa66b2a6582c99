package com.gardato.arnavisensorconfigurator.compose.bls.main

/** Forwards a back click to [onBackClick]. */
internal class BackClickRelay(
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // No extra handling; each click reaches onBackClick unchanged.
        onBackClick()
    }
}
