/*
 * Singleton no-argument callback; invoking it returns immediately and changes no state.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

internal object BasSensorSettingsManualBucketViewLambda1: () -> Unit {
    override fun invoke() {
    }
}
