package com.solsato.sdk.nfc.utils

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * Parse pem format certificate into X509Certificate class
 *
 * @param pemString is a string of the certificate
 */
@OptIn(ExperimentalEncodingApi::class)
fun parsePemCertificate(pemString: String): X509Certificate {
    // Only the Base64 body remains, because the default decoder rejects line breaks.
    val certString = pemString
        .replace("-----BEGIN CERTIFICATE-----", "")
        .replace("-----END CERTIFICATE-----", "")
        .replace("\\s".toRegex(), "") // Remove whitespace

    // Invalid Base64 throws IllegalArgumentException instead of returning null.
    val decodedCert = Base64.decode(certString)
    return CertificateFactory.getInstance("X.509").generateCertificate(
        ByteArrayInputStream(decodedCert)
    ) as X509Certificate
}
