/*
 * Tracks whether the comment field has focus in a shared flag, and saves the table to local
 * storage each time that field loses focus.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class BlsSensorTableViewCommentFocusHandler(
    private val isInitialized: MutableState<Boolean>,
    private val isCommentTextFiledFocused: MutableState<Boolean>,
    private val viewModel: BlsSharedViewModel
) : (FocusState) -> Unit {

    override fun invoke(focusState: FocusState) {
        // Focus events that arrive before isInitialized is true are ignored, so neither the flag
        // nor storage changes during setup.
        if (!isInitialized.value) return
        isCommentTextFiledFocused.value = focusState.isFocused
        if (!focusState.isFocused) viewModel.saveTableDataToLocalStorage()
    }
}
