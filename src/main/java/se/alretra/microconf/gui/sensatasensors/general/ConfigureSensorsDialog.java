/*
 * A Swing dialog that uses a CardLayout to switch between a pre-warning card and a configuration
 * card holding two sensor panels. It forwards sensor readings from SensorConfigurationController
 * to those panels. The controller drives it: openDialog starts sensor querying through the
 * controller, the goto methods swap cards and resize the window, and the three warning methods
 * reuse one separate warning dialog. Closing the window stops querying and resets to the
 * pre-warning card, so each opening starts with the warning.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.awt.CardLayout;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.MicroDialog;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.system.model.TiltrotatorModelEps2;

public class ConfigureSensorsDialog extends MicroDialog {

	public  ConfigureSensorsDialog(JFrame frame, DialogManager dlgManager, SensorConfigurationController sensorController ) {
		super(frame, dlgManager);
		
		// gotoPreWarningView below replaces this size almost at once with 400x200.
		setSize(400, 383);
		this.sensorController = sensorController;
		this.dialogManager = dlgManager;
		this.frame = frame;
		
		getContentPane().setLayout(new MigLayout("", "[grow]", "[grow]"));
		
		cardLayoutPanel = new JPanel();
		cardLayoutPanel.setLayout(new CardLayout());
		
		configurationContentPanel = new JPanel();
		// With a null layout the two panels are placed by absolute bounds. The second panel starts
		// at x=248 and ends at x=523, which is why the configuration view widens the dialog to
		// 543.
		configurationContentPanel.setLayout(null);
		
		sensorSaveConfirmationDialog = new SensorOperationWarningDIalog(frame, dlgManager, sensorController);
		final ConfigureSensorsPreWarningPanel preWarningPanel = new ConfigureSensorsPreWarningPanel(sensorController); 
		
		// add panels to layout
		sensorConfigurationPanel = new SensorConfigurationPanel(this.sensorController);
		sensorConfigurationPanel.setBounds(0, 0, 250, 441);
		configurationContentPanel.add(sensorConfigurationPanel);
		
		tiltrotatorSensorDataPanel = new TiltrotatorSensorDataPanel(sensorController);
		tiltrotatorSensorDataPanel.setBounds(248, 0, 275, 441);
		configurationContentPanel.add(tiltrotatorSensorDataPanel);
		
		cardLayoutPanel.add(configurationContentPanel, "configurationPanel");
		cardLayoutPanel.add(preWarningPanel, "preWarningPanel");
		CardLayout layout = (CardLayout)cardLayoutPanel.getLayout();
		
		// This must run after both cards are added to cardLayoutPanel, because it shows a card by
		// its name.
		gotoPreWarningView(); // Set initial size of layout
        // Both sensor panels must be built before this call, because it forwards the model to each
        // of them.
        setTiltrotatorModel(TiltrotatorModelEps2.UNKNOWN);  // Set tiltrotator to unknown

    	getContentPane().add(cardLayoutPanel, "cell 0 0,grow");
    }
	
	/**
	 * Queues the dialog with the manager, then turns on sensor querying. In the controller, that
	 * also pauses the other SDO handler until querying is turned off.
	 */
	public void openDialog() {
		dialogManager.enqueueDialog(this);
        System.out.println("OpenDialog");
        sensorController.startAskingSensors(true);
        
        setLocationRelativeTo(frame);
	}
	
	public void closeDialog() {
		dialogManager.hideDialog(this);
	}
	
	
	/**
	 * Each view sets its own size before showing its card, so switching cards resizes the window
	 * and recenters it on the frame.
	 */
	public void gotoConfigurationView() {
		setSize(543, 491);
        setLocationRelativeTo(frame);
		getCardLayout().show(cardLayoutPanel, "configurationPanel");
	}
	
	public void gotoPreWarningView() {
		setSize(400, 200);
        setLocationRelativeTo(frame);
		getCardLayout().show(cardLayoutPanel, "preWarningPanel");
	}
	
	/**
	 * The three warning methods share sensorSaveConfirmationDialog: each selects its view on that
	 * dialog first, then opens it.
	 */
	public void gotoSaveConfirmationView() {
		sensorSaveConfirmationDialog.gotoSaveConfirmation();
		sensorSaveConfirmationDialog.open();
	}
	
	public void gotoTiltZeroView() {
		sensorSaveConfirmationDialog.gotoSetZeroWarningTilt();  
		sensorSaveConfirmationDialog.open();
	}
	
	public void gotoRotationZeroView() {
		sensorSaveConfirmationDialog.gotoSetZeroWarningRot();
		sensorSaveConfirmationDialog.open();
	}
    
	private CardLayout getCardLayout() {
		return (CardLayout)cardLayoutPanel.getLayout();
	}
	
	public void setTiltrotatorModel(TiltrotatorModelEps2 tiltrotator) {
		tiltrotatorSensorDataPanel.setSelectedTiltrotatorModel(tiltrotator);
		sensorConfigurationPanel.setTiltrotatorModel(tiltrotator);		
	}

	public void updateConnectionTiltSensor(boolean connected) {
		tiltrotatorSensorDataPanel.updateTiltSensorConnection(connected);
	}

	public void updateConnectionRotationSensor(boolean connected) {
		tiltrotatorSensorDataPanel.updateRotationSensorConnection(connected);
	}	
	
	public void updateRotationAngle(double rotationAngle) {
		tiltrotatorSensorDataPanel.updateRotationAngle(rotationAngle);
	}

	public void updateTiltAngle(double tiltAngle) {
		tiltrotatorSensorDataPanel.updateTiltAngle(tiltAngle);
		
	}

	


	private static final long serialVersionUID = -1658395002094320031L;
	private final DialogManager dialogManager;
	private final JFrame frame;
	private final SensorConfigurationController sensorController;	
	private final TiltrotatorSensorDataPanel tiltrotatorSensorDataPanel;
    private final JPanel cardLayoutPanel;
    private final JPanel configurationContentPanel;
    private final SensorOperationWarningDIalog sensorSaveConfirmationDialog;
	private final SensorConfigurationPanel sensorConfigurationPanel;

	/**
	 * Stops querying before the card reset, as the controller's closeDialog does, so closing by
	 * the window button also restarts the paused handler.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		sensorController.startAskingSensors(false);
		sensorController.gotoPreWarningView();
		super.windowClosing(e);
	}
	
}
