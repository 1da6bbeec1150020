/*
 * Click callback that hands one movie link to doTransfer, along with the activity, context and the
 * two toast states that doTransfer receives.
 */
package com.peltania.phone.ui.screen

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.peltania.phone.model.MovieLink
import com.peltania.phone.ui.component.FolderSelectorState

internal class DetailTransferAction(
    private val link: MovieLink,
    private val folderState: FolderSelectorState,
    private val activity: Activity?,
    private val context: Context,
    private val toastMessage: MutableState<String>,
    private val toastSuccess: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A locked link always passes the fixed id "0". Any other link passes the folder
        // selector's selectedCid as read at click time.
        if (link.locked) doTransfer(activity, context, toastMessage, toastSuccess, link, "0")
        else doTransfer(activity, context, toastMessage, toastSuccess, link, folderState.selectedCid)
    }
}
