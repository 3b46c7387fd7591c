/*
 * Restores a JpMyNumberCardReaderFactory from a Parcel without carrying over any factory state.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import android.os.Parcel
import android.os.Parcelable

internal class JpMyNumberCardReaderFactoryCreator : Parcelable.Creator<JpMyNumberCardReaderFactory> {
    override fun createFromParcel(parcel: Parcel): JpMyNumberCardReaderFactory {
        // The int is read only to advance the parcel, and its value is discarded.
        parcel.readInt()
        return JpMyNumberCardReaderFactory()
    }

    override fun newArray(size: Int): Array<JpMyNumberCardReaderFactory?> {
        return arrayOfNulls(size)
    }
}
