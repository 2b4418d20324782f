/*
 * Carries the result of a license backend call: optional license data and an error message, held
 * in public mutable fields set only by the constructor.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import java.util.Optional;

public class BackendResult
{
    public Optional<LicenseBackendModel> licenseData;
    public String errorMessage;

    public BackendResult(Optional<LicenseBackendModel> licenseData, String errorMessage)
    {
        this.licenseData = licenseData;
        this.errorMessage = errorMessage;
    }
}
