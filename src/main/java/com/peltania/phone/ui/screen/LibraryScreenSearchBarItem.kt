/*
 * Adds a rounded search bar as one full-width item to a lazy grid, driven by two caller-owned
 * states. searchText follows every keystroke in the field, while searchKeyword changes only when
 * the user commits, through the keyboard search action or the 搜索 label. Code that reads
 * searchKeyword is therefore not updated on each keystroke. The clear mark resets both states and
 * is shown only after a keyword has been committed. Border and label colors follow searchText, so
 * the bar is highlighted as soon as anything is typed.
 */
package com.peltania.phone.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peltania.phone.ui.theme.Border
import com.peltania.phone.ui.theme.Card
import com.peltania.phone.ui.theme.GreenButton
import com.peltania.phone.ui.theme.TextMuted
import com.peltania.phone.ui.theme.TextPrimary
import com.peltania.phone.ui.theme.TextSecondary

/** LibraryScreenSearchBarItem：搜索框 */
internal fun LazyGridScope.LibraryScreenSearchBarItem(searchText: MutableState<String>, searchKeyword: MutableState<String>) {
                // Uses the shared three-column span so the bar sits on its own row above the grid
                // cells.
                item(span = LibraryScreenFullRowSpan) {
                    // Padding before the background gives outer spacing, while the horizontal
                    // padding after the border insets the contents inside the rounded outline.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp)
                            .padding(bottom = 8.dp)
                            .height(40.dp)
                            .background(Card, RoundedCornerShape(20.dp))
                            .border(1.dp, if (searchText.value.length > 0) GreenButton else Border, RoundedCornerShape(20.dp))
                            .padding(horizontal = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // The weighted box takes the width left after the divider and labels, and
                        // it stacks the placeholder and the field at the start so they overlap.
                        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                            // The placeholder shows only while the field is empty, so typing one
                            // character (length 1) hides it.
                            if (searchText.value.length == 0) Text("搜索影库...", color = TextMuted, fontSize = 13.sp)
                            // Editing updates only searchText, and the IME search key copies it
                            // into searchKeyword, the same as the 搜索 label does.
                            BasicTextField(
                                value = searchText.value,
                                onValueChange = { searchText.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                textStyle = LocalTextStyle.current.copy(color = TextPrimary, fontSize = 14.sp),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                                keyboardActions = KeyboardActions(onSearch = { searchKeyword.value = searchText.value }),
                                singleLine = true,
                                cursorBrush = SolidColor(GreenButton)
                            )
                        }
                        // Thin vertical divider between the field and the 搜索 label.
                        Box(Modifier.width(1.dp).height(18.dp).background(Border))
                        // Tapping commits the current text even when it is empty, which sets
                        // searchKeyword to an empty string.
                        Text("搜索", modifier = Modifier.clickable(onClick = { searchKeyword.value = searchText.value }).padding(horizontal = 12.dp, vertical = 10.dp), color = if (searchText.value.length > 0) GreenButton else TextMuted, fontSize = 13.sp)
                        // The clear mark depends on the committed keyword, not the typed text, so
                        // it stays hidden while typing until a commit.
                        if (searchKeyword.value.length > 0) {
                            // Clears both states so the field and the committed query reset
                            // together.
                            Text("✕", modifier = Modifier.clickable(onClick = { searchText.value = ""; searchKeyword.value = "" }).padding(top = 10.dp, end = 12.dp, bottom = 10.dp), color = TextSecondary, fontSize = 13.sp)
                        }
                    }
                }

}
