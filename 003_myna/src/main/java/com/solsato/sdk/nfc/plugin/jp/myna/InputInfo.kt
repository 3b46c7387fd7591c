/*
 * Holds the entered PIN and round-trips it through a map under KEY_PIN_CODE; fromMap throws when
 * that key is missing.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

data class InputInfo(
    val pinCode: String,
) {
    fun toMap(): Map<String, Any> = mapOf(KEY_PIN_CODE to pinCode)

    companion object {
        const val KEY_PIN_CODE = "pinCode"

        fun fromMap(map: Map<String, String>) = InputInfo(
            pinCode = map[KEY_PIN_CODE] as String,
        )
    }
}
