/*
 * Holds one tag, length and value triple yielded by asn1FrameIterator.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

class ASN1Frame(val tag: Int, val length: Int, val value: ByteArray? = null)
