/*
 * A second string handler that ignores its argument and returns Unit.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private object NoOpStringAction2 : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
