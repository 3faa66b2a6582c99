/*
 * Keeps composable content for the find-device screen as lambdas in object fields, so each read
 * gives the same instance. Four have a RowScope receiver for row-shaped slots; the last renders
 * FindDeviceView with fixed arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.findDevice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import java.util.Locale

// Shared composable lambdas used by FindDeviceView.
internal object `ComposableSingletons$FindDeviceViewKt` {

    /**
     * Green-tinted refresh icon filling its slot inside 5 dp padding; the null content description
     * leaves it unlabeled for accessibility services.
     */
    internal var lambda_1: @Composable (RowScope.() -> Unit) = {
        val refresh = Icons.Filled.Refresh
        val tint = colorResource(R.color.green)
        Icon(
            imageVector = refresh,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .padding(5.dp),
            tint = tint
        )
    }

    /**
     * Uppercases with Locale.ROOT, so the casing does not depend on the device language.
     */
    internal var lambda_2: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Предоставить".uppercase(Locale.ROOT),
            fontSize = 17.sp
        )
    }

    /**
     * uppercase() without a locale follows the device's default locale, unlike lambda_2.
     */
    internal var lambda_3: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Включить".uppercase(),
            fontSize = 17.sp
        )
    }

    /**
     * Same text and size as lambda_3, held as a separate instance.
     */
    internal var lambda_4: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Включить".uppercase(),
            fontSize = 17.sp
        )
    }

    /**
     * Passes null and true positionally to FindDeviceView.
     */
    internal var lambda_5: @Composable (() -> Unit) = {
        FindDeviceView(
            null,
            true,
        )
    }
}
