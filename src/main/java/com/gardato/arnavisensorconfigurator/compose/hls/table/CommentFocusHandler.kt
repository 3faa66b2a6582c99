/*
 * Focus-change callback for the comment field that mirrors its focus into shared state and saves
 * the table each time the field loses focus.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

internal class CommentFocusHandler(
    private val isInitialized: MutableState<Boolean>,
    private val isCommentTextFiledFocused: MutableState<Boolean>,
    private val viewModel: HlsSharedViewModel,
) : (FocusState) -> Unit {
    override fun invoke(p1: FocusState) {
        // Events are ignored until isInitialized is true, so neither the focus flag nor storage
        // changes before then.
        if (isInitialized.value) {
            isCommentTextFiledFocused.value = p1.isFocused
            if (!p1.isFocused) {
                viewModel.saveTableDataToLocalStorage()
            }
        }
    }
}
