/*
 * Holds the state of one license check as public fields that callers read and write directly:
 * three status enums, the backend data and a failure message. A new instance and resetLicenseModel
 * both set verification to NOT_VERIFIED, both activation statuses to NOT_ACTIVATED, and the data
 * and message to null.
 */
package se.alretra.microconf.gui.machine.eps.controller;

public class LicenseModel {

    public enum VerifyLicenseStatus {
        NOT_VERIFIED,
        VERIFIED,
        VERIFICATION_FAILED
    }

    public enum ActivateLicenseStatus {
        NOT_ACTIVATED,
        ACTIVATED,
        ACTIVATED_WITH_DIFFERENT_ID,
        ACTIVATION_FAILED
    }

    public enum ActivateEmbeddedStatus {
        NOT_ACTIVATED,
        ACTIVATED,
        INVALID_ACTIVATION
    }

    public VerifyLicenseStatus verifyStatus;
    public ActivateLicenseStatus activateStatus;
    public ActivateEmbeddedStatus activateEmbeddedStatus;
    public LicenseBackendModel licenseBackendData;
    public String failureMessage = null;

    /**
     * The defaults here are repeated in resetLicenseModel, so a change to one must be made in the
     * other, or a reset model will differ from a new one.
     */
    public LicenseModel() {
        verifyStatus = VerifyLicenseStatus.NOT_VERIFIED;
        activateStatus = ActivateLicenseStatus.NOT_ACTIVATED;
        activateEmbeddedStatus = ActivateEmbeddedStatus.NOT_ACTIVATED;
        licenseBackendData = null;
        failureMessage = null;
    }

    /**
     * Reset this license model to its initial state
     */
    public void resetLicenseModel() {
        this.verifyStatus = VerifyLicenseStatus.NOT_VERIFIED;
        this.activateStatus = ActivateLicenseStatus.NOT_ACTIVATED;
        this.activateEmbeddedStatus = ActivateEmbeddedStatus.NOT_ACTIVATED;
        this.licenseBackendData = null;
        this.failureMessage = null;
    }
}
