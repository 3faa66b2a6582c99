/*
 * Pairs a highlighted area's Compose offset and size with its caption, triangle position, sort
 * value and scroll direction.
 */
package com.gardato.arnavisensorconfigurator.data

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntSize

/**
 * Both caption fields default to null, and sort defaults to zero.
 */
data class TrainingModeElement (
    val highlightPosition: Offset,
    val highlightSize: IntSize,
    val annotatedDescription: AnnotatedString? = null,
    val description: String? = null,
    val descriptionTrianglePosition: TrainingModeDescriptionTrianglePosition,
    val sort: Int = 0,
    val scrollDirection: TrainingModeScrollDirection = TrainingModeScrollDirection.NONE
)
