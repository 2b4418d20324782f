/*
 * Immutable holder of a start bit, a bit length and a parameter index, all fixed at construction.
 */
package se.alretra.microconf.system.util;

public class SubParameter {
	public final int startBit;
	public final int length;
	public final int parameterIndex;
	public SubParameter(int startBit, int length, int parameterIndex) {
		this.startBit = startBit;
		this.length = length;
		this.parameterIndex = parameterIndex;
	}
}
