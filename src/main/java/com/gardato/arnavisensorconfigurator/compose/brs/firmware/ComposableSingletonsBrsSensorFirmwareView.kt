/*
 * Holds ready-made composable lambdas for the firmware screen: a fixed green label at 15 sp that
 * needs a RowScope receiver, and three lambdas that each render BrsSensorFirmwareView.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel

internal val lambda1: @Composable RowScope.() -> Unit = { Text("Выбрать файл", fontSize = 15.sp, color = colorResource(R.color.green)) }


/**
 * Lambdas two to four are identical; each builds a new BrsSharedViewModel from a directly
 * constructed Application() on every composition, so no view model state is shared between them or
 * kept across recompositions.
 */
internal val lambda2: @Composable () -> Unit = { BrsSensorFirmwareView(viewModel = BrsSharedViewModel(Application())) }


internal val lambda3: @Composable () -> Unit = { BrsSensorFirmwareView(viewModel = BrsSharedViewModel(Application())) }

internal val lambda4: @Composable () -> Unit =  { BrsSensorFirmwareView(viewModel = BrsSharedViewModel(Application())) }
