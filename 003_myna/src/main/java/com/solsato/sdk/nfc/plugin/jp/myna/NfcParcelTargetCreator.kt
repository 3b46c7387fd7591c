package com.solsato.sdk.nfc.plugin.jp.myna

import android.os.Parcel
import android.os.Parcelable

internal class NfcParcelTargetCreator : Parcelable.Creator<JpMyNumberCardReaderFactory> {
    override fun createFromParcel(parcel: Parcel): JpMyNumberCardReaderFactory {
        // One int is read and ignored. Every parcel yields a new default
        // JpMyNumberCardReaderFactory.
        parcel.readInt()
        return JpMyNumberCardReaderFactory()
    }

    override fun newArray(size: Int): Array<JpMyNumberCardReaderFactory?> {
        return arrayOfNulls(size)
    }
}
