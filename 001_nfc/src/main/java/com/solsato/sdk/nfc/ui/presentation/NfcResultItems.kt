/*
 * Renders one row of a lazy list of NFC results, chosen by item index. Indexes below entries.size
 * show the matching label/value pair through NfcResultItem. Index entries.size shows the base64
 * photo, decoded to a bitmap with rounded corners on a white full-width box, but only when the
 * photo is non-null. Callers should ask for index entries.size only when a photo exists, because
 * the else branch reads entries[index].
 */
package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

import com.solsato.sdk.nfc.data.DefaultNfcDataResult
import com.solsato.sdk.nfc.extension.decodeBase64ToBitmap

internal class NfcResultItems(
    private val entries: List<Pair<String, String>>,
    private val dataResult: DefaultNfcDataResult
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item right after the last entry shows the photo, if there is one.
        if (index == entries.size && dataResult.photoBitmapBase64 != null) {
            scope.run {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The photo is decoded again each time this composable runs. The non-null
                    // assertion relies on the null check in the if condition.
                    Image(
                        bitmap = dataResult.photoBitmapBase64!!.decodeBase64ToBitmap().asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    )
                }
            }
        } else {
            // With three entries, indexes 0 to 2 land here and destructure their pair, and index 3
            // is the photo row.
            val (label, value) = entries[index]
            NfcResultItem(label, value)
        }
    }
}
