/*
 * Shows two model values in a titled box as a pair of side-by-side progress bars: the left bar
 * fills leftward for the negative register and the right bar fills rightward for the positive
 * register. After registerModel adds the panel as a model listener, valueChanged matches each
 * update's index to one bar and labels that bar as a percentage of 1023. The other listener and
 * view hooks do nothing.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.awt.ComponentOrientation;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;

public class CanValuePanel extends JPanel implements IModelListener, IView, IViewController {

  private static final long serialVersionUID = -3302448385817604860L;
  public IModel model;
  private final JProgressBar neg_progressBar;
  private final JProgressBar positive_progressBar;
  private final JPanel ui_panel = new JPanel();
  private final int regPosValue;
  private final int regNegValue;

  public CanValuePanel(String name, int regNeg, int regPos) {
    ui_panel.setBorder(new TitledBorder(null, name, TitledBorder.LEADING, TitledBorder.TOP, null, null));
    add(ui_panel, "cell 1 0,grow");
    ui_panel.setLayout(new MigLayout("", "[grow][grow]", "[grow]"));

    neg_progressBar = new JProgressBar();
    ui_panel.add(neg_progressBar, "cell 0 0,grow");
    neg_progressBar.setStringPainted(true);
    neg_progressBar.setMinimum(0);
    neg_progressBar.setMaximum(1023);
    // RIGHT_TO_LEFT makes this bar fill from its right edge, so the two bars grow outward from the
    // middle where they meet.
    neg_progressBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    
    positive_progressBar = new JProgressBar();
    ui_panel.add(positive_progressBar, "cell 1 0,grow");
    positive_progressBar.setStringPainted(true);
    positive_progressBar.setMinimum(0);
    positive_progressBar.setMaximum(1023);
    
    regNegValue = regNeg;
    regPosValue = regPos;
  }
  /**
   * Register indices this panel shows, negative first.
   */
  @Override
  public int[] getRegistrationValues() {
    return new int[] { regNegValue, regPosValue };
  }

  @Override
  public void init() {

  }

  @Override
  public void setView(IView view) {

  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public String getTitle() {
    return ((TitledBorder) ui_panel.getBorder()).getTitle();
  }

  /**
   * For example, a panel titled LA1 gets the id LA1panel.
   */
  @Override
  public String getId() {
    return getTitle() + "panel";
  }

  @Override
  public void reset() {

  }

  @Override
  public void parameterChanged(int index, int value) {

  }

  @Override
  public void valueChanged(int index, int value) {
    // Small values are treated as zero
    value = value > 5? value : 0;
    // By this point, values of 5 or less, negatives included, have become 0. If both indices are
    // equal, only the negative bar is updated.
    if (index == regNegValue) {
      neg_progressBar.setValue(value);
      neg_progressBar.setString(valueToString(value));
    } else if (index == regPosValue) {
      positive_progressBar.setValue(value );
      positive_progressBar.setString(valueToString(value));
    }

  }
  /**
   * Integer percent of the bar maximum: 512 gives 51200/1023 = 50, shown as 50%, and 1023 gives
   * 100%. Both bars use 1023, so the positive bar's maximum works for either bar. The bar itself
   * clamps values above 1023, but this text does not, so 2046 would show 200%.
   */
  private String valueToString(int value) {
    return String.format("%d%%", 100 * value / positive_progressBar.getMaximum());
  }

  @Override
  public void alarmChanged(Alarm alarm) {

  }

  @Override
  public void registerModel(IModel model) {
    this.model = model;
    model.addListener(this);
  }
}
