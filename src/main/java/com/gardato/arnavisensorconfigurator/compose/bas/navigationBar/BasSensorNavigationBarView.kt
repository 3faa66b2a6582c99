/*
 * Draws a three-item bottom navigation bar whose highlighted item is set by the caller through
 * selectedIndex. A tap first reports the tapped index through onSelectItem and then calls the one
 * callback that matches that position. The bar keeps no selection state of its own, so the caller
 * must pass a new selectedIndex for the highlight to move. The preview shows it with all defaults
 * inside the app theme.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.navigationBar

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
 * Every parameter has a default, so it can be called with none; a selectedIndex outside 0..2
 * leaves no item highlighted.
 */
@Composable
fun BasSensorNavigationBarView(
    selectedIndex: Int = 0,
    onSelectItem: (Int) -> Unit = {},
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {}
) {
    // List order fixes each item's index, which picks both the click callback and the icon below,
    // so reordering here means changing both when blocks too.
    val items = listOf(
        "Текущие данные",
        "Настройки",
        "Сервисное меню"

    )
    NavigationBar(
        containerColor = colorResource(R.color.secondary)

    ) {

        // The label text doubles as the icon's content description.
        items.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = {


                    onSelectItem(index)

                    when(index){
                        // For example, tapping the second item calls onSelectItem(1) and then
                        // onSettingsClick().
                        0 -> onMainClick()
                        1 -> onSettingsClick()
                        2 -> onServiceClick()
                    }
                },
                icon = {
                    when(index){
                        0 -> Icon(
                            painter = painterResource(R.drawable.monitor) ,
                            contentDescription = item
                        )
                        1 -> Icon(
                            painter = painterResource(R.drawable.settings) ,
                            contentDescription = item
                        )
                        2 -> Icon(
                            painter = painterResource(R.drawable.command) ,
                            contentDescription = item
                        )

                    }

                },
                label = { Text(text = item) },
                colors = NavigationBarItemDefaults.colors(
                    unselectedIconColor = colorResource(R.color.primary_variant),
                    unselectedTextColor = colorResource(R.color.primary_variant),
                    selectedIconColor = colorResource(R.color.green),
                    selectedTextColor = colorResource(R.color.green),
                    indicatorColor = colorResource(R.color.secondary)

                )
            )
        }
    }
}

/**
 * With the default arguments the first item is selected and every callback does nothing.
 */
@Preview
@Composable
fun BasSensorNavigationBarViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorNavigationBarView()
    }
}
