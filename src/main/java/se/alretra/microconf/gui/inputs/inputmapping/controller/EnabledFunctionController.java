/*
 * Keeps one UnlockedFunctionInfo record of which functions the model reports as enabled, plus the
 * selected user, and broadcasts it through an EventHandler to listeners added with addListener.
 * Each check method re-reads one value from the model, stores it in the shared record and sends a
 * fresh clone, so later updates cannot change a snapshot a listener already holds. registerModel
 * must run before init, which calls every check to fill the record. After that, parameterChanged
 * re-runs only the checks tied to the changed index.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class EnabledFunctionController implements IModelListener{
  private IModel model;
  IEnabledFunctionsChangedlistener listener;
  /**
   * Shared record that every check updates in place; it is never sent itself, only clones of it.
   */
  UnlockedFunctionInfo info = new UnlockedFunctionInfo();
  EventHandler eventHandler = new EventHandler();

  @Override
  public void registerModel(IModel model) {
    this.model = model;
    model.addListener(this);
  }
  
  /**
   * Sends one event per check, 16 in all because checkExpansion runs twice. The earliest events
   * carry the default false or 0 for fields whose checks have not run yet.
   */
  public void init() {
    checkExpansion();
    CheckTracks();
    CheckTracksEM();
    checkExpansion();
    checkWheels();
    checkDoubleFeeder();
    checkPWM5();
    checkPWM6();
    checkPWMFeeder();
    checkPWM2();
    checkSelectedUser();
    CheckExpansionEM();
    checkAutoControl();
    checkFeederSwap();
    checkConstantFlow();
    checkCrawlerPwm56();
  }
  @Override
  public void parameterChanged(int index, int value) {
    // Indices without a case are ignored. Indices 125 and 180 each send three events, and 191
    // re-reads parameter 57 just as 57 does.
    switch (index) {
    case 56:
      CheckTracks();
      break;
    case 57:
      checkExpansion();
      break;
    case 58:
      checkWheels();
      break;
    case 59:
      CheckTracksEM();
      break;
    case 60:
      CheckExpansionEM();
      break;
    case 93:
      checkPWM2();
      break;
    case 97: case 190:
      checkSelectedUser();
      break;
    case 124:
      checkDoubleFeeder();
      break;
    case 125: case 180:
      checkPWM5();
      checkPWM6();
      checkPWMFeeder();
      break;
    case 181:
      checkFeederSwap();
      break;
    case 191:
      checkExpansion();
      break;
    case 201:
      checkAutoControl();
      break;
    case 219:
      checkConstantFlow();
      break;
    case 221:
      checkCrawlerPwm56();
      break;
    }
  }
  private void checkFeederSwap() {
    // Takes the model's boolean subparameter as is, while the int-based checks below treat any
    // nonzero value as enabled.
    info.feederSwapEnabled = model.getSubParameterBoolean(ParameterAbstraction.FEEDER_SWAP_INFO.active);
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkSelectedUser() {
    // Parameter 190 overrides 97: with 190 = 1 the user is 3 whatever 97 holds, and with 190 = 0
    // and 97 = 2 the user is 2. The value of 97 is copied without a range check.
    if(model.getParameter(190)!=0){
      info.selectedUser=3;
    }
    else {
      info.selectedUser = model.getParameter(97);
    }
    System.out.println(info.selectedUser);
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkPWM2() {
    // Any nonzero subparameter value counts as enabled; for example, 2 gives true.
    info.pwm2Enabled = model.getSubParameter(ParameterAbstraction.PWM2_ENABLED.enabled)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkPWMFeeder() {
    info.pwmFeederEnabled = model.getSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwmFeederenabled)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkPWM5() {
    info.pwm5Enabled = model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.pwm5Enabled)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkPWM6() {
    info.pwm6Enabled = model.getSubParameter(ParameterAbstraction.CAT_PWM_INFO.pwm6Enabled)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkDoubleFeeder() {
    info.doubleFeederEnabled = model.getParameter(124)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkWheels() {
    info.wheelControlEnabled = model.getParameter(58)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void CheckTracks() {
    info.trackControlEnabled = model.getParameter(56)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void CheckTracksEM() {
    info.trackControlEMEnabled = model.getParameter(59)!=0;
    this.eventHandler.sendEvent(info.clone());

  }
  private void CheckExpansionEM() {
    info.emExpansioEnabled = model.getParameter(60)!=0;
    this.eventHandler.sendEvent(info.clone());

  }
  private void checkExpansion() {
    info.expansionModeEnabled = model.getParameter(57)!=0;
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkAutoControl() {
    info.autoControlEnabled = model.getSubParameterBoolean(ParameterAbstraction.AUTOCONTROL.enabled);
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkConstantFlow() {
    info.constantFlowEnabled = model.getSubParameterBoolean(ParameterAbstraction.CONSTANT_FLOW_SETTINGS.unlockedInMconf);
    this.eventHandler.sendEvent(info.clone());
  }
  private void checkCrawlerPwm56() {
    info.crawlerPwm56Enabled = model.getSubParameterBoolean(ParameterAbstraction.CRAWLER_PWM_5_6_SETTINGS.enabled);
    this.eventHandler.sendEvent(info.clone());
  }
  @Override
  public void valueChanged(int index, int value) {

  }

  @Override
  public void alarmChanged(Alarm alarm) {

  }
  
  public void addListener(IListener l) {
    this.eventHandler.addListener(l);
  }
  
  public void removeListener(IListener l) {
    this.eventHandler.removeListener(l);
  }
  /**
   * Inner class, so every instance, clones included, is bound to this controller; its fields start
   * at false and 0.
   */
  public class UnlockedFunctionInfo implements Cloneable{
    public boolean expansionModeEnabled;
    public boolean pwmFeederEnabled;
    public boolean wheelControlEnabled;
    public boolean trackControlEnabled;
    public boolean trackControlEMEnabled;
    public boolean pwm2Enabled;
    public boolean pwm5Enabled;
    public boolean pwm6Enabled;
    public boolean doubleFeederEnabled;
    public int selectedUser;
    public boolean emExpansioEnabled;
    public boolean autoControlEnabled;
    public boolean feederSwapEnabled;
    public boolean constantFlowEnabled;
    public boolean crawlerPwm56Enabled;
    @Override
    public UnlockedFunctionInfo clone() {
      // Copies field by field into a new object instead of calling super.clone, so no
      // CloneNotSupportedException is involved. A field added to the class must also be copied
      // here, or listeners will only ever see its default value.
      UnlockedFunctionInfo newInfo = new UnlockedFunctionInfo();
      newInfo.expansionModeEnabled = expansionModeEnabled;
      newInfo.pwmFeederEnabled = pwmFeederEnabled;
      newInfo.wheelControlEnabled = wheelControlEnabled;
      newInfo.trackControlEnabled = trackControlEnabled;
      newInfo.pwm2Enabled = pwm2Enabled;
      newInfo.pwm5Enabled = pwm5Enabled;
      newInfo.pwm6Enabled = pwm6Enabled;
      newInfo.doubleFeederEnabled = doubleFeederEnabled;
      newInfo.selectedUser = selectedUser;
      newInfo.trackControlEMEnabled = trackControlEMEnabled;
      newInfo.emExpansioEnabled = emExpansioEnabled;
      newInfo.autoControlEnabled = autoControlEnabled;
      newInfo.feederSwapEnabled = feederSwapEnabled;
      newInfo.constantFlowEnabled = constantFlowEnabled;
      newInfo.crawlerPwm56Enabled = crawlerPwm56Enabled;
      return newInfo;
    }
  }
}
