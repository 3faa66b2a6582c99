/*
 * Supplies composable lambdas for the BGS settings screen. One renders the save label as Text with
 * a RowScope receiver, so it can only be passed to Row-scoped content slots. The other three are
 * identical and render BgsSensorSettingsView over a newly built BgsSharedViewModel.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BgsSharedViewModel

/**
 * The colour is resolved from R.color.text1 at composition, so it follows the active resource
 * qualifiers, while the label string is a hard-coded literal.
 */
@Suppress("ktlint:standard:property-naming")
internal val lambda1: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "СОХРАНИТЬ",
            color = colorResource(id = R.color.text1),
            fontSize = 16.sp,
        )
    }

/**
 * Each invocation constructs a new Application and view model, and nothing is kept across
 * recompositions.
 */
@Suppress("ktlint:standard:property-naming")
internal val lambda2: @Composable () -> Unit =
    {
        BgsSensorSettingsView(BgsSharedViewModel(Application()))
    }

/**
 * Same body as lambda2, with its own instance.
 */
@Suppress("ktlint:standard:property-naming")
internal val lambda3: @Composable () -> Unit =
    {
        BgsSensorSettingsView(BgsSharedViewModel(Application()))
    }

/**
 * Same body as lambda2, with its own instance.
 */
@Suppress("ktlint:standard:property-naming")
internal val lambda4: @Composable () -> Unit =
    {
        BgsSensorSettingsView(BgsSharedViewModel(Application()))
    }
