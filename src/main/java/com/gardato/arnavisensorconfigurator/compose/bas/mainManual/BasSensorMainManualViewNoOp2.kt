/*
 * A private function object that takes no arguments and does nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.mainManual

private object BasSensorMainManualViewNoOp2 : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
