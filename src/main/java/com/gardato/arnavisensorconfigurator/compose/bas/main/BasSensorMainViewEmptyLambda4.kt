/*
 * A no-op function object; invoking it returns immediately without effects.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

private object BasSensorMainViewEmptyLambda4 : () -> Unit {
    override fun invoke() { }
}
