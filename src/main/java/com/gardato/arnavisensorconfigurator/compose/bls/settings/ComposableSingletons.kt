/*
 * Holds reusable composable lambdas in a singleton object, so each is built once and can be passed
 * around as a fixed value. Four take a RowScope receiver and draw a label in the text1 color at
 * 16sp. The other three take no receiver and render BlsSensorSettingsView.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.extension.ResponsiveTextView
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

// Button contents and previews shared by BlsSensorSettingsView
internal object `ComposableSingletons$BlsSensorSettingsViewKt` {

    /**
     * The RowScope receiver lets this lambda fill any Row-scoped content slot, such as a button's
     * content.
     */
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(
            text = "СОХРАНИТЬ",
            color = colorResource(id = R.color.text1),
            fontSize = 16.sp
        )
    }

    /**
     * Pads the label by 10dp on the left and right.
     */
    val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Установить",
            modifier = Modifier.padding(horizontal = 10.dp),
            color = colorResource(id = R.color.text1),
            fontSize = 16.sp
        )
    }

    val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Установить",
            modifier = Modifier.padding(horizontal = 10.dp),
            color = colorResource(id = R.color.text1),
            fontSize = 16.sp
        )
    }

    /**
     * Uses ResponsiveTextView with maxLines set to 1, which limits this longer label to a single
     * line.
     */
    val `lambda-4`: @Composable RowScope.() -> Unit = {
        ResponsiveTextView(
            modifier = Modifier.padding(horizontal = 10.dp),
            text = "ОТКАЛИБРОВАТЬ БЕЗ ТОПЛИВА",
            textStyle = TextStyle(
                color = colorResource(id = R.color.text1),
                fontSize = 16.sp
            ),
            maxLines = 1
        )
    }

    /**
     * Builds a new BlsSharedViewModel from a directly constructed Application each time this
     * lambda runs.
     */
    val `lambda-5`: @Composable () -> Unit = {
        BlsSensorSettingsView(BlsSharedViewModel(Application()))
    }

    val `lambda-6`: @Composable () -> Unit = {
        BlsSensorSettingsView(BlsSharedViewModel(Application()))
    }

    val `lambda-7`: @Composable () -> Unit = {
        BlsSensorSettingsView(BlsSharedViewModel(Application()))
    }
}
