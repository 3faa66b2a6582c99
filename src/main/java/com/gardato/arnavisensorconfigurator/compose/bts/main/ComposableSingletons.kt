/*
 * Holds reusable composable lambdas for the main sensor screen: a green back-arrow icon for row
 * content and three identical lambdas that show BtsSensorMainView with a freshly built
 * BtsSharedViewModel.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.main

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

@Suppress("UnaccessedVariable")
object `ComposableSingletons$BtsSensorMainViewKt` {
    /**
     * The icon has a null contentDescription, so accessibility services get no label for it. The
     * auto-mirrored arrow flips in right-to-left layouts.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = colorResource(R.color.green)
        )
    }
    /**
     * These properties are var, so any code in this module can swap a lambda at runtime.
     */
    internal var lambda_2: @Composable () -> Unit = {
        BtsSensorMainView(viewModel = BtsSharedViewModel(Application()))
    }
    internal var lambda_3: @Composable () -> Unit = {
        BtsSensorMainView(viewModel = BtsSharedViewModel(Application()))
    }
    internal var lambda_4: @Composable () -> Unit = {
        BtsSensorMainView(viewModel = BtsSharedViewModel(Application()))
    }
}
