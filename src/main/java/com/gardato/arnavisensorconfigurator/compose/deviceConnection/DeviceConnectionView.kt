/*
 * Draws a full-screen dimmed overlay with a centered card holding a spinner, a two-step progress
 * message and a button. The caller supplies isSecondStep to choose which step's message appears,
 * and onBackClick, which the button calls directly. The view keeps no state of its own, and a
 * preview renders it inside the app theme.
 */
package com.gardato.arnavisensorconfigurator.compose.deviceConnection

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * The defaults let it be called with no arguments, which shows step one with a button that does
 * nothing.
 */
@Composable
fun DeviceConnectionView(
    isSecondStep: Boolean = false,
    onBackClick: () -> Unit = {},
) {
    // The outer column fills the screen with 30% black and centers the card on both axes.
    Column (
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.3f))
            .fillMaxSize()
            // Swallow presses so the UI behind the overlay can't be tapped
            .pointerInput(Unit) {
                // Because the key is Unit, the gesture handler runs for the composable's whole
                // lifetime rather than restarting on recomposition.
                detectTapGestures(onPress = {})
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        // Modifier order matters: clipping before background rounds the fill, and padding before
        // width makes 200dp the inner width, so the card is 240dp wide.
        Column (
            modifier = Modifier
                .clip(RoundedCornerShape(3.dp))
                .background(colorResource(R.color.secondary))
                .padding(20.dp)
                .width(200.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .height(30.dp)
                    .width(30.dp),
                color = MaterialTheme.colorScheme.primary,
                trackColor = Color.White
            )
            // False shows "Connecting to device (1/2)" and true shows "Requesting device
            // parameters (2/2)".
            Text(
                text = if (!isSecondStep) "Подключение к устройству (1/2)" else "Запрос параметров устройства (2/2)",
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(10.dp))
            // The button's content comes from a prebuilt composable lambda.
            Button(onClick = onBackClick,
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.primary_light)),
                content = ComposableSingletonsDeviceConnectionView.lambda1
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun DeviceConnectionViewPreview() {
    // Wraps a prebuilt composable lambda in the app theme so the preview matches the app's colors.
    ArnaviSensorConfiguratorTheme(ComposableSingletonsDeviceConnectionView.lambda2)
}
