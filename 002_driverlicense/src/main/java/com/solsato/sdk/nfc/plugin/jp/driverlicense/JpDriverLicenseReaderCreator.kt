/*
 * Parcelable creator that builds a fresh JpDriverLicenseReaderFactory, reading and discarding one
 * int from the parcel. Its arrays hold only nulls.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import android.os.Parcel
import android.os.Parcelable

class JpDriverLicenseReaderCreator : Parcelable.Creator<JpDriverLicenseReaderFactory> {
    override fun createFromParcel(parcel: Parcel): JpDriverLicenseReaderFactory {
        parcel.readInt()
        return JpDriverLicenseReaderFactory()
    }
    override fun newArray(size: Int): Array<JpDriverLicenseReaderFactory?> = arrayOfNulls(size)
}
