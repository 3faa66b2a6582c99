/*
 * Shows the navigation view in the Compose preview, backed by a shared view model built on a newly
 * created Application instance.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.navigation

import android.app.Application

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel

@Composable
@Preview
fun BasSensorNavigationPreview() {
    BasSensorNavigationView(
        BasSharedViewModel(Application())
    )
}
