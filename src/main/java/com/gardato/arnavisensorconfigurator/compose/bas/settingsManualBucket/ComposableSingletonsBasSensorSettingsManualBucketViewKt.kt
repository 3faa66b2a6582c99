/*
 * Package-level aliases for the two composable singletons, so callers share these exact instances.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualBucket

internal val lambda1 = ComposableSingletonsBasSensorSettingsManualBucketView1

internal val lambda2 = ComposableSingletonsBasSensorSettingsManualBucketView2
