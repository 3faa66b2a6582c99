/*
 * Draws a dark, half-transparent rounded banner with a message on the left and a green clickable
 * label on the right that invokes the caller's callback. Two previews render it inside the app
 * theme on a black background.
 */
package com.gardato.arnavisensorconfigurator.compose.needAuth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun NeedAuthView(
    onAuthClick: () -> Unit = {},
) {
    // Padding order matters here: the first 15dp horizontal padding sits outside the clip and
    // background as a margin, while the later padding sits inside the dark box and spaces the text
    // from its edges.
    Row(
        modifier = Modifier
            .padding(horizontal = 15.dp)
            .clip(MaterialTheme.shapes.medium)
            .background(Color.Black.copy(alpha = 0.5f))
            .padding(horizontal = 20.dp, vertical = 15.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {

        Text(
            text = "Необходима авторизация",
            color = colorResource(R.color.text1),
            fontSize = 14.sp,
        )

        // The weighted spacer takes all leftover row width, pushing the second label to the far
        // end.
        Spacer(
            Modifier.weight(1f)
        )

        Text(
            modifier = Modifier
                .clickable {
                    // With the default empty lambda, as in both previews, clicks do nothing.
                    onAuthClick()
                },
            text = "Авторизация",
            color = colorResource(R.color.green),
            fontSize = 14.sp,
        )

    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun NeedAuthViewPreview() {
    ArnaviSensorConfiguratorTheme {
        NeedAuthView()
    }
}

/**
 * Uses the same settings and default view as the preview above.
 */
@Preview(
    showBackground = true,
    backgroundColor = 0xFF000000
)
@Composable
fun NeedAuthViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        NeedAuthView()
    }
}
