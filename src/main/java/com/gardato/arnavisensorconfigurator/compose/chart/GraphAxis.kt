/*
 * Holds one chart axis: its tick values, and the value drawn at the axis's far end.
 */
package com.gardato.arnavisensorconfigurator.compose.chart

data class GraphAxis(val scale: List<Float>, val max: Float)
