/*
 * Groups two current range sliders, one for the feeder and one for the outer function, under a
 * titled border whose line shows enabled, disabled or active state. Both sliders share one
 * calibration parameter and are linked to each other, and when one starts calibration this panel
 * clears the other's selection. Model registration, initial values, parameter locking and enable
 * state are forwarded to both. When opaque the panel paints a vertical gradient behind its
 * children.
 */
package se.alretra.microconf.gui.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.IModel;

public class FunctionCurrentSettings extends JPanel implements LanguageManager.ILanguageListener, CurrentSettingsRangeSlider.ICalibrationListener {
	private static final long serialVersionUID = -8408977265722252272L;
	private final TitledBorder titleBorder;
	private final String mainTitle;
	private final CurrentSettingsRangeSlider feederPanel;
	private final CurrentSettingsRangeSlider outerPanel;
	private final LineBorder enabledBorder;
	private final LineBorder disabledBorder;
	private final LineBorder activeBorder;
	private IModel model;

	/**
	 * title is a language key looked up in languageChanged, not display text.
	 */
	public FunctionCurrentSettings(String title, String outerTitle, String feederTitle, int feederMinParam, int feederMaxParam, int outerMinParam, int outerMaxParam,
			int calibrationParam, int feederValueChangedParameter, int outerValueChangedParameter) {
		this.mainTitle = title;
		enabledBorder = new LineBorder(Config.INACTIVE_BORDER_COLOR);
		disabledBorder = new LineBorder(Config.INACTIVE_DISABLED_BORDER_COLOR);
		activeBorder = new LineBorder(Config.ACTIVE_BORDER_COLOR);
		titleBorder = new TitledBorder(enabledBorder, "", TitledBorder.LEADING, TitledBorder.TOP, null, null);
		setBorder(titleBorder);
		setLayout(new MigLayout("", "[grow]", "[][]"));

		feederPanel = new CurrentSettingsRangeSlider(
				feederTitle,
				feederMinParam,
				feederMaxParam,
				calibrationParam,
				true,
				this,
				feederValueChangedParameter);
		add(feederPanel, "cell 0 0,grow");

		outerPanel = new CurrentSettingsRangeSlider(
				outerTitle,
				outerMinParam,
				outerMaxParam,
				calibrationParam,
				false,
				this,
				outerValueChangedParameter);
		add(outerPanel, "cell 0 1,grow");

		// Each slider gets a reference to its partner.
		feederPanel.setOtherSlider(outerPanel);
		outerPanel.setOtherSlider(feederPanel);

		// Non-opaque so the gradient painted by this panel shows through them.
		outerPanel.setOpaque(false);
		feederPanel.setOpaque(false);

		languageChanged(LanguageManager.getLanguage());
		LanguageManager.registerListener(this);
	}

	public void setDebugMode() {
		feederPanel.settemp();
		outerPanel.settemp();
	}

	@Override
	public void languageChanged(StringManager stringMgr) {
		titleBorder.setTitle(stringMgr.getString(mainTitle));
	}

	public void registerModel(IModel model) {
		this.model = model;
		feederPanel.registerModel(model);
		outerPanel.registerModel(model);
	}

	/**
	 * Keeps calibration selection on one slider: activation on either clears the other.
	 */
	@Override
	public void calibrationActivated(CurrentSettingsRangeSlider from) {
		if (from == feederPanel) {
			outerPanel.clearSelection();
		} else {
			feederPanel.clearSelection();
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// Forwards the state to both sliders and swaps only the line inside the titled border,
		// keeping the title.
		outerPanel.setEnabled(isEnabled);
		feederPanel.setEnabled(isEnabled);
		if (isEnabled) {
			titleBorder.setBorder(enabledBorder);
		} else {
			titleBorder.setBorder(disabledBorder);
		}
	}

	public void initCurrentValues() {
		feederPanel.initCurrentValues();
		outerPanel.initCurrentValues();
	}

	/**
	 * Six indexes in the order feeder min, max, calibration, then outer min, max, calibration;
	 * lockToParameters reads the same order, so this array can be passed back as it is.
	 */
	public int[] getParameters() {
		return new int[] {
				feederPanel.getMinParam(),
				feederPanel.getMaxParam(),
				feederPanel.getCalibrationParam(),
				outerPanel.getMinParam(),
				outerPanel.getMaxParam(),
				outerPanel.getCalibrationParam() };
	}

	/**
	 * Needs at least six entries; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void lockToParameters(int[] parameters) {
		feederPanel.lockToParameters(
				parameters[0],
				parameters[1],
				parameters[2]);
		outerPanel.lockToParameters(
				parameters[3],
				parameters[4],
				parameters[5]);
	}

	public void unlockParameters() {
		feederPanel.unlockParameters();
		outerPanel.unlockParameters();
	}

	public void activate(boolean activate) {
		if (activate) {
			titleBorder.setBorder(activeBorder);
		} else if (outerPanel.isEnabled()) {
			titleBorder.setBorder(enabledBorder);
		} else {
			titleBorder.setBorder(disabledBorder);
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!isOpaque()) {
			super.paintComponent(g);
			return;
		}

		int w = getWidth();
		int h = getHeight();

		/*
		 * Take the widget's background color as a starting point and make the
		 * ending color slightly darker.
		 */
		Color color1 = getBackground();
		float[] hsbVals = Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), null);
		// The end color keeps hue and saturation at 85% brightness, so brightness 1.0 becomes
		// 0.85.
		Color color2 = Color.getHSBColor(hsbVals[0], hsbVals[1], 0.85f * hsbVals[2]);

		/*
		 * Paint our gradient background.
		 */
		GradientPaint gp = new GradientPaint(0, 0, color1, 0, h, color2);
		// Painting on a copy keeps this gradient paint off the caller's Graphics.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setPaint(gp);
		g2d.fillRect(0, 0, w, h);

		/*
		 * Let the superclass paint without overwriting the gradient.
		 */
		setOpaque(false);
		super.paintComponent(g);
		setOpaque(true);
	}
}
