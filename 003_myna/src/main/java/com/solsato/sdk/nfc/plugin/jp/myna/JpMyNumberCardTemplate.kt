/*
 * Enumerates card data fields, each paired with the string key used to report it.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

class JpMyNumberCardTemplate {
    enum class DataType(val key: String) {
        IdNumber("idNumber"),
        Name("name"),
        Address("address"),
        DateOfBirth("dateOfBirth"),
        Gender("gender"),
        ExpiryDate("expiryDate")
    }

    companion object {
    }
}
