package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationPerpendicular

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R

/**
 * This emits its children with no container of its own, so the caller's layout decides how they
 * stack and align.
 */
@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep1View(
) {
    Image(
        painter = painterResource(R.drawable.bas_manual_icon_rotation_left),
        contentDescription = "Angle",
        modifier = Modifier
            .size(40.dp)
    )

    Spacer(modifier = Modifier.height(10.dp))
    Text(
        text = "Вращение\nперпендикулярно оси",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 23.sp
    )

    Spacer(modifier = Modifier.height(5.dp))

    Text(
        text = "Применяется для контроля работы бетоносмесителеи\u0306 при расположении датчика параллельно оси вращения цистерны.",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )

    Spacer(modifier = Modifier.height(20.dp))

    Image(
        painter = painterResource(R.drawable.manual_warning_icon),
        contentDescription = "Warning",
        modifier = Modifier
            .size(20.dp)
    )

    Spacer(modifier = Modifier.height(10.dp))
    Text(
        text = "Необходимо строго соблюдать ориентацию корпуса датчика при установке в данном режиме для корректного определения направления вращения цистерны.",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 19.sp
    )
}

@Composable
private fun BasSensorSettingsManualRotationPerpendicularStep2View(
) {
    Text(
        text = "Вращение\nперпендикулярно оси",
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.green),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = 23.sp
    )

    Spacer(modifier = Modifier.height(10.dp))

    // Clip comes before background so the green fill takes the rounded corners. Padding comes
    // after background so the 13/5 dp inset sits inside the green badge.
    Text(
        text = "1",
        modifier = Modifier
            .clip(RoundedCornerShape(5.dp))
            .background(colorResource(R.color.green))
            .padding(horizontal = 13.dp, vertical = 5.dp),
        color = colorResource(R.color.text1),
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )

    Spacer(modifier = Modifier.height(10.dp))

    // The spans with an empty SpanStyle take their colour and Light weight from the Text below.
    // Only the middle span overrides them with green and Bold. The trailing spaces inside the
    // appended strings are the only word breaks between spans.
    val string = buildAnnotatedString {
        withStyle(
            SpanStyle()
        ) {
            append("Установить датчик на цистерну ")
        }
        withStyle(
            SpanStyle(
                color = colorResource(R.color.green),
                fontWeight = FontWeight.Bold,
            )
        ) {
            append("строго соблюдая ориентацию корпуса датчика ")
        }
        withStyle(
            SpanStyle()
        ) {
            append("(как на изображении)")
        }
    }
    Text(
        text = string,
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.text1),
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        lineHeight = 21.sp
    )

    Spacer(modifier = Modifier.height(15.dp))

    // Clipping before background rounds the light panel. The image's 10 dp top padding leaves a
    // strip of that panel visible above the picture.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Crop fills the full width and may cut off the picture's edges instead of leaving empty
        // bands.
        Image(
            painter = painterResource(id = R.drawable.bas_manual_rotation_perpendicular_slide_1_1),
            contentDescription = "Rotation",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            contentScale = ContentScale.Crop
        )
    }
}
