/*
 * Keeps a two-channel current range slider panel and the model in step. updateUI copies the four
 * min/max range values and four calibration flags from the model into the panel, or copies the
 * live A and B readings from a CurrentMeterHandler. The panel's listener callbacks write edited
 * ranges and calibration toggles back into the model. setListener must run before registerModel or
 * updateUI, since both use the panel field directly, and a model must be registered before any
 * callback or update arrives.
 */
package se.alretra.microconf.gui.controller;

import se.alretra.microconf.gui.components.newrangeslider.BiCurrentRangeSliderPanel;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.util.SubParameter;

public class BiCurrentController implements BiCurrentRangeSliderPanel.BiCurrentRangeSliderPanelListener {

	SubParameter minACurrentParameter;

	SubParameter maxACurrentParameter;

	SubParameter minBCurrentParameter;

	SubParameter maxBCurrentParameter;

	SubParameter minACurrentCalibationParameter;

	/**
	 * The max calibration parameters for A and B may be null; the code then leaves their
	 * indicators alone and ignores their toggles, while the min ones are used without a check.
	 */
	SubParameter maxACurrentCalibationParameter;

	SubParameter minBCurrentCalibationParameter;

	SubParameter maxBCurrentCalibationParameter;

	BiCurrentRangeSliderPanel biCurrentRangeSliderPanel;

	IModel model;

	CurrentMeterHandler currentViewHandler;

	private int bCurrent;

	private int aCurrent;
	
	/**
	 * Supplies live A and B current readings from the model; the instance can be swapped by
	 * setCurrentMeterHandler and is read under its own lock in updateUI.
	 */
	public interface CurrentMeterHandler{
		int getCurrentA(IModel model);
		int getCurrentB(IModel model);
	}

	public BiCurrentController(	SubParameter minACurrentParameter, SubParameter maxACurrentParameter,
								SubParameter minBCurrentParameter, SubParameter maxBCurrentParameter,
								SubParameter minACurrentCalibationParameter, SubParameter maxACurrentCalibationParameter,
								SubParameter minBCurrentCalibationParameter, SubParameter maxBCurrentCalibationParameter,
								CurrentMeterHandler currentViewHandler) {
		this.minACurrentParameter = minACurrentParameter;
		this.maxACurrentParameter = maxACurrentParameter;
		this.minBCurrentParameter = minBCurrentParameter;
		this.maxBCurrentParameter = maxBCurrentParameter;
		this.minACurrentCalibationParameter = minACurrentCalibationParameter;
		this.maxACurrentCalibationParameter = maxACurrentCalibationParameter;
		this.minBCurrentCalibationParameter = minBCurrentCalibationParameter;
		this.maxBCurrentCalibationParameter = maxBCurrentCalibationParameter;
		this.currentViewHandler = currentViewHandler;
	}

	public void registerModel(IModel model) {
		this.model = model;
		// Symmetric mode is turned on only when the model's fixed special-control max A equals max
		// B and min A equals min B.
		biCurrentRangeSliderPanel.setSymMode(leftEqualsRight());
	}

	private boolean leftEqualsRight() {
		// Both bounds are compared against fixed ParameterAbstraction entries, not against this
		// controller's own parameter fields.
		if (model
					.getSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_1_VOLVOEC_CURRENT.maxCurrentA) != model
					.getSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_2_VOLVOEC_CURRENT.maxCurrentB)) {
			return false;
		}
		if (model
					.getSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_1_VOLVOEC_CURRENT.minCurrentA) != model
					.getSubParameter(ParameterAbstraction.SPECIAL_CONTROL_PARAMETER_2_VOLVOEC_CURRENT.minCurrentB)) {
			return false;
		}
		return true;
	}

	public void updateUI(AbstractViewController.UpdateEventSource src) {
		// A calibration flag counts as active when its model value is nonzero, so a stored 1
		// lights the indicator and 0 clears it.
		if (src == AbstractViewController.UpdateEventSource.PARAMETER_CHANGED) {
			if(maxACurrentCalibationParameter!=null)
				biCurrentRangeSliderPanel.setLeftMaxCurrentCalibrationActive(model
							.getSubParameter(maxACurrentCalibationParameter) != 0);
			biCurrentRangeSliderPanel.setLeftMinCurrentCalibrationActive(model
						.getSubParameter(minACurrentCalibationParameter) != 0);
			if(maxBCurrentCalibationParameter!=null)
				biCurrentRangeSliderPanel.setRightMaxCurrentCalibrationActive(model
							.getSubParameter(maxBCurrentCalibationParameter) != 0);
			biCurrentRangeSliderPanel.setRightMinCurrentCalibrationActive(model
						.getSubParameter(minBCurrentCalibationParameter) != 0);
			// Lower and upper handles map to min and max, with A on the left and B on the right.
			biCurrentRangeSliderPanel.setLeftValue(model
						.getSubParameter(minACurrentParameter));
			biCurrentRangeSliderPanel.setLeftUpperValue(model
						.getSubParameter(maxACurrentParameter));
			biCurrentRangeSliderPanel.setRightValue(model
						.getSubParameter(minBCurrentParameter));
			biCurrentRangeSliderPanel.setRightUpperValue(model
						.getSubParameter(maxBCurrentParameter));
		}
		else if (src==AbstractViewController.UpdateEventSource.VALUE_CHANGED){
			// Both readings are taken under the handler's lock, the same lock
			// setCurrentMeterHandler takes before swapping the handler.
			synchronized (currentViewHandler) {
				biCurrentRangeSliderPanel.setCurrentValueA(currentViewHandler.getCurrentA(model));
				biCurrentRangeSliderPanel.setCurrentValueB(currentViewHandler.getCurrentB(model));
			}
		}
	}

	@Override
	public void CurrentValueChanged(boolean state) {
		// All four range values are written on every call, and the state argument is not read.
		model.setSubParameter(minACurrentParameter, biCurrentRangeSliderPanel.getLeftValue());
		model.setSubParameter(maxACurrentParameter, biCurrentRangeSliderPanel.getLeftUpperValue());
		model.setSubParameter(minBCurrentParameter, biCurrentRangeSliderPanel.getRightValue());
		model.setSubParameter(maxBCurrentParameter, biCurrentRangeSliderPanel.getRightUpperValue());
	}

	@Override
	public void MinACalibrationStateChanged(boolean state) {
		// True is stored as 1 and false as 0, the encoding updateUI reads back as nonzero.
		model.setSubParameter(minACurrentCalibationParameter, state ? 1 : 0);
	}

	@Override
	public void MinBCalibrationStateChanged(boolean state) {
		System.out.println( "BiCurrentController.MinBCalibrationStateChanged() " + minBCurrentCalibationParameter.startBit );
		model.setSubParameter(minBCurrentCalibationParameter, state ? 1 : 0);
	}

	@Override
	public void MaxACalibrationStateChanged(boolean state) {
		if(maxACurrentCalibationParameter!=null)
			model.setSubParameter(maxACurrentCalibationParameter, state ? 1 : 0);
	}

	@Override
	public void MaxBCalibrationStateChanged(boolean state) {
		if(maxBCurrentCalibationParameter!=null)
			model.setSubParameter(maxBCurrentCalibationParameter, state ? 1 : 0);
	}

	public void setListener(BiCurrentRangeSliderPanel biCurrentSliderPandel) {
		this.biCurrentRangeSliderPanel = biCurrentSliderPandel;
		// Registering as the panel's listener routes its slider and calibration events to the
		// callbacks above.
		this.biCurrentRangeSliderPanel.setListener(this);
	}

	public void setCurrentMeterHandler(CurrentMeterHandler currentViewHandler){
		/*
		 * for stopping the view from trying to get the value while
		 * it is being swapped
		 */
		synchronized (this.currentViewHandler) {
			this.currentViewHandler = currentViewHandler;
		}
	}

}
