/*
 * Carries two PIN strings and converts them to and from a string-keyed map under the KEY_
 * constants.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.ui

data class InputInfo(
    val pinCode1: String,
    val pinCode2: String
) {
    companion object {
        const val KEY_PIN_CODE1 = "pinCode1"
        const val KEY_PIN_CODE2 = "pinCode2"

        /**
         * Both keys must be present: a missing key yields null, and the cast to String then
         * throws.
         */
        fun fromMap(map: Map<String, String>): InputInfo {
            return InputInfo(
                pinCode1 = map[KEY_PIN_CODE1] as String,
                pinCode2 = map[KEY_PIN_CODE2] as String
            )
        }
    }

    fun toMap(): Map<String, Any> {
        return mapOf(
            KEY_PIN_CODE1 to pinCode1,
            KEY_PIN_CODE2 to pinCode2
        )
    }
}
