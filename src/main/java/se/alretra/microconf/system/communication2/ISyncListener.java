/*
 * Callbacks for a sync connection's lifecycle; onFailed carries a FailReason, whose only value is
 * NONETWORK.
 */
package se.alretra.microconf.system.communication2;

public interface ISyncListener {
    void onConnected();

    void onError(int state);

    void onDisconnected();

    void onFailed(FailReason reason);
    
    void onInitialized();

    public enum FailReason {NONETWORK};
}
