/*
 * Static holders for rotation speed and current limits, shared across calibration classes.
 */
package se.alretra.microconf.autoCalibration;

public class CalibrationModel {
    public static int rotationMinSpeed;
    public static int rotationMaxSpeed;
    public static int rotationMinCurrent;
    public static int rotationMaxCurrent;
}
