/*
 * Draws a three-tab bottom navigation bar whose highlighted tab is set only by the caller through
 * selectedIndex. A tap reports the tab's index through onSelectItem, then calls the callback for
 * that position (main, settings or service). The caller must pass the new index back for the
 * highlight to move. Labels, icons and callbacks are matched only by position 0, 1, 2.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.navigationBar

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

@Composable
fun BtsSensorNavigationBarView(
    selectedIndex: Int = 0,
    onSelectItem: (Int) -> Unit = {},
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {}
) {
    // A label's position picks its icon and callback; a fourth entry would match no when branch,
    // so it would show no icon and fire only onSelectItem.
    val label = listOf(
        "Текущие данные",
        "Настройки",
        "Сервисное меню"
    )

    NavigationBar(
        containerColor = colorResource(R.color.secondary),
    ) {
        label.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = remember(onSelectItem, index, onMainClick, onSettingsClick, onServiceClick) {
                    {
                        // The index report runs before the tab's own callback. The remember keys
                        // make a new callback from the caller rebuild this lambda rather than keep
                        // a stale one.
                        onSelectItem(index)
                        when (index) {
                            0 -> onMainClick()
                            1 -> onSettingsClick()
                            2 -> onServiceClick()
                        }
                    }
                },
                icon = {
                    when (index) {
                        // The icon reuses the label text as its content description, so
                        // accessibility tools read the same words.
                        0 -> Icon(painter = painterResource(R.drawable.monitor), contentDescription = item)
                        1 -> Icon(painter = painterResource(R.drawable.settings), contentDescription = item)
                        2 -> Icon(painter = painterResource(R.drawable.command), contentDescription = item)
                    }
                },
                label = { Text(item) },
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
fun BtsSensorNavigationBarViewPreview() {
    ArnaviSensorConfiguratorTheme {
       // With the defaults, tab 0 stays highlighted and taps change nothing, because selectedIndex
       // never updates.
       BtsSensorNavigationBarView()
    }
}
