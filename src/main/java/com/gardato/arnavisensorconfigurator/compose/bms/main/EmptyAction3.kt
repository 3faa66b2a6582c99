/*
 * A single shared no-op callback; calling it returns Unit and changes nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.main

internal object EmptyAction3 : () -> Unit {
    override fun invoke() = Unit
}
