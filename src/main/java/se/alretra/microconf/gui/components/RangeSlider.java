/*
 * Wraps RangeSlider2 so callers use current names: the lower thumb is the minimum current and the
 * upper thumb is the maximum, both as scaled values. Only the two calibration toggles reach the
 * caller's listener; value changes reported through stateChanged are dropped here.
 */
package se.alretra.microconf.gui.components;

import se.alretra.microconf.gui.components.newrangeslider.RangeSlider2;

/**
 * A two-thumb current slider with calibration toggles, in current units from min to max: the
 * newer RangeSlider2 under the names and listener CurrentSettingsRangeSlider uses.
 */
public class RangeSlider extends RangeSlider2 {
	private static final long serialVersionUID = 1L;

	public interface IStateChangedListener {
		void upperCalibrationStateChanged(boolean state);

		void lowerCalibrationStateChanged(boolean state);

		void upperStateChanged(boolean state);

		void lowerStateChanged(boolean state);
	}

	public RangeSlider(int min, int max, final IStateChangedListener listener) {
		// An adapter is needed because RangeSlider2 takes its own listener type,
		// IStateChangedListener2.
		super(min, max, true, new IStateChangedListener2() {
			@Override
			public void upperCalibrationStateChanged(boolean active) {
				listener.upperCalibrationStateChanged(active);
			}

			@Override
			public void lowerCalibrationStateChanged(boolean active) {
				listener.lowerCalibrationStateChanged(active);
			}

			@Override
			public void stateChanged(boolean valueIsAdjusting) {
			}
		});
	}

	public int getMinCurrent() {
		return getScaledValue();
	}

	public void setMinCurrent(int current) {
		setScaledValue(current);
	}

	public int getMaxCurrent() {
		return getScaledUpperValue();
	}

	public void setMaxCurrent(int current) {
		setScaledUpperValue(current);
	}

	public void setCurrent(int current) {
		setCurrentValue(current);
	}
}
