package com.gardato.arnavisensorconfigurator.compose.bts.navigation

import android.app.Application
import androidx.compose.runtime.Composable
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

// Navigation view backed by a fresh view model, with the remaining parameters left at their defaults.
internal val lambda1: @Composable () -> Unit = {
    BtsSensorNavigationView(BtsSharedViewModel(Application()))
}
