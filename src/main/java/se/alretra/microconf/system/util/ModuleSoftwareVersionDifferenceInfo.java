package se.alretra.microconf.system.util;

/**
 * The state describes the hex file against the system version: OLDER when the system number is
 * higher, NEWER when the hex file number is higher.
 */
public class ModuleSoftwareVersionDifferenceInfo {
	
	public enum VersionState {
		NEWER, OLDER, SAME
	}

	public enum VersionNumberCategory {
		MAIN, MINOR, BUGFIX
	}

	VersionState versionState;
	VersionNumberCategory versionNumberCategory;
	
	int systemMain;
	int systemMinor;
	int systemBugfix;
	
	int hexFileMain;
	int hexFileMinor;
	int hexFileBugfix;	
	
	
	/**
	 * Compare the two input version numbers and give information about the difference.<br>
	 * The differences can be interrogated with getVersionState and getVersionNumberCategory.<br>
	 * The actual versionnumbers can be obtained with getSystemXXX() and getHexFileXXX().<br>
	 * Use full 3 number strings.
	 * @param systemVersion
	 * @param hexVersion
	 */
	public ModuleSoftwareVersionDifferenceInfo(String systemVersion, String hexVersion) {
		
		
		// A non-numeric part resets all three system numbers to 0 rather than failing.
		try {			
			String[] s = systemVersion.split("\\.");
			systemMain = Integer.parseInt(s[0]);
			systemMinor = Integer.parseInt(s[1]);	
			systemBugfix = Integer.parseInt(s[2]);
		} catch (NumberFormatException e) {
			systemMain = 0;
			systemMinor = 0;	
			systemBugfix = 0;
		}
		
		
		try {			
			// A null hex version stays 0.0.0, so any system version above 0.0.0 reports OLDER.
			if (hexVersion != null) {
				String[] s = hexVersion.split("\\.");
				hexFileMain = Integer.parseInt(s[0]);
				hexFileMinor = Integer.parseInt(s[1]);	
				hexFileBugfix = Integer.parseInt(s[2]);
			}
		}catch (NumberFormatException e) {
			hexFileMain = 0;
			hexFileMinor = 0;			
			hexFileBugfix = 0;
		}
		
		//Set result		
		versionState = VersionState.SAME;
		// The first differing part decides, from main to bugfix: system 2.1.5 against hex 2.3.0
		// gives NEWER with category MINOR. When all three match, the category stays null.
		if (systemMain > hexFileMain) {
			versionState = VersionState.OLDER;
			versionNumberCategory = VersionNumberCategory.MAIN;
		} else if (systemMain < hexFileMain) {
			versionState = VersionState.NEWER;
			versionNumberCategory = VersionNumberCategory.MAIN;
		} else if (systemMinor > hexFileMinor) {
			versionState = VersionState.OLDER;
			versionNumberCategory = VersionNumberCategory.MINOR;
		} else if (systemMinor < hexFileMinor) {
			versionState = VersionState.NEWER;
			versionNumberCategory = VersionNumberCategory.MINOR;
		} else if (systemBugfix > hexFileBugfix) {
			versionState = VersionState.OLDER;
			versionNumberCategory = VersionNumberCategory.BUGFIX;
		} else if (systemBugfix < hexFileBugfix) {
			versionState = VersionState.NEWER;
			versionNumberCategory = VersionNumberCategory.BUGFIX;
		}
		
	}
	
	/**
	 * can be VersionState.NEWER, .OLDER or .SAME
	 */
	public VersionState getVersionState() {
		return versionState;
	}
	
	/**
	 * If the hexfile version is different (NEWER/OLDER) from the system version (in controller), you can get to know which of the three
	 * MAIN/MINOR/BUGFIX version numbers that differ from system/hex file
	 */
	public VersionNumberCategory getVersionNumberCategory() {
		return versionNumberCategory;
	}
	
	public int getSystemMain() {
		return systemMain;
	}
	public int getSystemMinor() {
		return systemMinor;
	}
	public int getSystemBugfix() {
		return systemBugfix;
	}
	public int getHexFileMain() {
		return hexFileMain;
	}
	public int getHexFileMinor() {
		return hexFileMinor;
	}	
	public int getHexFileBugfix() {
		return hexFileBugfix;
	}
	
	/**
	 * To use before constructing a ModuleSoftwareVersionDifferenceInfo
	 * @param systemVersion
	 * @param hexVersion
	 * @return the version state, or null if a version could not be parsed
	 */
	public static VersionState compare(String systemVersion, String hexVersion) {
		
		int systemMain = 0;
		int systemMinor = 0;
		int systemBugfix = 0;
		int hexFileMain = 0;
		int hexFileMinor = 0;		
		int hexFileBugfix = 0;
		
		try {			
			String[] s = systemVersion.split("\\.");
			systemMain = Integer.parseInt(s[0]);
			systemMinor = Integer.parseInt(s[1]);	
			systemBugfix = Integer.parseInt(s[2]);
		} catch (NumberFormatException e) {
			//indicate error
			return null;
		}
		
		try {			
			if (hexVersion != null) {
				String[] s = hexVersion.split("\\.");
				hexFileMain = Integer.parseInt(s[0]);
				hexFileMinor = Integer.parseInt(s[1]);	
				hexFileBugfix = Integer.parseInt(s[2]);
			}
		}catch (NumberFormatException e) {
			return null;
		}
		
		VersionState versionState = VersionState.SAME;
		if (systemMain > hexFileMain) {
			versionState = VersionState.OLDER;
		} else if (systemMain < hexFileMain) {
			versionState = VersionState.NEWER;
		} else if (systemMinor > hexFileMinor) {
			versionState = VersionState.OLDER;
		} else if (systemMinor < hexFileMinor) {
			versionState = VersionState.NEWER;
		} else if (systemBugfix > hexFileBugfix) {
			versionState = VersionState.OLDER;
		} else if (systemBugfix < hexFileBugfix) {
			versionState = VersionState.NEWER;
		}
		return versionState;
			
	}
	
	
}
