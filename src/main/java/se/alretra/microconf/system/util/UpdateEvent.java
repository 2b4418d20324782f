/*
 * Immutable event pairing an index and an int value with a Type: parameter, value or command.
 */
package se.alretra.microconf.system.util;

public class UpdateEvent {
	public enum Type {
		PARAMETER, VALUE, COMMAND
	}

	public final int index;
	public final int value;
	public final Type type;

	public UpdateEvent(int index, int value, Type type) {
		this.index = index;
		this.value = value;
		this.type = type;
	}
}
