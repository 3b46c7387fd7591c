package com.solsato.sdk.nfc.protocol

import com.solsato.sdk.nfc.data.NfcDataResult

/**
* <h1> Giao thức ngầm định cho 1 đối tượng thực hiện các thao tác với NFC </h1>
*/
interface AuthmeNfcReaderProtocol {

    fun startReading()

    suspend fun readData()

    fun stopReading()


    /**
     * AuthmeNfcReader casts this to a String of JSON mappings.
     */
    fun setAny(data: Any)

    fun setup(map: Map<String, String>)

    suspend fun finished()

    fun getResult(): NfcDataResult?
}
