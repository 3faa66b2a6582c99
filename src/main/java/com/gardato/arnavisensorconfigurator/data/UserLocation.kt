/*
 * Holds a latitude and longitude, both 0.0 by default.
 */
package com.gardato.arnavisensorconfigurator.data

data class UserLocation(val latitude: Double = 0.0, val longitude: Double = 0.0)
