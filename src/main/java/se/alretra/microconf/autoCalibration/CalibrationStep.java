/*
 * Defines one calibration step as the controller drives it: init returns the mode written to
 * parameter 197, next is polled with rotation speed and pressure every getStepDelayTime
 * milliseconds until it stops returning RUNNING, and then cleanup runs.
 */
package se.alretra.microconf.autoCalibration;

import se.alretra.microconf.system.model.IModel;

public interface CalibrationStep {

    public enum CalibrationMode {
        NOT_ACTIVE(0),
        ROTATION_MIN_A(1),
        ROTATION_MAX_A(3);

        int parameterValue;

        CalibrationMode(int value) {
            parameterValue = value;
        }

        public int getValue() {
            return parameterValue;
        }
    }

    public enum State {
        RUNNING,
        FAILED,
        DONE
    }

    public CalibrationMode init(IModel model);

    public State next(int rotationSpeed, int pressureValue);

    public int getStepDelayTime();

    public void cleanup();
}
