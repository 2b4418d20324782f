/*
 * Builds a Swing panel for Volvo adaptation settings and keeps it in step with a controller in
 * both directions. User edits to the ramp sliders and the invert checkbox go out through the
 * IVolvoViewEventListener passed to the constructor. The IVolvoControllerEventListener callbacks
 * push values from the controller back into the widgets. setType picks which title key getTitle
 * returns. The constructor builds the widgets in initGui before it registers with LanguageManager
 * and applies the current language.
 */
package se.alretra.microconf.gui.machine.adaptation.volvo.view;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.ValueSlider;
import se.alretra.microconf.gui.components.newrangeslider.BiCurrentRangeSliderPanel;
import se.alretra.microconf.gui.components.newrangeslider.CurrentRangeSlider2;
import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.adaptation.volvo.controller.IVolvoControllerEventListener;
import se.alretra.microconf.gui.machine.adaptation.volvo.controller.IVolvoViewEventListener;
import se.alretra.microconf.gui.machine.adaptation.volvo.controller.VolvoController;
import se.alretra.microconf.system.model.ParameterAbstraction;

public class VolvoView implements IView, LanguageManager.ILanguageListener, IVolvoControllerEventListener, IFocusChangedListener {
	
	/**
	 * Receives every forwarded user edit and is fixed at construction.
	 */
	private final IVolvoViewEventListener controller;
	private JPanel viewPanel;
	private BiCurrentRangeSliderPanel biCurrentRangeSliderPanel;
	private ValueSlider upRampSlider;
	private ValueSlider downRampSlider;
	private JCheckBox chckbxInvert;
	/**
	 * Null until setType is first called, so getTitle yields the EC55 key before then.
	 */
	private ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType volvoSpecialType;
	
	public VolvoView(IVolvoViewEventListener controller){
		this.controller = controller;
		initGui();
		LanguageManager.registerListener(this);
		languageChanged(LanguageManager.getLanguage());
	}	
	
	public void initGui(){
		viewPanel = new JPanel();
		viewPanel.setLayout(new MigLayout("", "[654.00]", "[][grow][]"));
		biCurrentRangeSliderPanel = new BiCurrentRangeSliderPanel(200,2000, false);
		viewPanel.add(biCurrentRangeSliderPanel, "cell 0 1,grow");
		viewPanel.add(biCurrentRangeSliderPanel, "cell 0 0,grow");
		// Both ramp sliders span 0 to 800 with the common.ms unit key, so ramp values are in
		// milliseconds.
		upRampSlider = new ValueSlider("tool.tabs.settings.softstart", 0, 800, "common.ms");
		viewPanel.add(upRampSlider, "flowx,cell 0 1");
		downRampSlider = new ValueSlider("tool.tabs.settings.softstop", 0, 800, "common.ms");
		viewPanel.add(downRampSlider, "cell 0 1");
		chckbxInvert = new JCheckBox("Invert");
		viewPanel.add(chckbxInvert, "cell 0 2");
		// A ChangeListener on a checkbox fires on any button model change, such as rollover or
		// press, not only on selection. The controller can therefore get the same inversion value
		// several times, and a programmatic setSelected from setInverted also ends up here.
		chckbxInvert.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				controller.setInverted(chckbxInvert.isSelected());
			}
		});
		downRampSlider.addValueListener(new ValueSlider.Listener() {
			@Override
			public void valueChanged(ValueSlider source, int newValue,
					boolean sendToSystem) {
				// Only edits flagged for the system are forwarded, and other updates stay local to
				// the slider.
				if(!sendToSystem){
					return;
				}
				controller.setDownRamp(downRampSlider.getValue());
			}
		});
		upRampSlider.addValueListener(new ValueSlider.Listener() {
			@Override
			public void valueChanged(ValueSlider source, int newValue,
					boolean sendToSystem) {
				if(!sendToSystem){
					return;
				}
				controller.setUpRamp(upRampSlider.getValue());
			}
		});
	}
	
	@Override
	public JComponent getComponent() {
		return viewPanel;
	}

	@Override
	public String getTitle() {
		// EC_35 selects the EC35 title key, and any other type, null included, gives the EC55 key.
		return volvoSpecialType == ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType.VOLVO_EC_35 ? "machine.tabs.adaptation.volvo.title.EC35" : "machine.tabs.adaptation.volvo.title.EC55";
	}

	@Override
	public String getId() {
		return "feederswap_id";
	}

	@Override
	public void reset() {
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
	}

	public void setValueFormater(CurrentRangeSlider2.ValueFormater valueFormater) {
		biCurrentRangeSliderPanel.setValueFormater(valueFormater);
	}
	
	public BiCurrentRangeSliderPanel getBiCurrentSliderPandel(){
		return biCurrentRangeSliderPanel;
	}

	@Override
	public void downRampChanged(int value) {
		// Updates only when the value moves to a different block of 15. With the slider at 300, an
		// incoming 310 gives 20 for both and is ignored, while 315 gives 21 and is applied.
		if(downRampSlider.getValue()/15 != value/15){
			downRampSlider.setValue(value);
		}
	}

	@Override
	public void upRampChanged(int value) {
		// Same 15-wide block comparison as downRampChanged.
		if(upRampSlider.getValue()/15 != value/15){
			upRampSlider.setValue(value);
		}
	}

	@Override
	public void setInverted(boolean subParameterBoolean) {
		chckbxInvert.setSelected(subParameterBoolean);
	}

	@Override
	public void setType(ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType volvoSpecialType) {
		// Only a real change of type re-applies the current language through LanguageManager, so
		// repeated calls with the same type do nothing.
		if (this.volvoSpecialType != volvoSpecialType) {
			this.volvoSpecialType = volvoSpecialType;
			LanguageManager.forceLanguage(LanguageManager.getCurrentLanguage());
		}
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		// Passes focus changes straight on to the controller.
		controller.focusChanged(hasFocus);
	}
}
