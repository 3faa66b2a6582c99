/*
 * Holds composable lambdas as static fields. Two are for a Row scope: a green back-arrow icon and
 * a "калибровка" label at 14 sp. The other three each render BasSensorMainView.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.main

import android.app.Application

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

internal object BasSensorMainViewComposableSingletons {
    @JvmField
    var lambda1: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            null,
            tint = colorResource(R.color.green)
        )
    }

    @JvmField
    var lambda2: @Composable RowScope.() -> Unit = {
        Text("калибровка", color = colorResource(R.color.text1),
            fontSize = 14.sp)
    }

    /**
     * Each call builds a new BasSharedViewModel over a freshly constructed Application, not the
     * running app's, so these three lambdas share no view model with each other or with the live
     * screen.
     */
    @JvmField
    var lambda3: @Composable () -> Unit = {
        BasSensorMainView(BasSharedViewModel(Application()))
    }

    @JvmField
    var lambda4: @Composable () -> Unit = {
        BasSensorMainView(BasSharedViewModel(Application()))
    }

    @JvmField
    var lambda5: @Composable () -> Unit = {
        BasSensorMainView(BasSharedViewModel(Application()))
    }
}
