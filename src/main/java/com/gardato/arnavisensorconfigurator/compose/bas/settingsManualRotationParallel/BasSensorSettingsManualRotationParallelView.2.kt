package com.gardato.arnavisensorconfigurator.compose.bas.settingsManualRotationParallel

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

// Intro step: explains the parallel-to-axis rotation mode and warns about sensor orientation.
@Composable
private fun BasSensorSettingsManualRotationParallelStep1View() {
    // These elements have no layout of their own, so their stacking and centring depend on the
    // caller's layout scope.
    Image(
        painter = painterResource(R.drawable.bas_manual_icon_rotation_left),
        contentDescription = "Angle",
        modifier = Modifier
            .size(40.dp)
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вращение\nпараллельно оси",
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.green),
        lineHeight = 23.sp
    )
    Spacer(modifier = Modifier.height(5.dp))
    // The escape is a combining mark and must stay directly after its base letter so both render
    // as one character.
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Применяется для контроля работы бетоносмесителеи\u0306 при расположении датчика параллельно оси вращения цистерны.",
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1),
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
        modifier = Modifier.fillMaxWidth(),
        text = "Необходимо строго соблюдать ориентацию корпуса датчика при установке в данном режиме для корректного определения направления вращения цистерны.",
        fontSize = 15.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1),
        lineHeight = 19.sp
    )
}

// Step 1 of the installation: mount the sensor as shown on the slide.
@Composable
private fun BasSensorSettingsManualRotationParallelStep2View() {
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = "Вращение\nпараллельно оси",
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.green),
        lineHeight = 23.sp
    )
    Spacer(modifier = Modifier.height(10.dp))
    // Clip comes before background so the fill is rounded, and padding comes after it so the 13 dp
    // and 5 dp inset is also filled green.
    Text(
        modifier = Modifier
            .clip(
                shape = RoundedCornerShape(
                    5.dp
                )
            )
            .background(colorResource(R.color.green))
            .padding(
                horizontal = 13.dp,
                vertical = 5.dp,
            ),
        text = "1",
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1)
    )
    Spacer(modifier = Modifier.height(10.dp))
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = buildAnnotatedString {
            withStyle(style = SpanStyle()) {
                append("Установить датчик на цистерну ")
            }
            // This span's colour and weight replace the Light weight and text1 colour set on the
            // Text; the empty spans around it keep those defaults.
            withStyle(
                style = SpanStyle(
                    color = colorResource(R.color.green),
                    fontWeight = FontWeight.Bold
                )
            ){
                // The trailing space separates this span from the next one, which starts with no
                // space of its own.
                append("строго соблюдая ориентацию корпуса датчика ")
            }
            withStyle(style = SpanStyle()) {
                append("(как на изображении)")
            }
        },
        fontSize = 17.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center,
        color = colorResource(R.color.text1),
        lineHeight = 21.sp
    )
    Spacer(modifier = Modifier.height(15.dp))
    // Clipping before background rounds the light panel and also cuts the image's corners to the
    // same 15 dp radius.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(colorResource(R.color.primary_light))
    ) {
        // The top padding leaves a 10 dp strip of panel colour above the picture; Crop fills the
        // width and cuts off any overflow instead of letterboxing.
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            painter = painterResource(R.drawable.bas_manual_rotation_parallel_slide_1_1),
            contentDescription = "Angle",
            contentScale = ContentScale.Crop
        )

    }
}
