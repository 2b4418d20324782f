/*
 * Holds one SDO entry, identified by node id, main index and sub index, together with its name,
 * value, length, writability and the last response text. The match methods compare an incoming
 * message's identifiers against the entry. The timestamps and sent flag decide whether a sent
 * request still counts as pending. updateData rewrites the identity, name, value and writability
 * but leaves length, timestamps and the sent flag unchanged.
 */
package se.alretra.microconf.system.communication2;

/**
 * Stores data regarding an SDO message
 */
public class SdoData {
    /**
     * Instance constant in milliseconds, 15000, used by getIsSent.
     */
    public final int SEND_TIMEOUT = 15*1000; // ms
    
    private int nodeId;
    private int mainIndex;
    private int subIndex;
    /**
     * Fixed at construction: 0 from the short constructor, and updateData cannot change it.
     */
    private final int length;
    private String name;
    private String response;
    private long value;
    private long lastSent;
    /**
     * Both constructors overwrite this with 0, so a new entry starts with lastUpdate and lastSent
     * both 0.
     */
    private long lastUpdate = Integer.MAX_VALUE;
    private boolean isSent;
    private boolean isWriteParameter;
    
    public SdoData(int nodeId, int mainIndex, int subIndex, String name) {
        this.nodeId = nodeId;
        this.mainIndex = mainIndex;
        this.subIndex = subIndex;
        this.name = name;
        length = 0;
        isWriteParameter = false;
        lastUpdate = 0;
        isSent = false;
        this.response = "";
    }

    public SdoData(int nodeId, int mainIndex, int subIndex, 
                   int length, String name, long value, boolean isWriteable) {
        this.nodeId = nodeId;
        this.mainIndex = mainIndex;
        this.subIndex = subIndex;
        this.length = length;
        this.name = name;
        this.value = value;
        isWriteParameter = isWriteable;
        lastUpdate = 0;
        isSent = false;
        this.response = "";
    }
    
    public boolean isMatch(int mainIndex, int subIndex) {
        return this.mainIndex == mainIndex && this.subIndex == subIndex;
    }
    
    public boolean isNodeIdMatch(int nodeId, int mainIndex, int subIndex) {
        return this.nodeId == nodeId && isMatch(mainIndex, subIndex);
    }
    
    /**
     * The COB-ID must equal the base plus this node id, e.g. base 0x600 with node 3 matches 0x603
     * only, and the indexes must match too.
     */
    public boolean isCobIdMatch(int cobId, int cobBase, int mainIndex, int subIndex) {
        return cobBase+this.nodeId == cobId && isMatch(mainIndex, subIndex);
    }
    
    public void setValue(long value) {
        this.value = value;
    }
    
    public long getValue() {
        return value;
    }
    
    public int getNodeId() {
        return nodeId;
    }
    
    public int getMainIndex() {
        return mainIndex;
    }
    
    public int getSubIndex() {
        return subIndex;
    }
    
    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }
    
    public String getResponse(){
        return response;
    }

    public void setResponse(String response){
        this.response = response;
    }
    
    public boolean getIsWriteParameter() {
        return isWriteParameter;
    }
    
    public long getLastUpdate() {
        return lastUpdate;
    }
    
    public void setLastUpdate(long newUpdateTime) {
        lastUpdate = newUpdateTime;
    }
    
    public long getLastSent() {
        return lastSent;
    }
    
    public void setLastSent(long lastSent) {
        this.lastSent = lastSent;
    }

    public void setIsSent(boolean newIsSent) {
        isSent = newIsSent;
    }

    /**
     * True only while the flag is set and lastUpdate is less than 15000 ms after lastSent. For
     * example, lastSent 1000 with lastUpdate 10000 gives 9000 and true, but lastUpdate 17000 gives
     * 16000 and false. For a new entry both are 0, so the flag alone decides.
     */
    public boolean getIsSent() {
        return isSent && lastUpdate - lastSent < SEND_TIMEOUT;
    }
    
    /**
     * Response is reset to empty, so a reply stored for the previous identity is not kept.
     */
    public void updateData(int nodeId, int mainIndex, int subIndex,
                          String name, long value, boolean isWriteable) {
        this.nodeId = nodeId;
        this.mainIndex = mainIndex;
        this.subIndex = subIndex;
        this.name = name;
        this.value = value;
        isWriteParameter = isWriteable;
        this.response="";
    }
}
