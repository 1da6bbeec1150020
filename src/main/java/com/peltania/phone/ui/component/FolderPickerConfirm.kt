/*
 * Saves the current folder's cid and name to shared preferences under two fixed keys, then passes
 * the same two values to onConfirm.
 */
package com.peltania.phone.ui.component

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class FolderPickerConfirm(private val prefs: SharedPreferences, private val onConfirm: (String, String) -> Unit, private val currentCid: MutableState<String>, private val currentName: MutableState<String>) : () -> Unit {
    override fun invoke() {
        prefs.edit()
            .putString("echo_phone_folder_cid", currentCid.value)
            .putString("echo_phone_folder_name", currentName.value)
            .apply()
        onConfirm(currentCid.value, currentName.value)
    }
}
