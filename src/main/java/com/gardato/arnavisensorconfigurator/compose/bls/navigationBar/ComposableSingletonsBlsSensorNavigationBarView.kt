/*
 * Holds a composable lambda that shows BlsSensorNavigationBarView with no arguments or state.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.navigationBar

import androidx.compose.runtime.Composable

internal val lambda1: @Composable () -> Unit = {
    BlsSensorNavigationBarView()
}
