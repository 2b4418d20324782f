/*
 * Marks the live feeder and external current readings on two graph series, scaling each reading
 * against min and max parameters read from the model. Updates run on the Swing event thread.
 * Feeder readings are drawn only while the last external current is above a threshold, and the
 * feeder series is set to a zero reading when external current falls below it. setModel and both
 * series setters need to be called before values arrive.
 */
package se.alretra.microconf.gui.components;

import javax.swing.SwingUtilities;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class GraphSerieMarker implements IModelListener {
	private static final int MIN_EXTERNAL_CURRENT = 50;
	private final int feederMaxIndex;
	private final int feederMinIndex;
	private final int externalMinIndex;
	private final int externalMaxIndex;
	private final int feederCurrentIndex;
	private final int externalCurrentIndex;
	private GraphSeries feederSerie;
	private GraphSeries externalSerieSerie;
	private IModel model;
	/**
	 * Starts at 0, so feeder readings are ignored until an external reading above 50 arrives; only
	 * read and written on the event thread.
	 */
	private int externalCurrent;

	public GraphSerieMarker(int feederMaxIdx, int feederMinIdx, int externalMinIdx, int externalMaxIdx, int feederCurrentIdx, int externalCurrentIdx) {
		feederMaxIndex = feederMaxIdx;
		feederMinIndex = feederMinIdx;
		externalMinIndex = externalMinIdx;
		externalMaxIndex = externalMaxIdx;
		feederCurrentIndex = feederCurrentIdx;
		externalCurrentIndex = externalCurrentIdx;
	}

	@Override
	public void parameterChanged(int index, int value) {
	}

	@Override
	public void valueChanged(final int index, final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (index == feederCurrentIndex && externalCurrent > MIN_EXTERNAL_CURRENT) {
					markSerie(feederSerie, value, model.getParameter(feederMinIndex), model.getParameter(feederMaxIndex));
				}else if (index == externalCurrentIndex){
					markSerie(externalSerieSerie, value, model.getParameter(externalMinIndex), model.getParameter(externalMaxIndex));
					externalCurrent = value;
					// A reading of exactly 50 neither enables feeder marking (which needs more
					// than 50) nor zeroes the feeder series.
					if (value < MIN_EXTERNAL_CURRENT) {
						markSerie(feederSerie, 0, model.getParameter(feederMinIndex), model.getParameter(feederMaxIndex));
					}
				}
			}
		});
		
	}

	/**
	 * Maps value to its fraction of the min to max range, then to y = fraction*1000+100; for
	 * example min 0, max 200 and value 50 give 0.25, then 350.
	 */
	private void markSerie(GraphSeries serie, int value, int minParameter, int maxParameter) {
		//TODO: don't hard code these values
		double d = (double)(value-minParameter)/(double)(maxParameter-minParameter);
		serie.markYPoint((int)(d*1000+100));
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}
	
	public void setModel(IModel newModel) {
		model = newModel;
		// From here on, the model's value changes reach valueChanged.
		newModel.addListener(this);
	}
	
	public void setFeederSerie(GraphSeries serie) {
		feederSerie = serie;
		serie.changePoint();
	}
	
	public void setExternalSerieSerie(GraphSeries serie) {
		externalSerieSerie = serie;
		serie.changePoint();
	}

	@Override
	public void registerModel(IModel model) {
	}

}
