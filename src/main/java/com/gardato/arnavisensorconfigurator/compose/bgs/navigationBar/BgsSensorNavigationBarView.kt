/*
 * Draws a three-item bottom navigation bar for the BGS sensor screens, in the app's own colours.
 * Each item's position in the label list also picks its icon and its click callback. The bar does
 * not store which item is selected: the caller passes selectedIndex in and updates it from
 * onSelectItem.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.navigationBar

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

/**
 * An index outside 0..2 leaves every item unselected.
 */
@Composable
fun BgsSensorNavigationBarView(
    selectedIndex: Int = 0,
    onSelectItem: (Int) -> Unit = {},
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
) {
    // The order of these labels sets each item's index, and the icon and click branches below
    // match on that index. A label added without new branches would show no icon and call only
    // onSelectItem.
    val items = listOf(
        "Текущие данные",
        "Настройки",
        "Сервисное меню"
    )

    NavigationBar(
        containerColor = colorResource(R.color.secondary)
    ) {
        // An item counts as selected only when its index equals selectedIndex. The indicator uses
        // the bar's own colour, so only the green icon and text show which item is selected.
        items.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = {
                    onSelectItem(index)
                    when (index) {
                        // onSelectItem has already run with the same index, so tapping the second
                        // item calls onSelectItem(1) and then onSettingsClick.
                        0 -> onMainClick()
                        1 -> onSettingsClick()
                        2 -> onServiceClick()
                    }
                },
                icon = {
                    when (index) {
                        // The item's label is also its icon's content description.
                        0 -> Icon(
                            painter = painterResource(R.drawable.monitor),
                            contentDescription = item
                        )

                        1 -> Icon(
                            painter = painterResource(R.drawable.settings),
                            contentDescription = item
                        )

                        2 -> Icon(
                            painter = painterResource(R.drawable.command),
                            contentDescription = item
                        )
                    }
                },
                label = {
                    NavigationBarItemLabel(item)
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = colorResource(R.color.green),
                    selectedTextColor = colorResource(R.color.green),

                    indicatorColor = colorResource(R.color.secondary),

                    unselectedIconColor = colorResource(R.color.primary_variant),
                    unselectedTextColor = colorResource(R.color.primary_variant)
                )
            )
        }
    }
}

@Composable
private fun NavigationBarItemLabel(text: String) {
    Text(text = text)
}

/**
 * With the default arguments, the first item is selected and every callback does nothing.
 */
@Preview(showBackground = true)
@Composable
fun BgsSensorNavigationBarViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BgsSensorNavigationBarView()
    }
}
