/*
 * Empty interface: declares no members, so any class can implement it.
 */
package com.solsato.sdk.nfc.ui.custom;

public interface NfcUiStyle {}
