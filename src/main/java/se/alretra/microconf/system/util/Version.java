/*
 * Answers feature-availability questions by comparing module software versions, read from the
 * shared static model via getSystemInfo with an index, against fixed version strings. Older checks
 * build a ModuleSoftwareVersionDifferenceInfo from a reference string and the module's string and
 * test for VersionState.NEWER. Newer checks wrap the strings in VersionComparable and use
 * isSameOrNewerThan or olderThan. setModel must be called before any check that reads the model
 * without a null test. The class also decides whether this application's own release is behind an
 * advertised one, and it stores that advertised release's details in user Preferences.
 */
package se.alretra.microconf.system.util;

import java.util.prefs.Preferences;

import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.ModuleSoftwareVersionDifferenceInfo.VersionState;

public class Version {

	/**
	 * Shared by every check in this class and replaced only through setModel; a null value makes
	 * the guarded checks return a fixed answer instead of reading versions.
	 */
	static IModel model;

	public static void setModel(IModel model) {
		Version.model = model;
	}

	public static boolean isEnabledDigitalshiftInvertbox() {
		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.0",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState .NEWER;
	}

	public static boolean isEnabledToollockMenuLogin() {
		// With no model set, this reports the feature as enabled rather than reading any version.
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.0",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState .NEWER;
	}

	public static boolean isEnabledDO1Connected() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.0",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState .NEWER;
	}

	public static boolean isEnabledToollockValveIndication() {
		if (model == null) {
			return true;
		}

		// Reads entry 1, the same index getTmVersion uses, rather than entry 0.
		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.3.9",
				model.getSystemInfo(1));

		return m.getVersionState() == VersionState .NEWER;
	}

	public static boolean isEnabledPwm2SimultaneousMode() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.1",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState .NEWER;
	}

	public static boolean isEnabledAdvancedFeederSettings() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.2.3",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState .NEWER;
	}

	public static boolean isEnabledCatPwmUseSafetyValve() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.5",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState.NEWER;
	}

	/**
	 * This overload takes the version string from the caller, so it does not depend on the static
	 * model.
	 */
	public static boolean isEnabledToolProgram(String modulrSwVersion) {
		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				modulrSwVersion);

		return m.getVersionState() == VersionState.NEWER;
	}

	public static boolean isEnabledToolProgram() {
		if (model == null) {
			return true;
		}
		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState.NEWER;
	}

	public static boolean isMicroconfOutOfDate(String otherVersion,
			String revision,
			boolean swedenOnly) {

		// This is the application's own version compared against otherVersion. Its revision is
		// empty, so in the revision branch below only the caller's revision decides the result.
		String myMicroconfVersion = "5.3.0";
		String myMicroconfRevision = "";

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				myMicroconfVersion,
				otherVersion);

		// The language gate runs before the version result is used. With swedenOnly set and a
		// user.language other than "sv", false is returned even when the comparison reports NEWER.
		if (swedenOnly) {
			System.out.println("Swedish updates only");
			if (!System.getProperty("user.language").equals("sv")) {
				System.out.println("other os language, update aborted");
				return false;
			} else {
				System.out.println("os language is swedish, updates enabled");
			}
		} else {
			System.out.println("Worldwide updates enabled");
		}

		if (m.getVersionState() == VersionState.NEWER) {
			return true;
		} else {
			// Only exact string equality reaches the revision check. For example, "5.3.0" against
			// "5.3.0" qualifies, but "5.3" does not.
			if (myMicroconfVersion.equals(otherVersion)) {
				// check revision
				if (myMicroconfRevision.trim().length() > 0) {
					return true;
				}

				if (revision == null) {
					return false;
				}

				// Only two-character revisions are examined, and their second byte is compared
				// with 'A' (65). "1B" gives 66 and returns true, "10" gives 48 and returns false,
				// and "1BC" falls through to false.
				if (revision.length() == 2) {
					try {
						if (myMicroconfRevision.trim().length() == 0) {
							return revision.getBytes()[1] >= (int) 'A';
						} else {
							return myMicroconfRevision.getBytes()[1] < revision
									.getBytes()[1];
						}
					} catch (Exception e) {
						// Any exception here is logged, and the method then falls through to
						// return false.
						System.err
								.println("Error checking revision from database");
					}
				}
			}
		}

		return false;
	}

	/**
	 * Both the entry 0 and the entry 1 versions must be at least 4.7.3. For example, 4.7.3 with
	 * 4.7.2 gives false.
	 */
	public static boolean isEnabledTmOperatingHours() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.7.3"))
				&& getTmVersion().isSameOrNewerThan(
						new VersionComparable("4.7.3"));
	}

	public static boolean isEnabledCanBusLoad() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("5.2.0"));
	}

	public static boolean isEnabledCanErrorFrames() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("5.3.0"));
	}

	/**
	 * All four values go under the node that the load methods read. Preferences.put throws
	 * NullPointerException for a null value, so every argument must be non-null.
	 */
	public static void saveLatestMicroconfVersion(String version, String url, String revision, String swedishOnly) {
		Preferences prefs = Preferences.userRoot().node(
				"se/alretra/microconf/version");

		prefs.put("latest", version);
		prefs.put("url", url);
		prefs.put("revision", revision);
		prefs.put("swedishOnly", swedishOnly);
	}

	public static String loadLatestMicroconfVersion() {
		Preferences prefs = Preferences.userRoot().node(
				"se/alretra/microconf/version");

		// Returns null when no version has been saved yet.
		return prefs.get("latest", null);
	}

	public static String loadLatestMicroconfVersionUrl() {
		Preferences prefs = Preferences.userRoot().node(
				"se/alretra/microconf/version");

		return prefs.get("url", null);
	}

	public static String loadLatestMicroconfRevision() {
		Preferences prefs = Preferences.userRoot().node(
				"se/alretra/microconf/version");

		return prefs.get("revision", null);
	}

	public static boolean loadSwedishOnlyFlag() {
		Preferences prefs = Preferences.userRoot().node(
				"se/alretra/microconf/version");

		// Only the exact stored string "true" gives true; a missing entry defaults to "false".
		return prefs.get("swedishOnly", "false").equals("true");
	}

	public static boolean isEnabledTiltrotatorToolProgram() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				model.getSystemInfo(1));

		return m.getVersionState() == VersionState.NEWER;
	}

	public static boolean isEnabledExpansion2OnDigital() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState.NEWER;
	}

	public static boolean isEnabledFeederSwap() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState.NEWER;
	}

	/**
	 * The thresholds are tested from 5.1.0 downward, and the first one reporting NEWER picks the
	 * parameter count. If none does, the count is 193. m, built against "3.4.9", is reused for the
	 * final checks.
	 */
	public static int getNumberOfParameters(String modulrSwVersion) {
		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.9",
				modulrSwVersion);

		if (new ModuleSoftwareVersionDifferenceInfo("5.1.0", modulrSwVersion)
				.getVersionState() == VersionState.NEWER) {
			return 225;
		}

		if (new ModuleSoftwareVersionDifferenceInfo("4.7.3", modulrSwVersion)
		.getVersionState() == VersionState.NEWER) {
			return 224;
		}
		if (new ModuleSoftwareVersionDifferenceInfo("4.7.0", modulrSwVersion)
				.getVersionState() == VersionState.NEWER) {
			return 222;
		}
		if (new ModuleSoftwareVersionDifferenceInfo("4.5.0", modulrSwVersion)
				.getVersionState() == VersionState.NEWER) {
			return 221;
		}
		if (new ModuleSoftwareVersionDifferenceInfo("4.4.4", modulrSwVersion)
				.getVersionState() == VersionState.NEWER) {
			return 219;
		}
		if (m.getVersionState() == VersionState.NEWER) {
			return 218;
		}

		if (m.getVersionState() == VersionState.NEWER) {
			return 205;
		}
		return 193;
	}

	/**
	 * Unlike most feature checks, this returns false when no model is set. The caller's version is
	 * the reference, and entry 0 is the version compared against it.
	 */
	public static boolean cabinModuleIsNewerThen(String version) {
		if (model == null) {
			return false;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				version,
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState.NEWER;
	}

	public static boolean isEnabledSpecialControlAdaptation() {
		if (model == null) {
			return false;
		}

		ModuleSoftwareVersionDifferenceInfo m = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				model.getSystemInfo(0));

		return m.getVersionState() == VersionState.NEWER;
	}

	/**
	 * Reports available with no model; otherwise entries 0 and 1 must both report NEWER against
	 * 3.4.4.
	 */
	public static boolean qsafeIsAvailable() {
		if (model == null) {
			return true;
		}

		ModuleSoftwareVersionDifferenceInfo cm = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				model.getSystemInfo(0));

		ModuleSoftwareVersionDifferenceInfo tm = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.4",
				model.getSystemInfo(1));

		return tm.getVersionState() == VersionState.NEWER
				&& cm.getVersionState() == VersionState.NEWER;
	}

	public static boolean expansionModuleCMSoftwareIsOutOfDate() {
		ModuleSoftwareVersionDifferenceInfo cm = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.9",
				model.getSystemInfo(0));

		// This inverts the usual test, so any state other than NEWER, including an equal version,
		// counts as out of date.
		return cm.getVersionState() != VersionState.NEWER;
	}

	public static boolean expansionModuleEMSoftwareIsOutOfDate() {
		ModuleSoftwareVersionDifferenceInfo cm = new ModuleSoftwareVersionDifferenceInfo(
				"3.4.9",
				model.getSystemInfo(25));

		return cm.getVersionState() != VersionState.NEWER;
	}

	public static boolean isEnabledForceDoublefeederOnButton() {
		ModuleSoftwareVersionDifferenceInfo cm = new ModuleSoftwareVersionDifferenceInfo(
				"3.5.0",
				model.getSystemInfo(0));

		return cm.getVersionState() == VersionState.NEWER;
	}

	public static boolean isEnabledForceCV1() {
		ModuleSoftwareVersionDifferenceInfo cm = new ModuleSoftwareVersionDifferenceInfo(
				"3.9.9",
				model.getSystemInfo(0));

		return cm.getVersionState() == VersionState.NEWER;
	}

	public static boolean isEnabledPWM5OnButton() {
		ModuleSoftwareVersionDifferenceInfo cm = new ModuleSoftwareVersionDifferenceInfo(
				"3.9.9",
				model.getSystemInfo(0));

		return cm.getVersionState() == VersionState.NEWER;
	}

	public static boolean isAvailableNewShiftFunctions() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.1.0"));
	}

	public static boolean isAvailableEC204() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.1.0"));
	}

	public static boolean isAvailableEC233() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.8.3"));
	}

	/**
	 * Re-reads entry 0 on every call. An unparsable string becomes 0.0.0, so isSameOrNewerThan
	 * checks against any nonzero threshold return false.
	 */
	private static VersionComparable getCmVersion() {
		return new VersionComparable(model.getSystemInfo(0));
	}

	private static VersionComparable getTmVersion() {
		return new VersionComparable(model.getSystemInfo(1));
	}

	public static boolean isAvailableCanRemoteControl() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.4.0"));
	}

	public static boolean isAvailableQscPressureActivation() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.4.2"));
	}

	public static boolean performStartupSequence_4_4_0() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.4.0"));
	}

	public static boolean isAvailablePwmPolarityChange() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("5.1.0"));
	}

	public static boolean isAvailableFeederSwapInInputMapping() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.4.5"));
	}

	public static boolean isEnabledToolLockFeederMaxConfiguration() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.4.5"));
	}

	public static boolean feederSwapOldInputSelectionIsEnabled() {
		// Uses the same 4.4.5 threshold as isAvailableFeederSwapInInputMapping, so for any entry 0
		// version exactly one of the two is true.
		return getCmVersion().olderThan(new VersionComparable("4.4.5"));
	}

	public static boolean isAvailableSensorPdoC2C() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.6.1"));
	}

	/**
	 * True when a change from the current entry 0 version to newVersion crosses the 4.8.5 boundary
	 * in either direction. 4.8.4 to 4.9.0 gives true, 4.8.5 to 4.8.4 gives true, and 4.8.5 to
	 * 4.9.0 gives false.
	 */
	public static boolean willBreakFeederScalingWhenBootloadingTo(VersionComparable newVersion) {
		boolean downgradingBreaksFeederScaling = getCmVersion().isSameOrNewerThan(new VersionComparable("4.8.5"))
				&& newVersion.olderThan(new VersionComparable("4.8.5"));

		boolean upgradingBreaksFeederScaling = getCmVersion().olderThan(new VersionComparable("4.8.5"))
				&& newVersion.isSameOrNewerThan(new VersionComparable("4.8.5"));

		return downgradingBreaksFeederScaling || upgradingBreaksFeederScaling;
	}

	public static boolean isAvailableConstantFlow() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.6.0"));
	}

	public static boolean isAvailableCrawlerPwm56() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.7.1"));
	}

	public static boolean isAvailableCanControls() {
		return getCmVersion().isSameOrNewerThan(new VersionComparable("4.8.0"));
	}
}
