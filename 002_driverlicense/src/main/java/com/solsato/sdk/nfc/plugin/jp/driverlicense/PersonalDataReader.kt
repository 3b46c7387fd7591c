/*
 * Reads the personal record that opens after PIN entry and turns its tagged fields into a string
 * map. readData selects the master file and EF01, verifies the PIN, selects DF1, tries to log the
 * FCI file size, selects EF01 again, reads 880 bytes and walks them with asn1FrameIterator. Each
 * known tag is decoded by its kind. JIS X 0208 text goes through the injected parseJis0208, digit
 * dates go through parseDate, convertJapaneseDate and formatISO8601Date, plain text is read as
 * UTF-8, and the year code is written as hex. Values collect in the result map that ReadStrategy
 * owns and readData returns.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense

import com.solsato.sdk.nfc.plugin.jp.driverlicense.data.JpDriverLicenseTemplate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets
import timber.log.Timber

/**
 * pin is sent as its UTF-8 bytes; parseJis0208 comes from the caller, and a null from it is stored
 * as an empty string.
 */
internal class PersonalDataReader(
    private val pin: String,
    private val parseJis0208: (ByteArray?) -> String?
) : ReadStrategy() {
    /**
     * Runs on Dispatchers.IO so the blocking card exchanges stay off the caller's thread; an
     * exception from the selects, the PIN check or the read outside the try block ends readData
     * without a map.
     */
    override suspend fun readData(channel: CardApduChannel): Map<String, String> = withContext(Dispatchers.IO) {
        channel.transmit(byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x00)) // SELECT MF
        channel.selectElementaryFile(byteArrayOf(0x00, 0x01)) // SelectEF(MF/EF01事前ログイン)
        // A wrong or blocked PIN throws PinCodeException here, so no personal data is read after
        // it.
        channel.verifyPin(pin.toByteArray(Charsets.UTF_8))
        Timber.d("PIN verification successful.")
        channel.selectDedicatedFile("A0000002310100000000000000000000".hexToByteArray()) // SelectDF(DF1)
        Timber.d("")
        // Anything thrown inside this block, including a missing size tag, is caught and logged,
        // and reading goes on.
        try {
            // SelectEF(MF/DF01/EF01事後ログイン(PIN認証))
            val apdu = byteArrayOf() +
                    byteArrayOf(0x02) + // P2: FCIを要求
                    byteArrayOf(0x00, 0x01)
            val res = channel.transmit(apdu)
            var fileSize: Int? = null
            for (i in res.indices) if (res[i] == 0x80.toByte() && res[i + 1] == 0x02.toByte()) {
                // The two bytes after 80 02 form a big-endian size, e.g. 80 02 03 70 gives 0x0370
                // = 880.
                fileSize = (res[i + 2].toInt() and 0xFF shl 8) or (res[i + 3].toInt() and 0xFF)
                break
            }
            if (fileSize == null) throw Exception("Cannot find file in FCI.") // 0x80 0x02がresのどこかに登場すればそれを使い、登場しなければエラーを出して例外処理
            Timber.d("$fileSize bytes")
        } catch (e: Exception) {
            Timber.e(e, "B52 DF1EF01 size error")
        }
        // Selecting EF01 again makes it the file that readFile reads.
        channel.selectElementaryFile(byteArrayOf(0x00, 0x01)) // SelectEF(事後ログイン)
        Timber.d("")
        // Reads 880 bytes from the start of EF01; if the card refuses a chunk part way, readFile
        // throws CardStatusException and readData ends without a map.
        val res = channel.readFile(880)
        // Bytes with the high bit set and 0xAA are skipped, a frame running past the end stops the
        // walk, and tags not listed below are ignored; a repeated tag overwrites the earlier
        // value.
        for (tlv in asn1FrameIterator(res)) when (tlv.tag) {
            // The year code is the bytes in hex, e.g. 20 19 gives "2019".
            0x11 -> putValue(JpDriverLicenseTemplate.DataType.YearCode.key, tlv.value?.let { value -> parseYearCode(value)} ?: "")
            0x12 -> putValue(JpDriverLicenseTemplate.DataType.Name.key, parseJis0208(tlv.value) ?: "")
            0x13 -> putValue(JpDriverLicenseTemplate.DataType.KanaName.key, parseJis0208(tlv.value) ?: "")
            0x14 -> putValue(JpDriverLicenseTemplate.DataType.CommonName.key, parseJis0208(tlv.value) ?: "")
            0x15 -> putValue(JpDriverLicenseTemplate.DataType.UniformName.key, parseJis0208(tlv.value) ?: "")
            // Date chain: ASCII digits become a string, the era digit plus a two-digit year
            // becomes a Date, then yyyy-MM-dd, e.g. "3600401" gives 1925 + 60 = 1985-04-01;
            // "0000000" gives null and so an empty value; a non-digit byte throws out of readData.
            0x16 -> putValue(JpDriverLicenseTemplate.DataType.BirthDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "")
            0x17 -> putValue(JpDriverLicenseTemplate.DataType.Address.key, parseJis0208(tlv.value) ?: "")
            0x18 -> putValue(JpDriverLicenseTemplate.DataType.IssueDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "")
            // The value is decoded as UTF-8 text, e.g. the ASCII bytes of "123456789012" stay
            // "123456789012".
            0x19 -> putValue(JpDriverLicenseTemplate.DataType.ReferenceNumber.key, tlv.value?.let { value -> decodeHexString(value)} ?: "")
            0x1a -> putValue(JpDriverLicenseTemplate.DataType.Color.key, parseJis0208(tlv.value) ?: "")
            0x1b -> putValue(JpDriverLicenseTemplate.DataType.ExpiryDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "")
            0x1c -> putValue(JpDriverLicenseTemplate.DataType.Condition1.key, parseJis0208(tlv.value) ?: "")
            0x1d -> putValue(JpDriverLicenseTemplate.DataType.Condition2.key, parseJis0208(tlv.value) ?: "")
            0x1e -> putValue(JpDriverLicenseTemplate.DataType.Condition3.key, parseJis0208(tlv.value) ?: "")
            0x1f -> putValue(JpDriverLicenseTemplate.DataType.Condition4.key, parseJis0208(tlv.value) ?: "")
            0x20 -> putValue(JpDriverLicenseTemplate.DataType.IssuingAuthority.key, parseJis0208(tlv.value) ?: "")
            0x21 -> putValue(JpDriverLicenseTemplate.DataType.DocumentNumber.key, tlv.value?.let { value -> decodeHexString(value)} ?: "")
            0x22 -> putValue(JpDriverLicenseTemplate.DataType.MotorcycleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 自動二輪限定免許取得年月日
            0x23 -> putValue(JpDriverLicenseTemplate.DataType.OtherLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // その他の種類の免許取得年月日
            0x24 -> putValue(JpDriverLicenseTemplate.DataType.Class2LicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 第二種免許取得年月日
            0x25 -> putValue(JpDriverLicenseTemplate.DataType.HeavyVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 大型車の免許取得年月日
            0x26 -> putValue(JpDriverLicenseTemplate.DataType.OrdinaryVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 普通車の免許取得年月日
            0x27 -> putValue(JpDriverLicenseTemplate.DataType.HeavySpecialVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 大型特殊車の免許取得年月日
            0x28 -> putValue(JpDriverLicenseTemplate.DataType.HeavyMotorcycleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 大型自動二輪の免許取得年月日
            0x29 -> putValue(JpDriverLicenseTemplate.DataType.OrdinaryMotorcycleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 普通自動二輪の免許取得年月日
            0x2a -> putValue(JpDriverLicenseTemplate.DataType.SmallSpecialVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 小型特殊車の免許取得年月日
            0x2b -> putValue(JpDriverLicenseTemplate.DataType.MopedLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 原動機付自転車の免許取得年月日
            0x2c -> putValue(JpDriverLicenseTemplate.DataType.TrailerLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 被牽引車の免許取得年月日
            0x2d -> putValue(JpDriverLicenseTemplate.DataType.Class2HeavyVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 第二種大型車の免許取得年月日
            0x2e -> putValue(JpDriverLicenseTemplate.DataType.Class2OrdinaryVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 第二種普通車の免許取得年月日
            0x2f -> putValue(JpDriverLicenseTemplate.DataType.Class2HeavySpecialVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 第二種大型特殊車の免許取得年月日
            0x30 -> putValue(JpDriverLicenseTemplate.DataType.Class2TrailerLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 第二種被牽引車の免許取得年月日
            0x31 -> putValue(JpDriverLicenseTemplate.DataType.MediumVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 中型車の免許取得年月日
            0x32 -> putValue(JpDriverLicenseTemplate.DataType.Class2MediumVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 第二種中型車の免許取得年月日
            0x33 -> putValue(JpDriverLicenseTemplate.DataType.SemiMediumVehicleLicenseDate.key, convertJapaneseDate(tlv.value?.let { value -> parseDate(value)} ?: "")?.let{ date -> formatISO8601Date(date)} ?: "") // 準中型車の免許取得年月日
        }
        // This is the result map from ReadStrategy itself, so keys put by an earlier readData on
        // the same instance are still present.
        result
    }
}
