/*
 * Holds a composable lambda that builds a new BlsSharedViewModel on a fresh Application each run
 * and shows BlsSensorNavigationView with it.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.navigation

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal val lambda1: @Composable () -> Unit = {
    val vm = BlsSharedViewModel(Application())
    BlsSensorNavigationView(vm)
}
