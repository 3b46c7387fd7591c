package com.solsato.sdk.nfc.plugin.jp.myna

/** Base of the values a read step sends to the card: the PIN or the individual number. */
internal abstract class ReadCommand
