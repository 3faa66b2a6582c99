/*
 * Adapts the onBackClick callback into a function object whose invoke simply forwards the call.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

private class BasSensorMainViewBackLambda(
  private val onBackClick: () -> Unit,
  ) : () -> Unit {
    override fun invoke() {
        onBackClick()
    }
}
