/*
 * Converts bitmaps to Base64 text through the JPEG bytes from toBytes, and back again through
 * BitmapFactory.
 */
package com.solsato.sdk.nfc.extension

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import timber.log.Timber

/**
 * Any failure is logged and yields an empty string instead of throwing.
 */
fun Bitmap.toBase64(): String = try {
    Base64.encodeToString(toBytes(), Base64.DEFAULT)
} catch (e: Exception) {
    Timber.e("Bitmap toBase64 failed: $e")
    ""
}

fun String.decodeBase64ToBitmap(): Bitmap {
    val imageAsBytes = Base64.decode(this, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
}

fun Bitmap.toBytes(): ByteArray {
    val outputStream = ByteArrayOutputStream()
    // JPEG at quality 90 is lossy, so a round trip does not reproduce the exact pixels.
    compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
    return outputStream.toByteArray()
}
