/*
 * Marker interface with no members, letting types share one supertype.
 */
package com.gardato.arnavisensorconfigurator.interfaces

interface BleDeviceMiniData
