/*
 * Holds reusable composable lambdas for the firmware screen. One draws a green 15 sp text label
 * into a row-scoped slot. The other three each render BlsSensorFirmwareView with a view model
 * built from a bare Application instance.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

/**
 * The RowScope receiver lets this be passed directly as row content; the label text is hard-coded,
 * not read from resources.
 */
internal val lambda1: @Composable() (RowScope.() -> Unit) = {
    Text(
     text = "Выбрать файл",
     color = colorResource(R.color.green),
     fontSize = 15.sp
    )
}

// Preview content: the firmware view backed by a standalone view model
internal val lambda2: @Composable() (() -> Unit) = {
    BlsSensorFirmwareView(
      viewModel =
        BlsSharedViewModel(
           Application()))
}

/**
 * Identical to lambda2; the view model is created in the composable body, so each run builds a new
 * one.
 */
internal val lambda3: @Composable() (() -> Unit) = {
    BlsSensorFirmwareView(
      viewModel =
        BlsSharedViewModel(
           Application()))
}

internal val lambda4: @Composable() (() -> Unit) = {
    BlsSensorFirmwareView(
      viewModel =
        BlsSharedViewModel(
           Application()))
}
