/*
 * Renders BmsSensorNavigationView in the Compose preview pane, giving it a BmsSharedViewModel
 * built on a bare Application instance.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.navigation

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

@Composable
@Preview
private fun BmsSensorNavigationViewAppPreview() {
    BmsSensorNavigationView(
        viewModel = BmsSharedViewModel(Application())
    )
}
