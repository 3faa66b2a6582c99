/*
 * Draws a four-tab bottom navigation bar whose highlighted tab comes only from selectedIndex, so
 * the caller owns the selection state. A tap first reports the tab's position through
 * onSelectItem, then calls the one callback tied to that position. Labels, icons and callbacks are
 * matched by list position alone, so the three mappings must stay in step.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.navigationBar

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * With the defaults, tab 0 shows as selected and taps do nothing; the highlight moves only if the
 * caller stores the index from onSelectItem and passes it back as selectedIndex.
 */
@Composable
fun BlsSensorNavigationBarView(
    selectedIndex: Int = 0,
    onSelectItem: (index: Int) -> Unit = {},
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
) {
    // Each label's position here is its index in both when blocks below; reordering this list
    // alone sends taps and icons to the wrong tab.
    val items = listOf(
        "Текущие данные",
        "Настройки",
        "Тарировочная таблица",
        "Сервисное меню",
    )

    NavigationBar(containerColor = colorResource(id = R.color.secondary)) {
        items.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = {
                    onSelectItem(index)
                    when (index) {
                        // onSelectItem has already run when this dispatch happens, so the
                        // selection is reported before the tab's own callback fires.
                        0 -> onMainClick()
                        1 -> onSettingsClick()
                        2 -> onTableClick()
                        3 -> onServiceClick()
                    }
                },
                icon = {
                    Icon(
                        modifier =  Modifier.size(32.dp),
                        imageVector = when (index) {
                            // The else branch is not reached while items holds four entries; it
                            // only makes the when exhaustive over Int.
                            0 -> Icons.Default.Home
                            1 -> Icons.Default.Settings
                            2 -> Icons.Default.List
                            3 -> Icons.Default.AccountCircle
                            else -> Icons.Default.Home
                        },
                        contentDescription = item
                    )
                },
                label = {
                    Text(
                        text = item,
                        fontSize =18.sp
                    )},
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = colorResource(id = R.color.green),
                    selectedTextColor = colorResource(id = R.color.green),
                    indicatorColor = colorResource(id = R.color.secondary),
                    unselectedIconColor = colorResource(id = R.color.primary_variant),
                    unselectedTextColor = colorResource(id = R.color.primary_variant)
                )
            )
        }
    }
}
/**
 * Uses every default, so the first tab appears selected and taps have no effect.
 */
@Preview
@Composable
fun BlsSensorNavigationBarViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BlsSensorNavigationBarView ()
    }
}
