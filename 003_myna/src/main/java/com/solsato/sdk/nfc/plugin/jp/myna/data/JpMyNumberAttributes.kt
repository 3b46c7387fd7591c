/*
 * Holds name, address, birth and sex as strings, each empty by default.
 */
package com.solsato.sdk.nfc.plugin.jp.myna.data

data class JpMyNumberAttributes(
    val name: String = "",
    val address: String = "",
    val birth: String = "",
    val sex: String = ""
) {
    /**
     * Labels the output Attributes instead of the class name a data class would print.
     */
    override fun toString(): String {
        return "Attributes(name=$name, address=$address, birth=$birth, sex=$sex)"
    }
}
