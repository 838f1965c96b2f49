/*
 * Function object that, when invoked, passes the held dialog state and true to
 * setShowConvertDialog.
 */
package com.example.mysmsassistant.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowConvertDialogAction(
    private val showConvertDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowConvertDialog(showConvertDialogDelegate, true)
    }
}
