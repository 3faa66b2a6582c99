/*
 * Draws a four-tab bottom navigation bar whose selection is held by the caller and passed in as
 * selectedIndex. Each tab's position in the label list decides its icon and which per-tab callback
 * a tap calls. A tap first reports the index through onSelectItem and then calls the matching tab
 * callback. A preview renders the bar with every default.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.navigationBar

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun HlsSensorNavigationBarView(
    selectedIndex: Int = 0,
    onSelectItem: (Int) -> Unit = {},
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onTableClick: () -> Unit = {},
) {
    // Each label's position is its tab index, which both the click dispatch and
    // NavigationBarItemIcon key on, so reordering this list means updating both when blocks.
    val items = listOf(
        "Текущие данные",
        "Настройки",
        "Тарировочная таблица",
        "Сервисное меню"
    )

    NavigationBar(containerColor = colorResource(R.color.secondary)) {
        // Only the item whose index equals selectedIndex is highlighted, so a value outside 0..3
        // leaves every tab unselected.
        items.forEachIndexed { index, item ->
            NavigationBarItem(
                icon = { NavigationBarItemIcon(index, item) },
                label = { NavigationBarItemLabel(item) },
                selected = index == selectedIndex,
                onClick = remember(onSelectItem, index, onMainClick, onSettingsClick, onTableClick, onServiceClick) {
                    {
                        // The remember keys cover the index and every callback, so the lambda is
                        // rebuilt whenever any of them changes. onSelectItem runs before the
                        // tab-specific callback.
                        onSelectItem(index)
                        // There is no else branch, so an index without a case here would only
                        // report the selection.
                        when (index) {
                            0 -> onMainClick()
                            1 -> onSettingsClick()
                            2 -> onTableClick()
                            3 -> onServiceClick()
                        }
                    }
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
private fun NavigationBarItemIcon(index: Int, item: String) {
    // The label text doubles as the accessibility description.
    Icon(
        modifier = Modifier.size(32.dp),
        imageVector = when (index) {
            0 -> Icons.Default.Home
            1 -> Icons.Default.Settings
            2 -> Icons.Default.List
            3 -> Icons.Default.AccountCircle
            else -> Icons.Default.Home
        },
        contentDescription = item
    )
}

@Composable
private fun NavigationBarItemLabel(item: String) {
    Text(
        text = item,
        fontSize = 18.sp
    )
}

@Preview
@Composable
fun HlsSensorNavigationBarViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // All defaults apply here: the first tab is selected and every callback does nothing.
        HlsSensorNavigationBarView()
    }
}
