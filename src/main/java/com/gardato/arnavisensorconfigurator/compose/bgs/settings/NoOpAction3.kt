/*
 * Another empty action object, usable wherever a no-argument callback must be supplied.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private object NoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
