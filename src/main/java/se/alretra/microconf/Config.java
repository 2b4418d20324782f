package se.alretra.microconf;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains a set of various configuration parameters, changes may
 * require the application to be recompiled.
 * 
 */
public final class Config {

	public final static String MAIL_HOST = "mailcluster.loopia.se";
	public final static int MAIL_PORT = 587;
	public final static String MAIL_USER = "sender@mail-relay.example";
	public final static String MAIL_PASSWD = "CHANGE_ME";
	public final static String MAIL_FROM = "sender@mail-relay.example";
	public final static String MAIL_TO = "support@vendor.example";
	public final static String LOG_MAIL_TO = "logs@vendor.example";

	public final static Color ALRETRA_YELLOW = new Color(252, 214, 38);
	public final static Color ALRETRA_GREEN = new Color(96, 172, 37);
	public final static Color ALRETRA_RED = new Color(255, 0, 0);
	public final static Color ALRETRA_BLACK = new Color(0, 0, 0);
	
	/**
	 * These alias the palette colors, so changing ALRETRA_BLACK or ALRETRA_GREEN also changes
	 * these borders.
	 */
	public final static Color INACTIVE_BORDER_COLOR = ALRETRA_BLACK;
	public final static Color INACTIVE_DISABLED_BORDER_COLOR = new Color(150, 150, 150);
	public final static Color ACTIVE_BORDER_COLOR = ALRETRA_GREEN;
	
	public final static int RAMP_THICKNESS = 2;
	
	// hide current, if below this limit
	public final static int MIN_CURRENT_SHOW = 20;

	// minimum current that is useful for display.
	public final static int MIN_CURRENT_TO_DISPLAY = 100;

	// minimum current that is useful.
	public final static int MIN_ALLOWED_CURRENT = 150;

	public final static int STANDARD_MESSAGE_TIMEOUT = 1000;
	public final static int PARAMETER_MESSAGE_TIMEOUT = 1500;
	public final static int BOOTLOADER_MESSAGE_TIMEOUT = 3000;

	public final static String UNLOCK_BACKDOOR = "CHANGE_ME";
	
	public final static String SUPPORT_HOST = "support.vendor.example";
	public final static String SUPPORT_REQUEST_PORT = "9090";
	public final static String SUPPORT_RESPONSE_PORT = "9091";
			
	
	//Database
	public final static String DATABASE_HOST = "storage.vendor.example";
	public final static int DATABASE_PORT = 3306;
	
	public final static int SAVE_TIME = 8200;
	
	/**
	 * Arrays.asList gives a fixed-size list, so add and remove throw
	 * UnsupportedOperationException. The order is kept as written, not sorted: 8 comes before 4.
	 */
	public final static List<Integer> FILTERED_PARAMETERS = Arrays.asList(0, 1, 2, 3, 8, 4, 5, 6, 7, 9, 99, 100, 101, 102,
			107, 103, 104, 105, 106, 108, 109, 110, 111, 112, 117, 113, 114,
			115, 116, 118);
	
	/**
	 * These are compile-time constants, so they are inlined into classes that use them. Those
	 * classes must be recompiled to pick up a new value.
	 */
	public final static String VERSION = "3.4.9";
	public final static String TM_VERSION = "3.4.9";			// Used for filename of hex file
	public final static String CM_VERSION = "3.4.9";			// Used for filename of hex file
	
	public final static String BETA = "";
	
	public final static String TM_BETA_VERSION = "0";
	public final static String CM_BETA_VERSION = "0";
	
	public final static String REVISION = "";
		
	public final static String HEX_FILE_PATH = "/se/alretra/microconf/hexfiles/";
	/**
	 * The hex file names follow CM_VERSION and TM_VERSION. For example, version 3.4.9 gives
	 * "cabin_master_3.4.9.hex", looked up under HEX_FILE_PATH.
	 */
	public final static String MASTER_HEX_NAME = "cabin_master_"+CM_VERSION+".hex";
	public final static String SLAVE_HEX_NAME = "cabin_slave_"+CM_VERSION+".hex";	
	public final static String TM_HEX_NAME = "tiltrotator_module_"+TM_VERSION+".hex";
	
	public final static int CAT_PWM_OFFSET = 8;
	
	public final static long REMOTE_VALUE_BUFFER_INTERVAL = 500;
	
	/** URL to open once a new Microconf version is available. */
	public final static String DEFAULT_MICROCONF_UPDATE_URL =
			"http://www.vendor.example/login/index.php?dir=updates%2F";
	
	public final static boolean IS_DEVELOPER = false;

	/**
	 * This is the only non-final flag here. Reassigning it after class initialization affects
	 * direct readers but not PRODUCT_NAME.
	 */
	public static boolean IS_NANOCONF = false;
	
	/**
	 * Fixed once when Config is initialized. Later changes to IS_NANOCONF do not change
	 * PRODUCT_NAME.
	 */
	public final static String PRODUCT_NAME = 
			IS_NANOCONF ? "nanoconf" : "microconf";

	public final static String SERVICE_VERSION = "2";

	public final static String CM_OFFLINE_VERSION = "9.9.9";
	public final static String TM_OFFLINE_VERSION = "9.9.9";
	
	public final static boolean IS_ENGCON_TEST_VERSION = false;
	
	public final static boolean IS_ALARM_TEXT_DEBUG_MODE = false;

	public final static boolean IS_TOOL_TEST_VERSION = false;
	
	
	// Prevent instantiation of instances of this class
	private Config() {
	}
}
