/*
 * Shows an information dialog telling the user that the module's software was configured with a
 * newer application version than the one installed, and offers to open a download page or cancel.
 * The constructor builds the layout with placeholder texts and packs it. open() later swaps in the
 * localized title and message and the download button label on the event thread. Both buttons hide
 * the dialog through the DialogManager, and OK then asks Desktop to browse to a fixed download URI
 * when browsing is supported.
 */
package se.alretra.microconf.gui.components.dialog;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.lang.LanguageManager;

public class UpdateMicroconfDialog extends MicroDialog {
  private static final long serialVersionUID = -1005739573209619134L;
  private final DialogManager dialogManager;
  private final JFrame frame;
  private String tabId;
  private final Main main;
  private final JTextPane message;
  JButton okButton;
  private final JPanel panel;
  private final JButton btnNewButton;
  
  public UpdateMicroconfDialog(final JFrame parentFrame, final DialogManager dlgManager, Main main) {
    super(parentFrame, dlgManager);
    this.main = main;

    this.frame = parentFrame;
    this.dialogManager = dlgManager;
    // An icon column next to a growing text column; the second row holds the buttons.
    this.getContentPane().setLayout(new MigLayout("", "[][grow]", "[grow][]"));
    
    JLabel lblNewLabel = new JLabel("");
    getContentPane().add(lblNewLabel, "cell 0 0,aligny center");
    lblNewLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
    
    panel = new JPanel();
    getContentPane().add(panel, "cell 1 0,grow");
    panel.setLayout(new MigLayout("", "[grow]", "[grow]"));
    
    message = new JTextPane();
    panel.add(message, "cell 0 0,alignx center,aligny center");
    this.message.setMargin(new Insets(0, 3, 0, 3));
    // The control background and read-only setting make the pane look like a multi-line label.
    this.message.setBackground(UIManager.getColor("control"));
    this.message.setEditable(false);
    this.message.setText("Mjukvaran i modulen är konfigurerad med en nyare version av \n"
    		+ "Microconf än den som finns installerad på den här datorn.\n\n"
    		+ "För att säkerställa åtkomst till all funktionalitet \n"
    		+ "rekomenderas du att uppdatera microconf");

    
    // The window close button does nothing, so the dialog can only be left through its two
    // buttons.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    
    btnNewButton = new JButton("Avbryt");
    btnNewButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
			dlgManager.hideDialog(UpdateMicroconfDialog.this);
		}
	});
    
    okButton = new JButton();
    okButton.setPreferredSize(new Dimension(80, 9));
    okButton.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent arg0) {
    		// The dialog is hidden first and the page opened afterwards. Without BROWSE support
    		// nothing further happens, and URI or browser failures are only printed.
    		dlgManager.hideDialog(UpdateMicroconfDialog.this);
    		Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    URI uri = new URI("https://software.vendor.example/download/product/dc2");
                    desktop.browse(uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    	}
    });
    // flowx lets the OK and cancel buttons share cell 1 1, with OK placed first.
    getContentPane().add(okButton, "flowx,cell 1 1,alignx right,aligny center");
    okButton.setText("OK");
    getContentPane().add(btnNewButton, "cell 1 1,alignx right");
   
    
	// Sized for the placeholder text. open() packs again after replacing it.
	pack();
  }
  
  public void open() {
	    // All changes are queued on the event thread, so open() can be called from any thread.
	    // open() itself does not make the dialog visible.
	    SwingUtilities.invokeLater(new Runnable() {
	      @Override
	      public void run() {
	        UpdateMicroconfDialog.this.setTitle(LanguageManager.getLanguage().getString("dialog.update.microconf.title"));
	        UpdateMicroconfDialog.this.setLocationRelativeTo(UpdateMicroconfDialog.this.frame);
	        UpdateMicroconfDialog.this.tabId = tabId;

	        UpdateMicroconfDialog.this.message.setText(LanguageManager.getLanguage().getString("dialog.update.microconf.message"));
	        UpdateMicroconfDialog.this.okButton.setText("Ladda ner");
	        // Packed again because the localized message and button label can change the size the
	        // dialog needs.
	        pack();
	      }
	    });
	  }
}
