/*
 * Immutable description of the device that registers with the server: its identifier, model,
 * manufacturer, SIM country and language. RegistrationTask fills it and JsonSerializer writes it
 * as the registration's device object.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.model;

/**
 * Details of the registering device.
 */
public final class DeviceDetails {
    private final String identifier;
    private final String model;
    private final String manufacturer;
    private final String countryCode;
    private final String languageCode;

    /**
     * Constructor.
     *
     * @param identifier Identifier of the device.
     * @param model Model of the device.
     * @param manufacturer Manufacturer of the device.
     * @param countryCode Country code of the SIM.
     * @param languageCode Language code of the default locale.
     */
    public DeviceDetails(final String identifier, final String model, final String manufacturer,
            final String countryCode, final String languageCode) {
        this.identifier = identifier;
        this.model = model;
        this.manufacturer = manufacturer;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
    }

    /** @return the identifier of the device */
    public String getIdentifier() {
        return this.identifier;
    }

    /** @return the model of the device */
    public String getModel() {
        return this.model;
    }

    /** @return the manufacturer of the device */
    public String getManufacturer() {
        return this.manufacturer;
    }

    /** @return the country code of the SIM */
    public String getCountryCode() {
        return this.countryCode;
    }

    /** @return the language code of the default locale */
    public String getLanguageCode() {
        return this.languageCode;
    }
}
