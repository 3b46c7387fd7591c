/*
 * Declares a final utility class with no declared members.
 */
package com.solsato.sdk.nfc.plugin.jp.myna;

public final class MynaNfcUtil {

}
