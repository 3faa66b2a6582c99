/*
 * Singleton composable lambda that renders BasSensorSettingsManualBucketView, called with no
 * arguments; every caller shares the one instance.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

import androidx.compose.runtime.Composable

internal object ComposableSingletonsBasSensorSettingsManualBucketView1: @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BasSensorSettingsManualBucketView()
    }
}
