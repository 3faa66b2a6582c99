/*
 * Lists seven positions for the triangle on a description.
 */
package com.gardato.arnavisensorconfigurator.data

enum class TrainingModeDescriptionTrianglePosition {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT,
    BOTTOM_TRIPLE
}
