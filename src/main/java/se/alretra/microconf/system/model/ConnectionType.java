/*
 * Enumerates connection kinds; NONE marks the state with no connection.
 */
package se.alretra.microconf.system.model;

public enum ConnectionType {
    USB, BLUETOOTH, INTERNET, NONE;
}
