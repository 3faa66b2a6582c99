/*
 * Click handler that forwards each invocation to the supplied back callback.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.main

internal class BrsSensorMainBackClick(private val onBackClick: () -> Unit) : () -> Unit {

    override fun invoke() {
        onBackClick()
    }
}
