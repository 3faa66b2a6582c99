/*
 * Enumerates the six manual types, from STORE through VIBRATION.
 */
package com.gardato.arnavisensorconfigurator.data

enum class BasManualType {
    STORE,
    ANGLE,
    ROTATION,
    BUCKET,
    BUCKET_TILT,
    VIBRATION
}
