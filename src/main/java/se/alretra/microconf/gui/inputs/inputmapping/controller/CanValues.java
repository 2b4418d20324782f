/*
 * Builds a tab with a red warning label above six CanValuePanel views, LA1 to LA3 in the left
 * column and RA1 to RA3 in the right, each watching its own pair of model register indices.
 * registerModel hands the same model to the tab and all six panels, and getRegistrationValues
 * merges their index pairs. The panels therefore receive the value updates, while the tab itself
 * reacts only to parameter 222. That parameter asks the show/hide listener to show or hide the tab
 * according to modelLogic.canControlsEnabled, and it refreshes the joystick warning.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.ArrayUtils;

public class CanValues extends JPanel implements LanguageManager.ILanguageListener, IModelListener, IView, IViewController, IHideableTabController {

  private static final long serialVersionUID = -8588215219682055965L;
  private final String id;
  private final String title;
  private IViewShowOrHideThisTabListener listener;
  private IModel model;
  private final CanValuePanel la1_panel;
  private final CanValuePanel la2_panel;
  private final CanValuePanel la3_panel;
  private final CanValuePanel ra1_panel;
  private final CanValuePanel ra2_panel;
  private final CanValuePanel ra3_panel;
  private final JLabel lblStatus;

  /**
   * Create the tab.
   */
  public CanValues(GlassPane overlay, JFrame parent, DialogManager dlgMgr) {
    this.id = "canValues";
    setLayout(new MigLayout("", "[grow][grow]", "[grow][grow][grow]"));

    title = "input.tabs.can";
    lblStatus = new JLabel("");

    lblStatus.setForeground(Color.RED);
    add(lblStatus, "cell 0 0,aligny baseline");

    // The arguments are title, negative index and positive index; in every pair here the negative
    // register has the higher number, e.g. LA1 uses 1 and 0.
    la1_panel = new CanValuePanel("LA1", 1, 0);
    add(la1_panel, "cell 0 1,grow");
    ra1_panel = new CanValuePanel("RA1", 4, 3);
    add(ra1_panel, "cell 1 1,grow");

    la2_panel = new CanValuePanel("LA2", 53, 52);
    add(la2_panel, "cell 0 2,grow");
    ra2_panel = new CanValuePanel("RA2", 55, 54);
    add(ra2_panel, "cell 1 2,grow");

    la3_panel = new CanValuePanel("LA3", 57, 56);
    add(la3_panel, "cell 0 3,grow");
    ra3_panel = new CanValuePanel("RA3", 59, 58);
    add(ra3_panel, "cell 1 3,grow");
    // Sets the first warning text before any model is registered; after that the text follows
    // language changes and parameter 222.
    languageChanged(LanguageManager.getLanguage());
    LanguageManager.registerListener(this);
  }

  @Override
  public void registerModel(IModel newModel) {
    this.model = newModel;
    this.model.addListener(this);
    // Each panel adds itself as a model listener, so live values reach the bars without passing
    // through this tab.
    la1_panel.registerModel(model);
    la2_panel.registerModel(model);
    la3_panel.registerModel(model);
    ra1_panel.registerModel(model);
    ra2_panel.registerModel(model);
    ra3_panel.registerModel(model);
  }

  @Override
  public int[] getRegistrationValues() {
    // The panels are passed in LA then RA order, not row by row as they appear on screen.
    return ArrayUtils.concatAll(la1_panel.getRegistrationValues(), la2_panel.getRegistrationValues(), la3_panel.getRegistrationValues(),
        ra1_panel.getRegistrationValues(), ra2_panel.getRegistrationValues(), ra3_panel.getRegistrationValues());
  }
  @Override
  public void languageChanged(StringManager stringMgr) {
    // An empty string hides the warning when modelLogic.canControlsJoystickEnabled is true;
    // otherwise the text comes from the current language.
    lblStatus.setText(modelLogic.canControlsJoystickEnabled(model) ? "" : LanguageManager.getLanguage().getString(
        "input.tabs.can.joystick.warning"));

  }

  @Override
  public String getTitle() {
    // Returns the key input.tabs.can itself, not translated text.
    return title;
  }

  @Override
  public void reset() {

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
  public String getId() {
    return id;
  }

  @Override
  public void parameterChanged(int index, int value) {
    switch (index) {

    case 222:
      // Without a registered show/hide listener this branch does nothing, so the warning label is
      // not refreshed either.
      if (listener != null) {
        listener.showMe(getId(), modelLogic.canControlsEnabled(model));
        lblStatus.setText(modelLogic.canControlsJoystickEnabled(model) ? "" : LanguageManager.getLanguage().getString(
            "input.tabs.can.joystick.warning"));
      }
      break;
    }

  }

  @Override
  public void valueChanged(int index, int value) {
    
    
  }

  @Override
  public void alarmChanged(Alarm alarm) {

  }

  @Override
  public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener newListener) {
    this.listener = newListener;

  }

  @Override
  public boolean isHideableTabVisible() {
    // Uses the same check as the parameter 222 handler, so the first visibility matches later show
    // and hide calls.
    return modelLogic.canControlsEnabled(model);
  }

}
