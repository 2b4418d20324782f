/*
 * Gives integer keys 1 to 8 for version, language, country, architecture, name and user details.
 */
package se.alretra.microconf.system.model;

public class OsInfo {
    /**
     * Keys begin at 1, not 0.
     */
    public static final int MICROCONF_VERSION = 1;
    public static final int OS_COUNTRY = 2;
    public static final int OS_LANG = 3;
    public static final int MICROCONF_LANG = 4;
    public static final int OS_ARCH = 5;
    public static final int OS_NAME = 6;
    public static final int OS_VERSION = 7;
    public static final int OS_USER = 8;
}
