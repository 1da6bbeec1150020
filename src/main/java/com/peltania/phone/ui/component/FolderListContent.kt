/*
 * Supplies the rows of a lazy list, with one clickable row for each folder in the folders state.
 * Clicking a row moves into that folder in three steps. First, the current cid and name are pushed
 * onto navStack. Then the current cid and name are replaced by the clicked folder's. Finally,
 * loadFolders is called with the clicked cid so the same folders state is refilled. Because
 * navStack, currentCid, currentName and folders are MutableState objects passed in from outside,
 * other picker actions can read and change the same navigation state.
 */
package com.peltania.phone.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peltania.phone.NativeBridge
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope

internal class FolderListContent(
    private val folders: MutableState<List<FolderItem>>,
    private val navStack: MutableState<List<Pair<String, String>>>,
    private val currentCid: MutableState<String>,
    private val currentName: MutableState<String>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val bridge: NativeBridge
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Reads the list once for each invocation, so every row indexes into this one snapshot.
        val allItems = folders.value
        lazyColumn.items(
            count = allItems.size,
            itemContent = { i ->
                val item = allItems[i]
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(Card, RoundedCornerShape(10.dp))
                        .clickable {
                            // The push must happen before currentCid changes, so the saved pair is
                            // the folder being left; an up action can pop it to return there.
                            navStack.value = navStack.value + (currentCid.value to currentName.value)
                            currentCid.value = item.cid
                            currentName.value = item.name
                            // Refills folders with the children of the clicked folder, passing its
                            // cid as the parent.
                            loadFolders(scope, isLoading, errorMsg, bridge, folders, item.cid)
                        }
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("📁", fontSize = 16.sp)
                    Spacer(Modifier.width(8.dp))
                    // Shows at most the first five characters of the name, so "Documents" becomes
                    // "Docum"; the ellipsis applies only if those five still overflow one line.
                    Text(
                        item.name.take(5),
                        color = TextSecondary,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        )
    }
}
