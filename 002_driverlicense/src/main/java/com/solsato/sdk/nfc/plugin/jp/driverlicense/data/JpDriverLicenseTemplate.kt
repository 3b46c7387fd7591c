/*
 * Lists the fields read from the license as enum constants, each paired with the string key that
 * names that field. The outer class only namespaces the enum and holds no state or behaviour.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.data

class JpDriverLicenseTemplate {

    /**
     * Constant names and keys differ in places, so lookups by key must use key, not name;
     * HomeAddress maps to registeredDomicile.
     */
    enum class DataType(
        val key: String
    ) {
        IssuerVersion("specificationVersionNumber"),
        /**
         * Shares the key dateOfIssue with IssueDate, so a map keyed by key alone keeps only one of
         * the two values.
         */
        IssuerIssueDate("dateOfIssue"),
        /**
         * Shares the key expirationDate with ExpiryDate, with the same effect on maps keyed by
         * key.
         */
        IssuerExpiryDate("expirationDate"),
        PreIssuerManufacturerId("cardManufacturerIdentifier"),
        PreIssuerCryptoFunctionId("cryptographicFunctionIdentifier"),
        YearCode("jisX0208EstablishmentYearNumber"),
        Name("name"),
        KanaName("kanaName"),
        CommonName("commonName"),
        UniformName("uniformName"),
        BirthDate("birthDate"),
        Address("address"),
        IssueDate("dateOfIssue"),
        ReferenceNumber("referenceNumber"),
        Color("color"),
        ExpiryDate("expirationDate"),
        Condition1("condition1"),
        Condition2("condition2"),
        Condition3("condition3"),
        Condition4("condition4"),
        IssuingAuthority("issuingAuthority"),
        DocumentNumber("documentNumber"),
        MotorcycleLicenseDate("motorcycleLicenseDate"),
        OtherLicenseDate("otherLicenseDate"),
        Class2LicenseDate("class2LicenseDate"),
        HeavyVehicleLicenseDate("heavyVehicleLicenseDate"),
        OrdinaryVehicleLicenseDate("ordinaryVehicleLicenseDate"),
        HeavySpecialVehicleLicenseDate("heavySpecialVehicleLicenseDate"),
        HeavyMotorcycleLicenseDate("heavyMotorcycleLicenseDate"),
        OrdinaryMotorcycleLicenseDate("ordinaryMotorcycleLicenseDate"),
        SmallSpecialVehicleLicenseDate("smallSpecialVehicleLicenseDate"),
        MopedLicenseDate("mopedLicenseDate"),
        TrailerLicenseDate("trailerLicenseDate"),
        Class2HeavyVehicleLicenseDate("class2HeavyVehicleLicenseDate"),
        Class2OrdinaryVehicleLicenseDate("class2OrdinaryVehicleLicenseDate"),
        Class2HeavySpecialVehicleLicenseDate("class2HeavySpecialVehicleLicenseDate"),
        Class2TrailerLicenseDate("class2TrailerLicenseDate"),
        MediumVehicleLicenseDate("mediumVehicleLicenseDate"),
        Class2MediumVehicleLicenseDate("class2MediumVehicleLicenseDate"),
        SemiMediumVehicleLicenseDate("semiMediumVehicleLicenseDate"),

        HomeAddress("registeredDomicile"),
        Photo("photo")
    }
}
