/*
 * Assigns integer codes to remote commands inside a reserved 9000 to 9999 range.
 */
package se.alretra.microconf.system.model;

public interface IRemoteCommands {
    /**
     * MIN_INDEX shares 9000 with HEARTBEAT, the first command code.
     */
    public static final int MIN_INDEX = 9000;
    public static final int HEARTBEAT = 9000;
    public static final int CHANGE_TAB = 9001;
    public static final int SHOW_SAVE = 9002;
    public static final int CONNECTION = 9003;
    
    public static final int MAX_INDEX = 9999;
}
