/*
 * A second do-nothing action object, returning Unit whenever it is invoked.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

private object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
