/*
 * Lets a caller ask for either of two bootload dialogs to be opened.
 */
package se.alretra.microconf.gui;

public interface BootloadDialogManager {
	public void openEMBootloadDialog();
	public void openCMAndTMBootloadDialog();
}
