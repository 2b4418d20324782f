package se.alretra.microconf.gui.tiltrotator.setupGuide;

/**
 * One step of the current calibration guide: the A/B parameter pair being tuned, the value
 * indices that show its currents, the calibration parameters and mode, the limits of the tuned
 * values, the function written to parameter 66, and the language key of its description.
 */
public class FunctionInfo {
	/**
	 * Public final fields set once in the constructor. The field names keep their existing casing.
	 */
	public final int AparameterIndex;
	public final int BparameterIndex;
	public final int ASizecurrentIndex;
	public final int BSizecurrentIndex;
	public final int ADircurrentIndex;
	public final int BDircurrentIndex;
	public final int AcalibrationParameterIndex;
	public final int BcalibrationParameterIndex;
	public final int calibrationModeValue;
	public final int aParameterMaxValue;
	public final int aParameterMinValue;
	public final int bParameterMaxValue;
	public final int bParameterMinValue;
	public final int functionIndex;
	public final String description;

	/**
	 * Many int arguments in a row: swapping two still compiles, so keep the order. The name
	 * argument is not stored.
	 */
	public FunctionInfo(int aParam, int bParam, int aSizeCurrentIdx, int bSizeCurrentIdx, int aDirCurrentIdx,
			int bDirCurrentIdx, int aCalibParam, int bCalibParam, int calibrationModeValue, int aMax, int aMin,
			int bMax, int bMin, int functionIndex, String name, String descriptionKey) {
		AparameterIndex = aParam;
		BparameterIndex = bParam;
		ASizecurrentIndex = aSizeCurrentIdx;
		BSizecurrentIndex = bSizeCurrentIdx;
		ADircurrentIndex = aDirCurrentIdx;
		BDircurrentIndex = bDirCurrentIdx;
		AcalibrationParameterIndex = aCalibParam;
		BcalibrationParameterIndex = bCalibParam;
		this.calibrationModeValue = calibrationModeValue;
		aParameterMaxValue = aMax;
		aParameterMinValue = aMin;
		bParameterMaxValue = bMax;
		bParameterMinValue = bMin;
		this.functionIndex = functionIndex;
		// This holds the language key, not the text; look it up in the language files before
		// showing it.
		description = descriptionKey;
	}
}
