/*
 * Parcelable contract exposing three nullable values: a photo string, a string info map and a
 * string-to-int key mapping.
 */
package com.solsato.sdk.nfc.data

import android.os.Parcelable

interface NfcDataResult : Parcelable {
    val photoBitmapBase64: String?
    val info: Map<String, String>?
    val keyMapping: Map<String, Int>?
}
