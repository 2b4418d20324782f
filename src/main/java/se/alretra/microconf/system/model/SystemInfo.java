/*
 * Names the integer ids 0 to 28, one for each system information item, such as module software
 * versions, serial numbers, beta flags, uptime and connection type. The values are unique and
 * consecutive, so a new item would take 29.
 */
package se.alretra.microconf.system.model;

public class SystemInfo {
	public static final int CABIN_MODULE_SOFTWARE_VERSION = 	0;
	public static final int TILTROTATOR_MODULE_SOFTWARE_VERSION = 1;
	public static final int TILTROTATOR_MODULE_SERIAL_NUMBER = 	2;
	public static final int ARTICLE_NUMBER = 					3;
	public static final int HARDWARE_REVISION = 				4;
	public static final int HARDWARE_BATCH_NUMBER = 			5;
	public static final int HARDWARE_BATCH_SERIAL = 			6;
	public static final int MODULE_BATCH_NUMBER = 				7;
	public static final int MODULE_SERIAL_NUMBER = 				8;
	public static final int BOOTLOADER_VERSION = 				9;
	public static final int TILTROTATOR_MODULE_ARTICLE_NUMBER = 10;
	public static final int TILTROTATOR_MODULE_HARDWARE_REVISION = 11;
	public static final int TILTROTATOR_MODULE_BOOTLOADER_VERSION = 12;
	public static final int TILTROTATOR_MODULE_HARDWARE_ARTICLE_NUMBER = 13;
	public static final int CABIN_MODULE_HARDWARE_ARTICLE_NUMBER = 14;
	public static final int SAFE_STATE_CODE = 15;
	public static final int SAFE_STATE_COUNTER = 16;
	public static final int MODULE_UPTIME = 17;
	public static final int DO1_CONNECTED = 18;
	/**
	 * Beta flags and beta versions are split per module: cabin 19 and 22, tilt-rotator 20 and 21,
	 * expansion 26 and 28. The cabin and tilt-rotator beta-version ids run in the opposite order
	 * to their flag ids.
	 */
	public static final int CM_IS_BETA = 19;
	public static final int TM_IS_BETA = 20;
	public static final int TM_BETA_VERSION = 21;
	public static final int CM_BETA_VERSION = 22;
	public static final int CONNECTION_TYPE = 23;
	public static final int MICROCONF_VERSION = 24;
	/**
	 * The expansion module items occupy 25 to 28, after MICROCONF_VERSION, rather than sitting
	 * next to the cabin and tilt-rotator items.
	 */
	public static final int EXPANSION_MODULE_SOFTWARE_VERSION = 25;
	public static final int EM_IS_BETA = 26;
	public static final int EXPANSION_MODULE_SERIAL_NUMBER = 27;
	public static final int EXPANSION_MODULE_BETA_VERSION = 28;
}
