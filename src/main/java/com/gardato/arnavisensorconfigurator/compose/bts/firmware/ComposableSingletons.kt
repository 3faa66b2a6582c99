/*
 * Holds reusable composable lambdas for the firmware screen. One draws a green 15sp text label and
 * needs a RowScope receiver. The other three each render BtsSensorFirmwareView with a newly built
 * BtsSharedViewModel.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

@Suppress("UnaccessedVariable")
object `ComposableSingletons$BtsSensorFirmwareViewKt` {
    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Text("Выбрать файл", color = colorResource(R.color.green), fontSize = 15.sp)
    }
    /**
     * Every run builds a new BtsSharedViewModel around a new Application, so these lambdas share
     * no view-model state with each other or between recompositions.
     */
    internal var lambda_2: @Composable () -> Unit = {
        BtsSensorFirmwareView(viewModel = BtsSharedViewModel(Application()))
    }
    internal var lambda_3: @Composable () -> Unit = {
        BtsSensorFirmwareView(viewModel = BtsSharedViewModel(Application()))
    }
    internal var lambda_4: @Composable () -> Unit = {
        BtsSensorFirmwareView(viewModel = BtsSharedViewModel(Application()))
    }
}
