/*
 * Placeholder () -> Unit whose invoke returns Unit without doing anything.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

private class NoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
