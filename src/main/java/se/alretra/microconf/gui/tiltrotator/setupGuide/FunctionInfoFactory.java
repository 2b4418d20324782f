/*
 * Builds FunctionInfo descriptors for eight calibration steps: rotation and tilt, each with feeder
 * and outer min and max. Each factory passes fixed constants, the class limits and current model
 * parameter values to one constructor. Each min factory reads from the model the index that its
 * matching max factory passes first, and the reverse, so each pair refers to its partner's current
 * value. The model values are read once per call and passed as arguments, so a descriptor built
 * earlier does not see later model changes.
 */
package se.alretra.microconf.gui.tiltrotator.setupGuide;

import se.alretra.microconf.system.model.IModel;

public class FunctionInfoFactory {

	// Value limits for the feeder and outer calibration steps
	final static int FEEDER_MN = 20;
	final static int FEEDER_MAX = 2000;
	final static int OUTER_MN = 220;
	final static int OUTER_MAX = 3000;

	public static FunctionInfo createRotationFeederMinInfo(IModel model) {
		// In each min factory the limit appears twice, with a model value between; here that value
		// is parameter 41, the index the max factory passes second.
		return new FunctionInfo(42, 40,
				18, 17,
				15, 15,
				138, 137,
				1, model.getParameter(43), FEEDER_MN,
				model.getParameter(41), FEEDER_MN, 1,
				"Rotation Feeder min",
				"tiltRotorCurrentCalibrationGuide.info.feederMin");
	}

	public static FunctionInfo createRotationFeederMaxInfo(IModel model) {
		// This mirrors the min factory: 43 and 41 lead here, while 42 and 40, the min factory's
		// leading indexes, are read from the model.
		return new FunctionInfo(43, 41,
				18, 17,
				15, 15,
				138, 137,
				2, FEEDER_MAX, model.getParameter(42), FEEDER_MAX,
				model.getParameter(40), 1,
				"Rotation Feeder max",
				"tiltRotorCurrentCalibrationGuide.info.feederMax.rotation");
	}

	public static FunctionInfo createRotationOuterMinInfo(IModel model) {
		return new FunctionInfo(26, 24,
				18, 17,
				18, 17,
				138, 137,
				3, model.getParameter(27), OUTER_MN,
				model.getParameter(25),
				OUTER_MN, 1, "Rotation outer min",
				"tiltRotorCurrentCalibrationGuide.info.tiltrotatorMin");
	}

	public static FunctionInfo createRotationOuterMaxInfo(IModel model) {
		return new FunctionInfo(27, 25,
				18, 17,
				18, 17,
				138, 137,
				4, OUTER_MAX,
				model.getParameter(26), OUTER_MAX,
				model.getParameter(24), 1,
				"Rotation outer max",
				"tiltRotorCurrentCalibrationGuide.info.tiltrotatorMax");
	}

	public static FunctionInfo createTiltFeederMinInfo(IModel model) {
		// The tilt factories follow the rotation layout with shifted indexes (46/44 instead of
		// 42/40) and pass 2 where rotation passes 1 in the same slot.
		return new FunctionInfo(46, 44,
				20, 19,
				15, 15,
				140, 139,
				1, model.getParameter(47), FEEDER_MN,
				model.getParameter(45), FEEDER_MN, 2,
				"Tilt Feeder min",
				"tiltRotorCurrentCalibrationGuide.info.feederMin");
	}

	public static FunctionInfo createTiltFeederMaxInfo(IModel model) {
		return new FunctionInfo(47, 45,
				20, 19,
				15, 15,
				140, 139,
				2, FEEDER_MAX, model.getParameter(46),
				FEEDER_MAX, model.getParameter(44), 2,
				"Tilt Feeder max", "tiltRotorCurrentCalibrationGuide.info.feederMax.tilt");
	}

	public static FunctionInfo createTiltOuterMinInfo(IModel model) {
		return new FunctionInfo(30, 28,
				20, 19,
				20, 19,
				140, 139,
				3, model.getParameter(31),
				OUTER_MN, model.getParameter(29),
				OUTER_MN, 2, "Tilt outer min",
				"tiltRotorCurrentCalibrationGuide.info.tiltrotatorMin");
	}

	public static FunctionInfo createTiltOuterMaxInfo(IModel model) {
		return new FunctionInfo(31, 29,
				20, 19,
				20, 19,
				140, 139,
				4, OUTER_MAX,
				model.getParameter(30), OUTER_MAX,
				model.getParameter(28), 2,
				"Tilt outer max",
				"tiltRotorCurrentCalibrationGuide.info.tiltrotatorMax");
	}
}
