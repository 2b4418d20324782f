package se.alretra.microconf.system.communication;

/**
 * Message representation for Value messages
 */
public class ValueMessage extends AbstractMessage {
    private final int index;
    private final int value;
    
    /**
     * Creates a ValueMessage
     *
     * @param idx
     *            The index of the value to set
     * @param val
     *            The value to set
     */
    public ValueMessage(int idx, int val) {
        // No ack and no retries, so a value message is written once and never waits for a
        // response.
        super(false, 0, 3000, false);
        this.index = idx;
        this.value = val;
    }
    
    public boolean isAck(String data) {
        return false;
    }
    
    public boolean isNack(String data) {
        return false;
    }
    
    public String getData() {
        String s = String.format("V:%04d=%d", index, value);
        return s;
    }
}
