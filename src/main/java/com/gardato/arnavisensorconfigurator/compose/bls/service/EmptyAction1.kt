package com.gardato.arnavisensorconfigurator.compose.bls.service

/**
 * One shared instance, so every caller gets the same no-op.
 */
object EmptyAction1 : () -> Unit {
    override fun invoke() {
        // No action in this lambda
    }
}
