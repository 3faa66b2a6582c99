/*
 * A second singleton no-argument callback that likewise returns at once, doing nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

internal object BasSensorSettingsManualBucketViewLambda2: () -> Unit {
    override fun invoke() {
    }
}
