/*
 * Shows text that shrinks its own font until the last visible line is no longer cut off with an
 * ellipsis. The current size is held in remembered state, and each layout pass that finds an
 * ellipsis lowers it, which redraws the text and measures it again. A preview renders one sample
 * inside the app theme.
 */
package com.gardato.arnavisensorconfigurator.compose.extension

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun ResponsiveTextView(
    modifier: Modifier = Modifier,
    text: String,
    textAlign: TextAlign = TextAlign.Center,
    textStyle: TextStyle,
    targetTextSizeHeight: TextUnit = textStyle.fontSize,
    maxLines: Int = 1,
) {
    // The remember has no keys, so a new text or target size does not reset it, and the size only
    // ever goes down.
    val textSize = remember { mutableStateOf(targetTextSizeHeight) }
    // Each step keeps 90% of the size, so 22sp becomes 19.8sp and then 17.82sp.
    val scaleReductionInterval = 0.9f

    Text(
        text = text,
        modifier = modifier,
        color = textStyle.color,
        fontSize = textSize.value,
        fontStyle = textStyle.fontStyle,
        fontWeight = textStyle.fontWeight,
        fontFamily = textStyle.fontFamily,
        textAlign = textAlign,
        lineHeight = textStyle.lineHeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,

        // Shrink the font step by step until the last line is no longer ellipsized
        onTextLayout = { textLayoutResult ->
            if (textLayoutResult.isLineEllipsized(textLayoutResult.lineCount - 1)) {
                // Writing the state triggers a new layout and another callback, which repeats
                // until the last line, index lineCount - 1, fits.
                textSize.value *= scaleReductionInterval
            }
        }
    )
}

@Preview
@Composable
fun ResponsiveTextViewPreview() {
    ArnaviSensorConfiguratorTheme {

        // The target size comes from titleLarge's font size, since none is passed.
        ResponsiveTextView(
            modifier = Modifier,
            textStyle = MaterialTheme.typography.titleLarge,
            text = "Nav-nD v2 Configuration",
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
