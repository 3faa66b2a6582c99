/*
 * Renders HlsSensorSettingsView in the app theme as three design-time previews at the default
 * size, 500 by 500 dp and 1000 by 1000 dp, so its layout can be checked at different widths.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Preview
@Composable
fun HlsSensorSettingsViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // viewModel() takes the view model type from the parameter and gets it from the current
        // ViewModelStoreOwner.
        HlsSensorSettingsView(viewModel())
    }
}

@Preview(widthDp = 500, heightDp = 500)
@Composable
fun HlsSensorSettingsViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        HlsSensorSettingsView(
            viewModel()
        )
    }
}

@Preview(widthDp = 1000, heightDp = 1000)
@Composable
fun HlsSensorSettingsViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        HlsSensorSettingsView(
            viewModel()
        )
    }
}
