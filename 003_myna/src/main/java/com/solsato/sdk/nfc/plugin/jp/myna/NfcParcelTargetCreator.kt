package com.solsato.sdk.nfc.plugin.jp.myna

import android.os.Parcel
import android.os.Parcelable

internal class NfcParcelTargetCreator : Parcelable.Creator<NfcParcelTarget> {
    override fun createFromParcel(parcel: Parcel): NfcParcelTarget {
        // One int is read and ignored. Every parcel yields a new default NfcParcelTarget.
        parcel.readInt()
        return NfcParcelTarget()
    }

    override fun newArray(size: Int): Array<NfcParcelTarget?> {
        return arrayOfNulls(size)
    }
}
