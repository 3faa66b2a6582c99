/*
 * Shows a scrollable column of strings with the one equal to pickerState.selectedItem highlighted,
 * and writes a tapped string back into pickerState.selectedItem. The highlight is worked out again
 * for each row every time the list is composed.
 */
package com.gardato.arnavisensorconfigurator.compose.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.PickerState

/** A list of values; the tapped one becomes pickerState.selectedItem and is shown highlighted. */
@Composable
fun PickerView(modifier: Modifier, values: List<String>, pickerState: PickerState, textStyle: TextStyle) {
    // The list opens scrolled to the selected value. indexOf gives -1 when that value is not in
    // values, and coerceAtLeast turns -1 into the first row. The state is remembered, so later
    // changes to values or to the selection do not scroll the list again.
    val listState = rememberLazyListState(values.indexOf(pickerState.selectedItem).coerceAtLeast(0))
    // Lists taller than 240 dp scroll inside this bound.
    LazyColumn(modifier = modifier.heightIn(max = 240.dp), state = listState) {
        // Rows are matched by value, so duplicate strings are all highlighted together.
        items(values) { value ->
            val selected = value == pickerState.selectedItem
            // A selected row swaps the colours: text1 on primary_light instead of primary on
            // text1.
            Text(
                text = value,
                style = textStyle,
                textAlign = TextAlign.Center,
                color = colorResource(if (selected) R.color.text1 else R.color.primary),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(if (selected) R.color.primary_light else R.color.text1))
                    .clickable { pickerState.selectedItem = value }
                    .padding(vertical = 8.dp)
            )
        }
    }
}
