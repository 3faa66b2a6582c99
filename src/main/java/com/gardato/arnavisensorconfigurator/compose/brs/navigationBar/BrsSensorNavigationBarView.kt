/*
 * Draws a three-tab bottom navigation bar for the BRS sensor screens, plus a preview of it. The
 * bar holds no state of its own: the caller passes in the selected index. Each tap is reported
 * twice, first as the raw index through onSelectItem and then through one of three per-tab
 * callbacks. The caller must change selectedIndex itself for the highlight to move.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.navigationBar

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
fun BrsSensorNavigationBarView(
    selectedIndex: Int = 0,
    onSelectItem: (Int) -> Unit = {},
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
) {
    // The order of these labels fixes the tab indexes 0, 1 and 2 that the click and icon branches
    // below match on. A fourth label would show an item with no icon and no per-tab callback.
    val items = listOf(
        "Текущие данные",
        "Настройки",
        "Сервисное меню"
    )
    NavigationBar(
        containerColor = colorResource(R.color.secondary)
    ) {
        // The click lambda is remembered per index and callback set, so it is rebuilt only when
        // one of them changes. onSelectItem always runs before the tab's own callback, so tapping
        // index 1 calls onSelectItem(1) and then onSettingsClick.
        items.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = remember(onSelectItem, index, onMainClick, onSettingsClick, onServiceClick) {
                    {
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
                        // Each icon reuses its tab label as the content description.
                        0 -> {
                            Icon(
                                painter = painterResource(R.drawable.monitor),
                                contentDescription = item,
                            )
                        }

                        1 -> {
                            Icon(
                                painter = painterResource(R.drawable.settings),
                                contentDescription = item,
                            )
                        }

                        2 -> {
                            Icon(
                                painter = painterResource(R.drawable.command),
                                contentDescription = item,
                            )
                        }
                    }
                },
                label = {
                    Text(item)
                },
                colors = NavigationBarItemDefaults.colors(
                    colorResource(R.color.green),
                    colorResource(R.color.green),
                    colorResource(R.color.secondary),
                    colorResource(R.color.primary_variant),
                    colorResource(R.color.primary_variant)
                )
            )
        }
    }
}

@Preview
@Composable
internal fun BrsSensorNavigationBarViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // With the default arguments, the first tab is selected and every callback does nothing.
        BrsSensorNavigationBarView()
    }
}
