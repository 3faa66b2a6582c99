/*
 * A second singleton composable lambda with the same behaviour, also rendering
 * BasSensorSettingsManualBucketView with no arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

import androidx.compose.runtime.Composable

internal object ComposableSingletonsBasSensorSettingsManualBucketView2: @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BasSensorSettingsManualBucketView()
    }
}
