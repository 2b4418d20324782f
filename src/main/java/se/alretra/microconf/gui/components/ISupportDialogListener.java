/*
 * Declares one callback, onSupportState, through which implementers receive two boolean flags.
 */
package se.alretra.microconf.gui.components;

public interface ISupportDialogListener {
	public void onSupportState(boolean supportSettings,boolean supportRefresh);
}
