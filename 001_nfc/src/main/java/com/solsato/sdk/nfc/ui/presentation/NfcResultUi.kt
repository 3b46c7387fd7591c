/*
 * Renders a DefaultNfcDataResult as a screen: a Scaffold whose top bar comes from
 * NfcResultComposables and whose body comes from NfcResultScreenBody. NfcResultListContent turns
 * the result's keyMapping and info into label and value pairs, then fills a LazyColumn through
 * populateResultList, which adds one slot when a photo is present. NfcResultItem draws one
 * labelled row whose value becomes an editable single-line field after a tap, with the edited text
 * held only in that row's state.
 */
package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solsato.sdk.nfc.data.DefaultNfcDataResult

@Composable
internal fun NfcResultScreen(nfcDataResult: DefaultNfcDataResult) {
    // The body is built from nfcDataResult here and then receives the Scaffold's content padding
    // as its only argument.
    val screenBody = NfcResultScreenBody(nfcDataResult)
    Scaffold(
        topBar = NfcResultComposables.topBarWithTitleLambda as @Composable () -> Unit,
        content = { screenBody(it) }
    )
}

/** The result screen's top bar, for TopBarWithTitleContent, which cannot call TopAppBar itself. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun NfcResultTopBar(title: @Composable () -> Unit) = TopAppBar(title = title)

@Composable
internal fun NfcResultListContent(
    nfcDataResult: DefaultNfcDataResult
) {
    // The list is not remembered, so the pairs are rebuilt on each recomposition; a null
    // keyMapping leaves the list empty.
    val list = mutableListOf<Pair<String, String>>()
    nfcDataResult.keyMapping?.forEach { (key, labelResId) ->
        val label = stringResource(id = labelResId)
        // A null info map and a key missing from it both yield an empty string, so each mapping
        // entry still produces a row with its label.
        val dataMap = nfcDataResult.info ?: emptyMap()
        val dataValue = dataMap[key] ?: ""
        list.add(Pair(label, dataValue))
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the list the Column's remaining height.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // The scope is passed on explicitly because populateResultList is a plain function,
            // not a LazyListScope extension.
            populateResultList(list, nfcDataResult, this)
        }
    }
}

@Composable
internal fun NfcResultItem(label: String, initialValue: String) {
    // remember has no key, so a later change to initialValue does not replace text once the row is
    // composed, and typed edits are not written back to the result.
    var text by remember { mutableStateOf(initialValue) }

    // Switches the value from a plain text to an editable field once tapped
    var editMode by remember {
        mutableStateOf(false)
    }

    Column(
        modifier = Modifier.fillMaxWidth().background(
            color = Color.White
        ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = Color(0xFF474A53),
                fontSize = 16.sp,
                fontFamily = FontFamily.Monospace
            )

            // Nothing in this function sets editMode back to false, so after the first tap the row
            // keeps showing the field while it stays composed.
            if (editMode) {
                TextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.width(245.dp),
                    textStyle = TextStyle(
                        textAlign = TextAlign.End,
                    ),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        cursorColor = Color.Black,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
            } else {
                // Both branches use the same 245 dp width and end alignment, so switching to the
                // field keeps the value in the same place.
                Text(
                    text = text,
                    modifier = Modifier
                        .width(245.dp)
                        .clickable(
                            onClick = { editMode = true },
                        ),
                    color = Color(0xFF474A53),
                    fontSize = 16.sp,
                    fontFamily = FontFamily.SansSerif,
                    textAlign = TextAlign.End,
                )
            }

        }

        Divider(
            modifier = Modifier
                .padding(top = 12.dp),
            thickness = 1.dp,
            color = Color(0xFFE0E0E0)
        )
    }
}

/**
 * The item count is the pair count plus one when photoBitmapBase64 is non-null. For example, three
 * mapped keys and a photo give four items, indices 0 to 3. NfcResultItems is called with the list
 * and the result, and what it returns is then invoked with the item scope and the index.
 */
private fun populateResultList(
    list: List<Pair<String, String>>,
    result: DefaultNfcDataResult,
    lazyListScope: LazyListScope
) {
    // One extra item is shown for the photo when it is present
    lazyListScope.items(list.size + if (result.photoBitmapBase64 != null) 1 else 0) { index ->
        NfcResultItems(list, result)(this, index)
    }
}
