/*
 * Takes a string and discards it, a do-nothing handler for string callbacks.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private object NoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
