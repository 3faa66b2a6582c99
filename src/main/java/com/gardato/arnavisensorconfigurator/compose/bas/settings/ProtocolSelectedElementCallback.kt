/*
 * Layout callback that registers the protocol selector's root position and size under the
 * protocolSelected key in the caller's map. It writes only when detectionModeValue is above 0 and
 * isShowManualSensor is set; otherwise an older entry is left untouched.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import com.gardato.arnavisensorconfigurator.data.TrainingModeDescriptionTrianglePosition
import com.gardato.arnavisensorconfigurator.data.TrainingModeElement
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

internal class ProtocolSelectedElementCallback(
    private val manualElements: MutableMap<String, TrainingModeElement>,
    private val sharedUiStateDelegate: State<BasSensorSharedState>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoordinates: LayoutCoordinates) {
        if (
            sharedUiStateDelegate.value.detectionModeValue > 0 &&
            sharedUiStateDelegate.value.isShowManualSensor
        ) {
            // Unlike the threshold callbacks, the description goes in the third argument as a
            // styled AnnotatedString, the plain-string argument is null, and the pointer sits at
            // the top center.
            manualElements["protocolSelected"] = TrainingModeElement(
                layoutCoordinates.positionInRoot(),
                layoutCoordinates.size,
                buildAnnotatedString {
                    // An empty SpanStyle keeps the first line in the default style. It says there
                    // are three advert transmission formats.
                    withStyle(
                        style = SpanStyle(),
                    ) {
                        append("Три варианта форматов передачи адверта.\n")
                    }
                    // This second span is drawn in red and warns that the parameter is only for
                    // experienced users.
                    withStyle(style = SpanStyle(color = Color.Red)) {
                        append("Этот параметр только для опытных пользователеи\u0306.")
                    }
                },
                null,
                TrainingModeDescriptionTrianglePosition.TOP_CENTER,
                0,
            )
        }
    }
}
