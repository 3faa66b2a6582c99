/*
 * Draws a three-tab Material 3 bottom bar for the BMS sensor screens. The caller owns the
 * selection: selectedIndex picks the highlighted tab, and a tap reports its index through
 * onSelectItem before calling that tab's own click callback. Every parameter has a default, so the
 * bar renders with no arguments.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.navigationBar

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun BmsSensorNavigationBarView(
    selectedIndex: Int = 0,
    onSelectItem: (Int) -> Unit = {},
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {}
) {
    // Each label's list position is the index used for selection, click dispatch and the choice of
    // icon, so a reorder here must be matched in both when blocks below.
    val items = listOf(
        "Текущие данные",
        "Настройки",
        "Сервисное меню"
    )

    NavigationBar(
        containerColor = colorResource(R.color.secondary)
    ) {
        items.forEachIndexed { index, text ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = {
                    onSelectItem(index)
                    when (index) {
                        0 -> onMainClick()
                        1 -> onSettingsClick()
                        2 -> onServiceClick()
                    }
                },
                icon = {
                    when (index) {
                        0 -> Icon(
                            painter = painterResource(R.drawable.monitor),
                            contentDescription = text
                        )
                        1 -> Icon(
                            painter = painterResource(R.drawable.settings),
                            contentDescription = text
                        )
                        2 -> Icon(
                            painter = painterResource(R.drawable.command),
                            contentDescription = text
                        )
                    }
                },
                label = { Text(text = text) },
                colors = NavigationBarItemDefaults.colors(
                    unselectedIconColor = colorResource(R.color.primary_variant),
                    unselectedTextColor = colorResource(R.color.primary_variant),
                    selectedIconColor = colorResource(R.color.green),
                    selectedTextColor = colorResource(R.color.green),
                    indicatorColor = colorResource(R.color.secondary),
                )
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun BmsSensorNavigationBarViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // With all defaults, the first tab is highlighted and taps do nothing.
        BmsSensorNavigationBarView()
    }
}
