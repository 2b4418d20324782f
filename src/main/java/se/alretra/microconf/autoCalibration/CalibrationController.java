/*
 * Drives an automatic calibration as a sequence of steps on a background thread, using machine
 * values received as a model listener. For each step it writes the step's mode into parameter 197
 * and polls the step with the latest cached rotation speed and pressure until it stops running. It
 * then cleans up and writes the not-active mode back. After four fixed rotation steps it generates
 * feeder steps that ramp the feeder current from parameter 40 toward the saved value of parameter
 * 41.
 */
package se.alretra.microconf.autoCalibration;

import se.alretra.microconf.autoCalibration.steps.FeederLinearStep;
import se.alretra.microconf.autoCalibration.steps.RotationStepAbsolutMaxRough;
import se.alretra.microconf.autoCalibration.steps.RotationStepAbsolutRough;
import se.alretra.microconf.autoCalibration.steps.RotationStepIncFine;
import se.alretra.microconf.autoCalibration.steps.RotationStopStepInc;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.rotationSimulator.RotationSimulatorGui;

public class CalibrationController implements IModelListener, RotationSimulatorGui.Listener {
    IModel model;
    private int rotationSpeed;
    private int pressureValue;

    private static final int ROTATION_MAX_SPEED = 40000;

    @Override
    public void parameterChanged(int parameterNumber, int value) {
    }

    @Override
    public void valueChanged(int valueNumber, int value) {
        // Only value 40 (rotation speed) and value 10 (pressure) are cached; these fields are what
        // the step loop passes to each step.
        if (valueNumber == 40) {
            rotationSpeed = value;
        } else if (valueNumber == 10) {
            pressureValue = value;
        }
    }

    @Override
    public void alarmChanged(Alarm alarm) {
    }

    @Override
    public void registerModel(IModel model) {
        this.model = model;
        model.addListener(this);
    }

    /**
     * Blocks the calling thread until the step leaves RUNNING, sleeping the step's own delay
     * between polls. An interrupt only cuts one sleep short, and FAILED and DONE are handled
     * alike.
     */
    public void runCalibrationStep(CalibrationStep calibrationStep) {
        // parameter 197 holds the active calibration mode
        model.setParameter(197,
                calibrationStep.init(model).getValue(), false);

        while (CalibrationStep.State.RUNNING == calibrationStep.next(rotationSpeed, pressureValue)) {
            try {
                Thread.sleep(calibrationStep.getStepDelayTime());
            } catch (InterruptedException e) {
            }
        }

        calibrationStep.cleanup();

        model.setParameter(197,
                CalibrationStep.CalibrationMode.NOT_ACTIVE.getValue(), false);

    }

    @Override
    public void startCalibration() {

        final CalibrationStep calibrationStep1 = new RotationStepAbsolutRough(2000, 300);
        final CalibrationStep calibrationStep2 = new RotationStopStepInc();
        final CalibrationStep calibrationStep3 = new RotationStepIncFine(1000);
        final CalibrationStep calibrationStep4 = new RotationStepAbsolutMaxRough(ROTATION_MAX_SPEED, 1000);
        new Thread() {
            @Override
            public void run() {
                runCalibrationStep(calibrationStep1);
                runCalibrationStep(calibrationStep2);
                runCalibrationStep(calibrationStep3);
                runCalibrationStep(calibrationStep4);

                int i = 0;
                // Read once, after the four rotation steps, so the ramp's end point is whatever
                // parameter 41 holds at that moment.
                int savedFeederMax = model.getParameter(41);
                FeederLinearStep f;

                // Each pass builds the step for the next index from the current
                // CalibrationModel.rotationMaxSpeed, and the loop stops when getNextStep returns
                // null.
                while( (f = getNextStep(i++, CalibrationModel.rotationMaxSpeed, savedFeederMax)) != null ) {
                    runCalibrationStep(f);
                }
            }
        }.start();
    }


    /**
     * Example: with parameter 40 at 400, stepSize is (2000-400)/10 = 160. With stopCurrent 1200,
     * min speed 1000 and max 11000, index 0 gives feeder 560, ratio 160/800 = 0.2 and target 1000
     * + 0.2*10000 = 3000. Index 4 reaches feeder 1200 with target 11000, which is not below max,
     * so since 1040 < 1200 a final step at (1200, 11000) is returned. Index 5 returns null.
     */
    FeederLinearStep getNextStep(int index, int maxRotationSpeed, int  stopCurrent) {
        int startCurrent = model.getParameter(40);
        int stepSize = (2000 - startCurrent) / 10;
        int intervalEndPoint =  index * stepSize + startCurrent;

        int previousIntervalEndPoint =  index * stepSize + startCurrent;
        int feederCurrent =  startCurrent + (index + 1) * stepSize;
        double l1 = (double) feederCurrent - (double) startCurrent;
        double l2 = (double) stopCurrent - (double) startCurrent;
        double l3 = l1 / l2;
        double l4 = (double) maxRotationSpeed - (double) CalibrationModel.rotationMinSpeed;
        double l5 =  l3 * l4 ;
        int targetSpeed = (int)(l5)  + CalibrationModel.rotationMinSpeed;
        // Below the maximum speed the step targets the interpolated speed. Once the target reaches
        // the maximum, a single step at stopCurrent and full speed is issued only while the
        // previous interval end is still below stopCurrent.
        if (targetSpeed < maxRotationSpeed) {
            System.out.println("CalibrationController.getNextStep() " + maxRotationSpeed + " " + l2 + " "+ l3 + " "+ l4 + " "+ l5 + " "+  maxRotationSpeed + " " + targetSpeed);
            System.out.println("CalibrationController.getNextStep() 11111111111");
            return new FeederLinearStep(feederCurrent, targetSpeed, index);
        } else if (previousIntervalEndPoint< stopCurrent) {
            System.out.println("CalibrationController.getNextStep() 222222222222222");
            return new FeederLinearStep(stopCurrent,  maxRotationSpeed, index);
        }
        return null;
    }


}
