/*
 * A single shared no-op callback; calling it returns Unit and changes nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.main

internal object EmptyAction4 : () -> Unit {
    override fun invoke() = Unit
}
