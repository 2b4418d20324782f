package se.alretra.microconf.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.mail.MessagingException;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.xml.bind.DatatypeConverter;

import jd2xx.JD2XX;

import net.contentobjects.jnotify.JNotify;
import net.contentobjects.jnotify.JNotifyException;
import net.contentobjects.jnotify.JNotifyListener;
import net.miginfocom.swing.MigLayout;

import org.boris.winrun4j.ServiceException;

import se.alretra.microconf.CanConnectionStateHandler;
import se.alretra.microconf.Config;
import se.alretra.microconf.GlobalStatehandler;
import se.alretra.microconf.MicroConf;
import se.alretra.microconf.ParameterFileException;
import se.alretra.microconf.Service;
import se.alretra.microconf.gui.components.GlassPane;
import se.alretra.microconf.gui.components.ISupportDialogListener;
import se.alretra.microconf.gui.components.Plot;
import se.alretra.microconf.gui.components.ScreenType;
import se.alretra.microconf.gui.components.dialog.BootloadDialog;
import se.alretra.microconf.gui.components.dialog.CalibrationDialog;
import se.alretra.microconf.gui.components.dialog.ConnectionDialog;
import se.alretra.microconf.gui.components.dialog.CurrentCalibrationGuide;
import se.alretra.microconf.gui.components.dialog.DialogManager;
import se.alretra.microconf.gui.components.dialog.ExpansionModuleBootloadDialog;
import se.alretra.microconf.gui.components.dialog.LoadingParamDialog;
import se.alretra.microconf.gui.components.dialog.MachinetypeDialog;
import se.alretra.microconf.gui.components.dialog.ProgressDialog;
import se.alretra.microconf.gui.components.dialog.SelectTiltrotatorDialog;
import se.alretra.microconf.gui.components.dialog.SupportRequestDialog;
import se.alretra.microconf.gui.components.dialog.SupportRespondDialog;
import se.alretra.microconf.gui.components.dialog.UpdateMicroconfDialog;
import se.alretra.microconf.gui.components.dialog.UpdateModuleDialog;
import se.alretra.microconf.gui.components.dialog.WarningDialog;
import se.alretra.microconf.gui.controller.IFocusChangedListener;
import se.alretra.microconf.gui.controller.ITabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.controller.TabControllerImp;
import se.alretra.microconf.gui.info.view.AlarmCtrl;
import se.alretra.microconf.gui.info.view.DebugCtrl;
import se.alretra.microconf.gui.info.view.FindParametersCtrl;
import se.alretra.microconf.gui.info.view.IoCtrl;
import se.alretra.microconf.gui.info.view.SdoDebugCtrl;
import se.alretra.microconf.gui.inputs.inputmapping.controller.CanValues;
import se.alretra.microconf.gui.inputs.inputmapping.controller.InputMapingViewController;
import se.alretra.microconf.gui.inputs.inputmapping.view.CalibrationCtrl;
import se.alretra.microconf.gui.inputs.inputmapping.view.InputMapingView;
import se.alretra.microconf.gui.lang.ELanguage;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;
import se.alretra.microconf.gui.machine.adaptation.volvo.controller.VolvoController;
import se.alretra.microconf.gui.machine.adaptation.volvo.view.VolvoView;
import se.alretra.microconf.gui.machine.eml.AgwController;
import se.alretra.microconf.gui.machine.eps.controller.EpsController;
import se.alretra.microconf.gui.machine.eps.view.EpsView;
import se.alretra.microconf.gui.machine.feederswap.controller.TemporaryFeederSwapViewCtrl;
import se.alretra.microconf.gui.machine.feederswap.view.TemporaryFeederSwapView;
import se.alretra.microconf.gui.machine.unlock.controller.MachineUnlockController;
import se.alretra.microconf.gui.machine.unlock.view.MachineUnlockView;
import se.alretra.microconf.gui.machine.viewandcontroller.CatPwmCtrl;
import se.alretra.microconf.gui.machine.viewandcontroller.ConstantFlowCtrl;
import se.alretra.microconf.gui.machine.viewandcontroller.ExpansionSlashCrawlerCurrentCtrl;
import se.alretra.microconf.gui.machine.viewandcontroller.ExpansionSlashCrawlerSensitivityCtrl;
import se.alretra.microconf.gui.machine.viewandcontroller.LogicCtrl;
import se.alretra.microconf.gui.machine.viewandcontroller.PWM2Ctrl;
import se.alretra.microconf.gui.machine.viewandcontroller.WheelCurrentCtrl;
import se.alretra.microconf.gui.machine.viewandcontroller.WheelExtraCtrl;
import se.alretra.microconf.gui.qsafe.viewandcontroller.NodeInfoQscCtrl;
import se.alretra.microconf.gui.sensatasensors.general.ConfigureSensorsDialog;
import se.alretra.microconf.gui.sensatasensors.general.SensorConfigurationController;
import se.alretra.microconf.gui.tiltrotator.view.FeederAdvancedCtrl;
import se.alretra.microconf.gui.tiltrotator.view.FunctionsCurrentsCtrl;
import se.alretra.microconf.gui.tiltrotator.view.RampCurvesCtrl;
import se.alretra.microconf.gui.tiltrotator.view.ShearSettingsCtrl;
import se.alretra.microconf.gui.tool.shear.view.ShearToolSettingsPanel;
import se.alretra.microconf.gui.tool.tiltrotor.controller.IToolCtrlEventListener;
import se.alretra.microconf.gui.tool.tiltrotor.controller.ToolViewCtrl;
import se.alretra.microconf.gui.tool.tiltrotor.view.TiltrotatorToolSettingsPanel;
import se.alretra.microconf.gui.tool.tiltrotor.view.ToolView;
import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication2.CommunicationFactory;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.IConnectionStateListener;
import se.alretra.microconf.system.communication2.SyncManager;
import se.alretra.microconf.system.hexfiles.HexFileLoader;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.model.DifferenceManager;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.IToolParameterChangedListener;
import se.alretra.microconf.system.model.ModelChangeListener;
import se.alretra.microconf.system.model.ModelFactory;
import se.alretra.microconf.system.model.RemoteCommandBroadcaster;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.model.tool.toolToolModel;
import se.alretra.microconf.system.util.IMailer;
import se.alretra.microconf.system.util.ImageHandler;
import se.alretra.microconf.system.util.MailUtils;
import se.alretra.microconf.system.util.ModuleSoftwareVersionDifferenceInfo;
import se.alretra.microconf.system.util.SystemMaskUtils;
import se.alretra.microconf.system.util.UiUtils;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.VersionComparable;
import se.alretra.microconf.system.util.database.DataBaseHandler;
import se.alretra.microconf.system.util.database.JsonConverter;
import se.alretra.microconf.system.util.debugwindow.ModelDebugWindow;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * One instance receives language, window, bootload, connection dialog, side button, save, dialog
 * focus, connection state, support, remote command, model and tool parameter callbacks. It hands
 * itself to those sources during construction and UI setup: to the language manager, the frame,
 * the side buttons, the remote command broadcaster, the model and the dialogs it creates.
 */
public class Main implements LanguageManager.ILanguageListener, WindowListener, BootloadDialog.IBootloadDialogListener, ConnectionDialog.DialogListener, ItemListener, ProgressDialog.ISaveListener, DialogManager.IFocusListener,
        IConnectionStateListener, SupportRespondDialog.IRequestListener, RemoteCommandBroadcaster.Listener, ISupportDialogListener, IModelListener, IToolParameterChangedListener, BootloadDialogManager {

    /**
     * Shared link to the connected system. It stays null until connect() runs from windowOpened,
     * which is why several methods test it against null first. onConnected replaces it with the
     * link a remote support session supplies.
     */
    private static ICommunication comm;

    /**
     * Current parameter model, set by initializeModel at startup and again by onConnected during a
     * support session. Other classes read it through getModel(), and several static helpers here
     * check it against null.
     */
    private static IModel model;
    /**
     * Shows dialogs on the glass pane; static so stupidGlobalShowCurrentCalibrationDialog and
     * getDialogManager can reach it without an instance.
     */
    private static DialogManager dlgManager;
    /**
     * Holds the base model and an optional comparison model. initializeModel resets the base to
     * each new model, and the compare menu sets or clears the comparison.
     */
    private final DifferenceManager diffManager;
    /**
     * Set when the support request dialog is opened and cleared when the support session goes
     * offline. While it is set, tab changes, connection state and save commands are also sent
     * through it to the other side of the session.
     */
    private SyncManager syncManager;
    /**
     * Created in initializeUi before anything else that needs an owner window; static so other
     * classes reach it through getFrame().
     */
    private static JFrame frame;

    /**
     * screens finds a tab controller by screen type, and onCommand scans its values to match a
     * remote screen id. screenToIcon and iconToScreen are inverse maps between a tab controller
     * and its side toggle button, and the init*Tabs methods fill all three together, so a button
     * found in one map has its tab in the other.
     */
    private final Map<ScreenType, ITabController> screens = new HashMap<>();
    private final Map<ITabController, JToggleButton> screenToIcon = new HashMap<>();
    private final Map<JToggleButton, ITabController> iconToScreen = new HashMap<>();

    /**
     * Every view controller that needs the model. initializeModel calls registerModel on each, and
     * the model-initialized global event calls init() on each. Because it is a set, a controller
     * added twice is registered and initialized once.
     */
    Set<IViewController> viewControllerSet = new HashSet<>();

    /**
     * Re-entrancy guard for itemStateChanged. changeScreen and the deselect-undo call setSelected
     * on the side buttons, which fires more item events, and those must not start another screen
     * change.
     */
    private boolean iconIsChanging;

    /**
     * Status icons picked by connection type in updateConnectionStatus; disconnectedIcon is used
     * whenever the state is not connected.
     */
    private ImageIcon usbConnectedIcon;
    private ImageIcon btConnectedIcon;
    private ImageIcon networkConnectedIcon;
    private ImageIcon disconnectedIcon;

    /**
     * activeTab is the tab whose panel sits in the content area. initialTab is overwritten by each
     * init*Tabs method that sets it, and initInfoTabs runs last in initializeUi, so the info tab
     * is the first screen in both builds.
     */
    private ITabController activeTab = null;
    private ITabController initialTab;
    /**
     * True while tabs change because of model initialization, a remote command or a support
     * connection. onTabChanged returns early while it is set, so such changes neither clear the
     * alarm count nor get broadcast back to the remote side.
     */
    private boolean automaticTabChange;

    /**
     * Last state given to updateConnectionStatus. languageChanged and onSupportState call it again
     * with these values to redraw the same status in new text or with new menu rules.
     */
    private boolean systemConnected;
    private ConnectionType connectionType = ConnectionType.NONE;
    /**
     * Set by onSupportState from the session state; at most one is true, and both are false when
     * offline. During a request, value registrations are left alone and the tiltrotator and
     * machine tabs skip their tool hold-and-restore.
     */
    private boolean isSupportResponse;
    private boolean isSupportRequest;

    private JMenu mnFile;
    private JMenu mView;
    private JMenuItem mntmExit;
    private JMenuItem mntmFindParameters;
    private JMenuItem mntmLoadParameters;
    private JMenuItem mntmSaveParameters;

    private JFrame findParametersFrame;
    private FindParametersCtrl findParametersCtrl;

    private JMenu mnSystem;
    private JMenuItem mntmSave;
    private JMenu mnReset;
    private JMenuItem mntmFactoryReset;
    private JMenuItem mntmTiltrotatorReset;
    private JMenu mnLanguage;
    private JRadioButtonMenuItem rdbtnmntmEnglish;
    private JRadioButtonMenuItem rdbtnmntmSwedish;
    private JRadioButtonMenuItem rdbtnmntmGerman;
    private JRadioButtonMenuItem rdbtnmntmFrench;

    private final ButtonGroup languageGroup = new ButtonGroup();

    private JMenuBar menuBar;

    private ConnectionDialog connectionDialog;
    private BootloadDialog bootloadDialog;
    private LoadingParamDialog loadingParamDialog;
    private ExpansionModuleBootloadDialog expansionModuleBootloadDialog;
    private SupportRequestDialog supportRequestDialog;
    private SupportRespondDialog supportRespondDialog;
    private WarningDialog warningDialog;
    private UpdateModuleDialog updateModuleDialog;
    private UpdateMicroconfDialog updateMicroconfDialog;
    private JLabel alarmButton;
    /**
     * Active alarms counted since the last reset. onConnectionState recounts it from zero and a
     * user tab change clears it through onTabChanged.
     */
    private int alarmCount;
    private GlassPane glassPane;

    private JPanel mainMenu;
    private JPanel content;
    private JPanel statusBar;
    private JButton connectBtn;
    private JLabel connectionIcon;
    private JLabel connectedStatusLabel;
    private JMenuItem mntmDrivers;
    private JMenuItem mntmTiltrotationModel;
    private JMenu mnCompare;
    private JCheckBoxMenuItem mntmCompareFile1;
    private ProgressDialog progressDialog;
    /**
     * Read by onSaveComplete to finish an exit or a disconnect once the save the user asked for
     * has completed. exitAfterSave wins when both are set.
     */
    private boolean exitAfterSave;
    private boolean disconnectAfterSave;
    private JMenuItem mntmFirmwareUpdate;
    private IModel compareModel1;
    private JPanel toolBar;
    private JButton saveBtn;
    private JButton supportBtn;
    private JMenuItem mntmNewPlotItem;
    private JMenu mnHelp;
    private JMenuItem mntmSupportRequest;
    private JMenuItem mntmSupportRespond;
    private JMenuItem mntmSendLog;

    /**
     * Set on the first successful connection. Until then, a connection result other than CONNECTED
     * loads the bundled offline model; afterwards the current model is kept.
     */
    private boolean modelHasBeenInitialized;

    /**
     * Last 'screenId/tabId' string sent or received. onTabChanged drops a repeat of it, and
     * onSupportState sends it to a new support session so the other side opens the same tab.
     */
    private String lastTab;
    private JCheckBoxMenuItem mntmExpandIo;
    /**
     * A second IO panel in its own window, built with false where the info tab's IO panel is built
     * with true; it is packed once and only hidden or shown afterwards.
     */
    private JFrame expandedIoFrame;
    private IoCtrl expandedIoCtrl;
    /**
     * True while the detached IO window is open. sendRegisterValueCommandsToSystem then registers
     * that panel's values in addition to the active tab's values.
     */
    private boolean ioExpansionIsActive;

    /**
     * Ensures the version mismatch dialog is queued at most once per run, even when the user
     * reconnects several times.
     */
    private boolean softwareVersionWarningPerformed;
    private AlarmCtrl alarmCtrl;
    private CalibrationCtrl calibrationCtrl;
    private AgwController agwController;
    private NodeInfoQscCtrl nodeInfoQcmCtrl;
    private EpsView epsView;
    private EpsController epsController;
    private IoCtrl ioCtrl;
    /**
     * Static so the static stupidGlobalShowCurrentCalibrationDialog can use it; it is created in
     * initializeUi along with the other dialogs.
     */
    private static CurrentCalibrationGuide currentCalibrationGuide;

    /**
     * Static, so listeners can be added through addModelChangeListener without an instance. Each
     * is told through modelInitialized when the global state handler reports an initialized model.
     */
    private final static ArrayList<ModelChangeListener> modelChangeListenerList = new ArrayList<>();
    /**
     * One shared listener that initQsafeTabs, initInputTab, initTiltrotatorTabs, initMachineTabs,
     * initInfoTabs and initToolTabs add to their tab controllers; it forwards tab changes within a
     * screen to onTabChanged.
     */
    private final NewTabChangedListener newTabChangedListener = new NewTabChangedListener();
    private DebugCtrl debugCtrl;
    private SdoDebugCtrl sdoDebugCtrl;

    private JToggleButton joyStickButton;
    private JToggleButton inputButton;
    private JToggleButton machineButton;
    private JToggleButton infoButton;
    private JToggleButton toolButton;
    private JToggleButton qsafeButton;
    private JLabel infoPanelSelectedUserLabel;
    private JLabel infoPanelToolLabel;
    private JSeparator separator;
    private JSeparator separator_2;
    /**
     * Created with the instance rather than in initToolTabs, because initMachineTabs adds the
     * feeder-swap controller as a tiltrotator tool listener to it before initToolTabs runs.
     */
    ToolViewCtrl toolCtrl = new ToolViewCtrl();

    private TabControllerImp machineTabController;
    /**
     * Developer parameter-view window; it is null whenever it has been closed through the View
     * menu item.
     */
    private ModelDebugWindow md;
    private JMenuItem mntmExpansionMPoduleFirmwareUpdate;
    private JFileChooser jfileChoser;
    /**
     * Public static flag set by the developer 'Serial data' check box in the View menu.
     */
    public static boolean serialDebug;
    private static ICommunicationHandler communicationHandler;

    /**
     * Set in debug mode. It keeps the firmware update item enabled while disconnected and keeps
     * the expansion-module update item in the System menu whatever updateSystemMenu finds.
     */
    boolean forceEnableBootloadMenu;
    private JMenuItem mntmBuildInfo;
    private SensorConfigurationController sensorConfigurationController;
    private final CanConnectionStateHandler canConnectionStateHandler;

    /**
     * Create the application.
     */

    public Main() {
        // The constructor's order matters: initializeUi builds the frame, controllers and dialogs,
        // initializeModel then registers the model with them, and only after that are the
        // global-state listener, window listener and first changeScreen set up. The service
        // thread, shutdown hook and drop handler come last.
        if (UiUtils.isDebugMode()) {
            forceEnableBootloadMenu = true;
        }

        // Each bootloader hex file the app expects is looked up; every missing one adds a line
        // naming it, and the collected list is shown in a single error dialog before startup goes
        // on.
        String bootError = "";
        if (HexFileLoader.getModuleHex("master", "5.3.0") == null) {
            bootError += " Cabin Module Master 5.3.0\n";
        }

        if (HexFileLoader.getModuleHex("slave", "5.3.0") == null) {
            bootError += " Cabin Module Slave 5.3.0\n";
        }

        if (HexFileLoader.getModuleHex("tiltrotator", "5.3.0") == null) {
            bootError += " Tiltrotator Module 5.3.0\n";
        }

        if (HexFileLoader.getModuleHex("expansion", "5.3.0") == null) {
            bootError += " Expansion Module 5.3.0\n";
        }

        if (bootError != "") {
            JOptionPane.showMessageDialog(null, bootError, "Missing bootloader file", JOptionPane.ERROR_MESSAGE);
        }

        diffManager = new DifferenceManager();
        // CanConnectionStateHandler is a singleton; the model is registered with it later, in
        // initializeModel.
        canConnectionStateHandler = CanConnectionStateHandler.getInstance();

        // Constructing JD2XX is used here to find out whether its native library can be linked. An
        // UnsatisfiedLinkError is shown to the user and startup continues without stopping.
        try {
            new JD2XX();
        } catch (UnsatisfiedLinkError e) {
            JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nUSB driver error, please contact Vendor support (www.vendor.example)", "", JOptionPane.ERROR_MESSAGE);
        }

        initializeUi();

        // The title gets ' Lite ' when Config.IS_NANOCONF is set. For builds whose source branch
        // contains neither 'master' nor '/releases/', the branch name is appended without its
        // refs/heads/ prefix; for example refs/heads/feature-x adds '  Branch: feature-x'.
        String title = "MicroConf DC2 " + (Config.IS_NANOCONF ? " Lite " : "") + "5.3.0";
        String branchName = BuildInfoPanel.getBuildSourceBranch();
        if (branchName != null && !branchName.contains("master") && !branchName.contains("/releases/")) {
            title += "  Branch: " + branchName.replaceAll("refs/heads/", "");
        }

        frame.setTitle(title);
        frame.setResizable(false);

        // The model is created after initializeUi because initializeModel calls registerModel on
        // controllers, panels and the sensor configuration controller built there.
        initializeModel(ModelFactory.createModel());

        // Runs after the title is set, because it appends its own markers to the title.
        setupFileChangeListener();

        // When the model reports itself initialized, the listener refreshes the toolbar user and
        // tool labels, re-registers the active tab's values, calls init() on every view controller
        // and every tab controller, notifies the model change listeners and replays parameter 59.
        // automaticTabChange is held true for the whole callback, so tab changes caused by init()
        // are not broadcast.
        GlobalStatehandler.getInstance().addListener(new IListener() {

            public void eventOccured(Object event) {
                automaticTabChange = true;

                if (event instanceof GlobalStatehandler.GlobalConnectionStateChangedEvent) {
                    GlobalStatehandler.GlobalConnectionStateChangedEvent globalConnectionStateChangedEvent = (GlobalStatehandler.GlobalConnectionStateChangedEvent) event;
                    if (globalConnectionStateChangedEvent.mainType == GlobalStatehandler.ConnectionChangeEventmMainType.MODEL_INITLIALIZED) {
                        updateUserlInfo();
                        updateToolInfoPanel();
                        sendRegisterValueCommandsToSystem(activeTab);

                        for (IViewController controller : viewControllerSet) {
                            controller.init();
                        }

                        for (Map.Entry<ITabController, JToggleButton> e : screenToIcon.entrySet()) {
                            e.getKey().init();
                        }

                        for (ModelChangeListener modelChangeListener : modelChangeListenerList) {
                            modelChangeListener.modelInitialized(model);
                        }

                        // parameterChanged posts its work to the event queue, so this replay makes
                        // updateSystemMenu run after the callback returns, with the freshly
                        // initialized model.
                        parameterChanged(59, model.getParameter(59));
                    }
                } else if (((GlobalStatehandler.GlobalStateChengedEvent) event).mainType == GlobalStatehandler.StateType.Support) {
                    checkToolProgramEnabled();
                }

                automaticTabChange = false;
            }
        });

        frame.setIconImage(Toolkit.getDefaultToolkit().getImage(Main.class.getResource("/se/alretra/microconf/images/icon.png")));

        frame.addWindowListener(this);
        // The window starts in the disconnected state on initialTab; connect() follows when the
        // window opens.
        updateConnectionStatus(false, ConnectionType.NONE);
        changeScreen(initialTab);
        LanguageManager.registerListener(this);

        // Create and start the MicroConf service thread
        final Thread service = new Thread() {
            // The thread owns its Service. Overriding interrupt asks the service to shut down
            // before the normal interrupt, so the shutdown hook's interrupt() followed by join()
            // can end serviceMain.
            private final Service service = new Service();

            @Override
            public void interrupt() {
                service.shutdownRequest();
                super.interrupt();
            }

            @Override
            public void run() {
                try {
                    MicroLogger.getLogger().info("Starting the service thread");
                    // A ServiceException from serviceMain is logged, and run then returns, which
                    // ends the thread.
                    service.serviceMain(null);
                } catch (ServiceException serviceError) {
                    MicroLogger.getLogger().exception(serviceError);
                }
            }
        };
        service.start();

        // Stop the service thread and close the logger when the JVM shuts down
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                try {
                    // join waits for the service thread before the logger is closed, so anything
                    // the service logs while stopping still reaches an open logger.
                    service.interrupt();
                    service.join();
                } catch (InterruptedException interruptedError) {
                    MicroLogger.getLogger().exception(interruptedError);
                }

                MicroLogger.getLogger().info("Shutdown cleanup done, closing logger");
                MicroLogger.close();
            }
        });

        // Accepts file drops on the frame: canImport lets through only drops that carry a file
        // list and allow the copy action, and importData opens each dropped file in list order as
        // a parameter file.
        frame.setTransferHandler(new TransferHandler() {
            @Override
            public boolean canImport(TransferSupport supp) {
                if (!supp.isDrop())
                    return false;

                // Check for FileList flavor
                if (!supp.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    return false;
                }

                // Bitwise test of the COPY flag among the source's allowed actions; COPY_OR_MOVE
                // contains it, while MOVE alone does not and is refused.
                boolean copySupported = (COPY & supp.getSourceDropActions()) == COPY;

                if (copySupported) {
                    return true;
                }

                return false;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean importData(TransferSupport support) {
                if (!canImport(support)) {
                    return false;
                }

                Transferable t = support.getTransferable();
                try {
                    // Each file goes through openParameterFile, which asks for confirmation for
                    // every file when connected and reports its own errors, so true is returned
                    // once all files were handed over, whatever each load did.
                    List<File> l = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
                    for (File f : l) {
                        openParameterFile(f);
                    }
                    return true;
                } catch (UnsupportedFlavorException e) {
                } catch (IOException e) {
                }

                return false;
            }
        });
    }

    public void setupFileChangeListener() {
        // Active only with the language folder present and debug mode on. Strings are then loaded
        // from files, and the folder is watched so that editing a properties file forces the
        // language it belongs to. The title gets ' LT' when file loading starts and 'N' once the
        // watch is registered, so a failed watch leaves only ' LT' and shows a message.
        if (UiUtils.isLanguageFolderPresent() && UiUtils.isDebugMode()) {
            frame.setResizable(false);
            try {
                String currentDir = new File(".").getAbsolutePath();
                // Turns the absolute path of '.' into its folder plus 'microconf_language'; for
                // example C:\app\. becomes C:\app\ and then C:\app\microconf_language.
                currentDir = currentDir.replace("\\.", "\\") + "microconf_language";
                System.out.println("Main.setupFileChangeListener() " + currentDir);
                LanguageManager.setloadFromFile(true);
                frame.setTitle(frame.getTitle() + "  LT");
                JNotify.addWatch(currentDir, JNotify.FILE_MODIFIED, true, new JNotifyListener() {

                    public void fileRenamed(int arg0, String arg1, String arg2, String arg3) {
                    }

                    public void fileModified(int arg0, String arg1, String name) {
                        // The language code comes from the file name, so messages_xx.properties
                        // gives 'xx', which is passed to ELanguage.fromCode.
                        String s = name.replace("messages_", "");
                        s = s.replace(".properties", "");
                        System.out.println("Main.FileListener.fileModified() " + s);
                        LanguageManager.forceLanguage(ELanguage.fromCode(s));
                    }

                    public void fileDeleted(int arg0, String arg1, String arg2) {
                    }

                    public void fileCreated(int arg0, String arg1, String arg2) {
                    }
                });
                frame.setTitle(frame.getTitle() + "N");
            } catch (JNotifyException e1) {
                JOptionPane.showMessageDialog(frame, "Loading lang files from the folder microconf_language, without automatic updates\n" + e1.getCause());
                e1.printStackTrace();
            }
        }
    }

    public static JFrame getFrame() {
        return frame;
    }

    public static IModel getModel() {
        return model;
    }

    /**
     * Updates all texts for the new language.
     *
     * @param stringMgr - String manager of the new language.
     */
    public void languageChanged(StringManager stringMgr) {
        // Sets every menu text, button text and side button tooltip from the new string manager;
        // the About item keeps a fixed English label. It ends by redrawing the alarm label and the
        // connection status, which look up their own strings, so those switch language too.
        mnFile.setText(stringMgr.getString("common.file"));
        mntmExit.setText(stringMgr.getString("common.exit"));
        mntmFindParameters.setText(stringMgr.getString("common.findparam"));
        mntmLoadParameters.setText(stringMgr.getString("common.loadparam"));
        mntmSaveParameters.setText(stringMgr.getString("common.saveparam"));
        mntmExpandIo.setText(stringMgr.getString("common.IoExpansion"));
        mView.setText(stringMgr.getString("common.view"));
        mnSystem.setText(stringMgr.getString("common.system"));
        mntmSave.setText(stringMgr.getString("common.savesystem"));
        mntmDrivers.setText(stringMgr.getString("common.drivers"));
        mntmTiltrotationModel.setText(stringMgr.getString("common.tiltrotselect"));
        mnReset.setText(stringMgr.getString("common.reset"));
        mntmFactoryReset.setText(stringMgr.getString("common.factory_reset"));
        mntmTiltrotatorReset.setText(stringMgr.getString("common.tm_reset"));
        mntmExpansionMPoduleFirmwareUpdate.setText(stringMgr.getString("common.update") + " " + stringMgr.getString("io.expansionModule"));
        mntmFirmwareUpdate.setText(stringMgr.getString("common.update"));
        mntmNewPlotItem.setText(stringMgr.getString("common.newplot"));
        mnLanguage.setText(stringMgr.getString("common.language"));
        rdbtnmntmEnglish.setText(stringMgr.getString("common.language.en"));
        rdbtnmntmSwedish.setText(stringMgr.getString("common.language.sv"));
        rdbtnmntmGerman.setText(stringMgr.getString("common.language.de"));
        rdbtnmntmFrench.setText(stringMgr.getString("common.language.fr"));
        mnHelp.setText(stringMgr.getString("remote.menu.main"));
        mntmSupportRequest.setText(stringMgr.getString("remote.request.title"));
        mntmSupportRespond.setText(stringMgr.getString("remote.respond.title"));
        mntmSendLog.setText(stringMgr.getString("help.sendlog"));
        mntmBuildInfo.setText("About");

        supportBtn.setText(stringMgr.getString("common.support.disconnect"));

        // Set tooltips
        joyStickButton.setToolTipText(stringMgr.getString("common.sidebarTiltrotatorButton"));
        inputButton.setToolTipText(stringMgr.getString("common.sidebarJoystickButton"));
        machineButton.setToolTipText(stringMgr.getString("common.sidebarMachineButton"));
        infoButton.setToolTipText(stringMgr.getString("common.sidebarInfoButton"));
        toolButton.setToolTipText(stringMgr.getString("common.sidebarToolButton"));
        qsafeButton.setToolTipText(stringMgr.getString("common.sidebarQscButton"));

        updateAlarm(false);
        updateConnectionStatus(systemConnected, connectionType);
    }

    private void updateAlarm(boolean clear) {
        // With clear set the count is zeroed first. The label shows the count followed by the
        // localized suffix and is enabled only while the count is above zero, e.g. 0 gives a
        // disabled label and 2 an enabled one.
        if (clear) {
            alarmCount = 0;
        }
        alarmButton.setText(alarmCount + " " + LanguageManager.getLanguage().getString("alarm.count"));
        if (alarmCount > 0) {
            alarmButton.setEnabled(true);
        } else {
            alarmButton.setEnabled(false);
        }

    }

    private void initializeUi() {
        // Create ImageIcons.
        usbConnectedIcon = new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/connection-usb.png"));
        btConnectedIcon = new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/connection-usb.png"));
        networkConnectedIcon = new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/connection-network.png"));
        disconnectedIcon = new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/connection-none.png"));

        frame = new JFrame();

        // Outside debug mode developer mode is turned off here, before setupViewMenu reads it to
        // decide on the developer items.
        if (!UiUtils.isDebugMode()) {
            UiUtils.setDeveloperMode(false);
        }

        // Listen for keypresses to enable/disable string id debugging in
        // the application.
        if (UiUtils.isLanguageFolderPresent() && UiUtils.isDebugMode()) {
            // With the language folder present and debug mode on, releasing W toggles the display
            // of string ids and releasing E calls showEmty; both keys flip the same toggle flag.
            // Returning false lets every key event continue to normal dispatch.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
                private boolean toggle;

                @Override
                public boolean dispatchKeyEvent(KeyEvent e) {
                    if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_W) {
                        System.out.println("Main.initializeUi().new KeyEventDispatcher() {...}.dispatchKeyEvent()");
                        toggle = !toggle;
                        LanguageManager.showStringID(toggle);
                    }

                    if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_E) {
                        System.out.println("Main.initializeUi().new KeyEventDispatcher() {...}.dispatchKeyEvent()");
                        toggle = !toggle;
                        LanguageManager.showEmty(toggle);

                    }
                    return false;
                }
            });
        }

        frame.setBounds(100, 100, 1024 /* width */, 600 /* height */);
        // DO_NOTHING_ON_CLOSE leaves closing to windowClosing, which goes through saveAndExit so
        // unsaved changes on a connected system can be offered for saving first.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // One column; row 0 holds the status bar with the menus and row 1 the side menu and
        // content, the latter capped at 550px high.
        frame.getContentPane().setLayout(new MigLayout("ins 0,gap 0", "[grow,fill]", "[][::550px,grow,fill]"));

        glassPane = new GlassPane(frame);

        // The glass pane gets every mouse and mouse motion event delivered in the application
        // through the toolkit, not only those of this frame, and is sized to the frame.
        Toolkit.getDefaultToolkit().addAWTEventListener(glassPane, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        glassPane.setBounds(frame.getBounds());
        frame.setGlassPane(glassPane);

        // Dialogs are shown through this manager on the glass pane, and it reports focus changes
        // back to this instance.
        dlgManager = new DialogManager(glassPane, this);

        /**
         * The status bar.
         */
        statusBar = new JPanel();
        frame.getContentPane().add(statusBar, "cell 0 0,grow");
        statusBar.setLayout(new MigLayout("ins 0,gap 0", "[280.00][737.00,right]", "[grow]"));

        menuBar = new JMenuBar();
        statusBar.add(menuBar, "flowx,cell 0 0");

        /**
         * The content - main menu, content, and status bar.
         */
        JPanel main = new JPanel();
        frame.getContentPane().add(main, "cell 0 1");
        main.setLayout(new MigLayout("", "[64px,fill][grow]", "[grow,fill]"));

        /**
         * The main menu.
         */
        mainMenu = new JPanel();
        main.add(mainMenu, "cell 0 0,grow");
        // Six 64px rows, one per side button; the lite build uses only the first two.
        mainMenu.setLayout(new MigLayout("ins 0", "[64px,fill]", "[64px,fill][64px,fill][64px,fill][64px,fill][64px,fill][64px,fill]"));

        StringManager strMgr = LanguageManager.getLanguage();

        /**
         * The joystick button.
         */
        joyStickButton = new JToggleButton();
        joyStickButton.setMaximumSize(new Dimension(72, 72));
        joyStickButton.setMargin(new Insets(2, 2, 2, 2));
        joyStickButton.addItemListener(this);
        joyStickButton.setFocusable(false);
        joyStickButton.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/icon-tiltrot.png")));
        joyStickButton.setToolTipText(strMgr.getString("common.sidebarTiltrotatorButton"));

        /**
         * The input button.
         */
        inputButton = new JToggleButton();
        inputButton.setMaximumSize(new Dimension(72, 72));
        inputButton.setMargin(new Insets(2, 2, 2, 2));
        inputButton.addItemListener(this);
        inputButton.setFocusable(false);
        inputButton.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/icon-joystick.png")));
        inputButton.setToolTipText(strMgr.getString("common.sidebarJoystickButton"));

        /**
         * The machine button.
         */
        machineButton = new JToggleButton();
        machineButton.setMaximumSize(new Dimension(72, 72));
        machineButton.setMargin(new Insets(2, 2, 2, 2));
        machineButton.addItemListener(this);
        machineButton.setFocusable(false);
        machineButton.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/icon-machine.png")));
        machineButton.setToolTipText(strMgr.getString("common.sidebarMachineButton"));

        /**
         * The info button.
         */
        infoButton = new JToggleButton();
        infoButton.setMaximumSize(new Dimension(72, 72));
        infoButton.setMargin(new Insets(2, 2, 2, 2));
        infoButton.addItemListener(this);
        infoButton.setFocusable(false);
        infoButton.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/icon-info.png")));
        infoButton.setToolTipText(strMgr.getString("common.sidebarInfoButton"));

        /**
         * The tool button.
         */
        toolButton = new JToggleButton();
        toolButton.setMaximumSize(new Dimension(72, 72));
        toolButton.setMargin(new Insets(2, 2, 2, 2));
        toolButton.setFocusable(false);
        toolButton.addItemListener(this);
        toolButton.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/tool/toolicons/tool-0.png")));
        toolButton.setToolTipText(strMgr.getString("common.sidebarToolButton"));

        /**
         * The QSaveButton.
         */
        qsafeButton = new JToggleButton();
        qsafeButton.setMaximumSize(new Dimension(72, 72));
        qsafeButton.setMargin(new Insets(2, 2, 2, 2));
        qsafeButton.addItemListener(this);
        qsafeButton.setFocusable(false);
        qsafeButton.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/qpm-panel.png")));
        qsafeButton.setToolTipText(strMgr.getString("common.sidebarQscButton"));

        // The full build shows all six side buttons and creates the tiltrotator, input, machine
        // and qSafe tab controllers here. The lite build shows only the tool and info buttons,
        // whose tabs are created below for both builds.
        if (!Config.IS_NANOCONF) {
            mainMenu.add(inputButton, "cell 0 0,alignx center,aligny center");
            mainMenu.add(joyStickButton, "cell 0 1,alignx center,aligny center");
            mainMenu.add(machineButton, "cell 0 2,alignx center,aligny center");
            mainMenu.add(toolButton, "cell 0 3");
            mainMenu.add(qsafeButton, "cell 0 4,alignx center,aligny center");
            mainMenu.add(infoButton, "cell 0 5,alignx center,aligny center");

            // Initialize the tabs for the buttons
            initTiltrotatorTabs(joyStickButton);
            initInputTab(inputButton);
            initMachineTabs(machineButton);
            initQsafeTabs(qsafeButton);
        } else {
            mainMenu.add(toolButton, "cell 0 0");
            mainMenu.add(infoButton, "cell 0 1,alignx center,aligny center");
        }

        /**
         * Content.
         */
        content = new JPanel();
        content.setLayout(new MigLayout("ins 0,gap 0", "[grow,fill]", "[grow,fill]"));
        main.add(content, "cell 1 0,grow");

        // initInfoTabs runs after the others, so the info tab ends up as initialTab; it also adds
        // agwController, created earlier in initMachineTabs, as one of its views.
        initToolTabs(toolButton);
        initInfoTabs(infoButton);

        // Menus are set up in this order, which is also their order in the menu bar where they are
        // added: File, System, Language, View, Help.
        setupFileMenu();
        setupSystemMenu();
        setupLanguageMenu();
        setupViewMenu();
        setupHelpMenu();
        setupAlarm();
        setupToolbar();
        setupConnectionStatus();

        // Registers for remote commands, which arrive in onCommand.
        RemoteCommandBroadcaster.addListener(this);

        connectionDialog = new ConnectionDialog(frame, dlgManager, this);
        progressDialog = new ProgressDialog(frame, dlgManager, this);
        bootloadDialog = new BootloadDialog(frame, dlgManager, this);
        expansionModuleBootloadDialog = new ExpansionModuleBootloadDialog(frame, dlgManager, this);

        supportRequestDialog = new SupportRequestDialog(this, frame, dlgManager);
        supportRespondDialog = new SupportRespondDialog(this, frame, dlgManager, this);
        warningDialog = new WarningDialog(frame, dlgManager, this, machineTabController, "update");
        updateModuleDialog = new UpdateModuleDialog(frame, dlgManager, null);
        updateMicroconfDialog = new UpdateMicroconfDialog(frame, dlgManager, this);
        currentCalibrationGuide = new CurrentCalibrationGuide(frame, dlgManager);

        // Applies the current language's texts once, now that every labelled menu item and button
        // exists.
        languageChanged(LanguageManager.getLanguage());

        // Setup find parameters view frame
        findParametersFrame = new JFrame("Parameters");
        findParametersFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        findParametersFrame.setResizable(false);

        findParametersCtrl = new FindParametersCtrl(findParametersFrame, dlgManager);
        findParametersFrame.getContentPane().add(findParametersCtrl, BorderLayout.CENTER);
        findParametersFrame.pack();

        WindowAdapter findParametersWindowAdapter = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                findParametersFrame.setVisible(false);
            }
        };

        findParametersFrame.addWindowListener(findParametersWindowAdapter);

        // Expand io functionality

        // Setup expanded io view frame
        expandedIoFrame = new JFrame("IO");
        expandedIoFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        expandedIoFrame.setResizable(false);

        expandedIoCtrl = new IoCtrl(false);
        expandedIoFrame.getContentPane().add(expandedIoCtrl, BorderLayout.CENTER);
        expandedIoFrame.pack();

        // Closing the IO window also clears ioExpansionIsActive and unticks the View menu item, so
        // later value registrations stop including that panel's values.
        WindowAdapter ioWindowAdapter = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                expandedIoFrame.setVisible(false);
                ioExpansionIsActive = false;
                mntmExpandIo.setSelected(ioExpansionIsActive);
            }
        };

        expandedIoFrame.addWindowListener(ioWindowAdapter);
    }

    private void initQsafeTabs(final JToggleButton qsafeButton) {
        // Creates the qSafe tab with one node-info panel that serves as both view and controller.
        // The focus listener passes the focus flag to runSdoThreads, so those threads start when
        // the tab is shown and stop when it is left.
        final ITabController qSafeTabController = new TabControllerImp("qSafe");
        initialTab = qSafeTabController;
        screens.put(ScreenType.QSAFE, qSafeTabController);
        screenToIcon.put(qSafeTabController, qsafeButton);
        iconToScreen.put(qsafeButton, qSafeTabController);

        nodeInfoQcmCtrl = new NodeInfoQscCtrl(glassPane, frame);
        qSafeTabController.addView(nodeInfoQcmCtrl);
        qSafeTabController.addViewController(nodeInfoQcmCtrl);
        viewControllerSet.add(nodeInfoQcmCtrl);
        qSafeTabController.addTabChangedListener(nodeInfoQcmCtrl);
        qSafeTabController.addTabChangedListener(newTabChangedListener);
        qSafeTabController.setFocusChagedListener(new IFocusChangedListener() {

            public void focusChanged(boolean hasFocus) {
                nodeInfoQcmCtrl.runSdoThreads(hasFocus);
            }
        });

    }

    private void initInputTab(final JToggleButton inputButton) {
        // Wires the input tab. The mapping view and controller point at each other through
        // setListener and setView, and the calibration and CAN value panels each act as view and
        // controller. Views are added in the order calibration, mapping, CAN values.
        final ITabController inputTabController = new TabControllerImp("input");

        final InputMapingViewController inputMapingViewController = new InputMapingViewController();
        final IView inputMapingView = new InputMapingView(inputMapingViewController);

        inputMapingViewController.setListener((InputMapingView) inputMapingView);

        calibrationCtrl = new CalibrationCtrl(glassPane, frame, dlgManager);
        CanValues canValues = new CanValues(glassPane, frame, dlgManager);

        screens.put(ScreenType.INPUTMAPPING, inputTabController);
        screenToIcon.put(inputTabController, inputButton);
        iconToScreen.put(inputButton, inputTabController);

        inputTabController.addView(calibrationCtrl);
        inputTabController.addView(inputMapingView);
        inputMapingViewController.setView((InputMapingView) inputMapingView);

        inputTabController.addViewController(inputMapingViewController);
        inputTabController.addViewController(calibrationCtrl);
        viewControllerSet.add(inputMapingViewController);

        inputTabController.addView(canValues);
        inputTabController.addViewController(canValues);
        viewControllerSet.add(canValues);

        viewControllerSet.add(calibrationCtrl);
        inputTabController.addTabChangedListener(newTabChangedListener);
    }

    private void ResetSelectedTool(int selectedTiltrotatorTool, int selectedShearTool) {
        // Writes back the tool indexes saved when a tab gained focus. A negative tiltrotator index
        // means nothing was saved, since -1 is what TempDisableSelectedTiltrotatorTool returns
        // without a model, and then nothing is written.
        if (model != null && selectedTiltrotatorTool >= 0) {
            model.setParameter(174, selectedTiltrotatorTool, false);
            model.setParameter(175, selectedShearTool, false);
        }
    }

    private int TempDisableSelectedTiltrotatorTool() {
        // Saves parameter 174 and replaces it with 0xFF, returning the saved value, or -1 when
        // there is no model. While 0xFF (255) is stored, updateToolInfoPanel's 0 to 19 range check
        // shows 'No tool' whenever it reads parameter 174.
        int selectedTiltrotatorTool = -1;
        if (model != null) {
            selectedTiltrotatorTool = model.getParameter(174);
            model.setParameter(174, 0xFF, false);
        }
        return selectedTiltrotatorTool;
    }

    private int TempDisableSelectedShearTool() {
        // Same as above for parameter 175, except that it returns 0 rather than -1 without a
        // model; ResetSelectedTool checks only the tiltrotator value before writing either.
        int selectedToolShearTool = 0;
        if (model != null) {
            selectedToolShearTool = model.getParameter(175);
            model.setParameter(175, 0xFF, false);
        }
        return selectedToolShearTool;
    }

    private void initTiltrotatorTabs(final JToggleButton inputButton) {
        // Builds the 'head' tab from five panels that are each view and controller: currents and
        // ramp curves, each in two variants chosen by the boolean constructor argument, plus the
        // feeder panel. Views are added current, extra current, ramp, extra ramp, feeder.
        final ITabController tabController = new TabControllerImp("head");

        final FunctionsCurrentsCtrl tiltRotationCurrentCtrl = new FunctionsCurrentsCtrl(glassPane, false);
        final FunctionsCurrentsCtrl extraCurrentCtrl = new FunctionsCurrentsCtrl(glassPane, true);
        final RampCurvesCtrl extraRampCurvesCtrl = new RampCurvesCtrl(glassPane, true);
        final RampCurvesCtrl tiltRotationRampCurvesCtrl = new RampCurvesCtrl(glassPane, false);
        final FeederAdvancedCtrl feederAdvancedCtrl = new FeederAdvancedCtrl(glassPane);

        screens.put(ScreenType.JOYSTICK, tabController);
        screenToIcon.put(tabController, inputButton);
        iconToScreen.put(inputButton, tabController);

        tabController.addView(tiltRotationCurrentCtrl);
        tabController.addView(extraCurrentCtrl);
        tabController.addView(tiltRotationRampCurvesCtrl);
        tabController.addView(extraRampCurvesCtrl);
        tabController.addView(feederAdvancedCtrl);
        tabController.addViewController(tiltRotationCurrentCtrl);
        tabController.addViewController(extraCurrentCtrl);
        tabController.addViewController(tiltRotationRampCurvesCtrl);
        tabController.addViewController(extraRampCurvesCtrl);
        tabController.addViewController(feederAdvancedCtrl);
        tabController.addTabChangedListener(newTabChangedListener);
        viewControllerSet.add(tiltRotationCurrentCtrl);
        viewControllerSet.add(extraCurrentCtrl);
        viewControllerSet.add(tiltRotationRampCurvesCtrl);
        viewControllerSet.add(extraRampCurvesCtrl);
        viewControllerSet.add(feederAdvancedCtrl);
        // While this tab has focus, tool parameters 174 and 175 are held at 0xFF and restored when
        // focus leaves. Example: with 3 in 174 and 1 in 175, gaining focus stores 3 and 1 and
        // writes 0xFF to both, and losing focus writes 3 and 1 back. During a support request the
        // listener returns at once, so neither step happens.
        tabController.setFocusChagedListener(new IFocusChangedListener() {

            private int selectedTiltrotatorTool = -1;
            private int selectedShearTool;

            public void focusChanged(boolean hasFocus) {
                if (isSupportRequest) {
                    System.out.println("Main.initToolTabs(...).new FocusChangedListener() {...}.focusChanged()");
                    return;
                }

                if (hasFocus) {
                    if (model != null) {
                        selectedTiltrotatorTool = TempDisableSelectedTiltrotatorTool();
                        selectedShearTool = TempDisableSelectedShearTool();
                    }
                } else if (model != null && selectedTiltrotatorTool >= 0) {
                    ResetSelectedTool(selectedTiltrotatorTool, selectedShearTool);
                }
            };

        });
    }

    private void initMachineTabs(final JToggleButton inputButton) {
        // Builds the machine tab. Controller and view pairs are wired to each other, and most
        // panels serve as both. The expansion/crawler current and sensitivity panels come in three
        // variants chosen by two booleans: false,false, true,false and false,true. The EPS
        // controller shares its SDO handler with the sensor configuration controller, and the
        // feeder-swap controller also listens to toolCtrl's tiltrotator events.
        machineTabController = new TabControllerImp("machine");

        screens.put(ScreenType.MACHINE, machineTabController);
        screenToIcon.put(machineTabController, inputButton);
        iconToScreen.put(inputButton, machineTabController);

        final MachineUnlockController machineUnlockViewController = new MachineUnlockController();
        MachineUnlockView machineUnlockView = new MachineUnlockView(machineUnlockViewController);
        machineUnlockViewController.setListener(machineUnlockView);

        VolvoController volvoController = new VolvoController();
        VolvoView volvoView = new VolvoView(volvoController);
        volvoController.setListener(volvoView);
        volvoController.setView(volvoView);

        PWM2Ctrl pwm2Ctrl = new PWM2Ctrl(glassPane);

        ExpansionSlashCrawlerCurrentCtrl expansionCurrentCtrl = new ExpansionSlashCrawlerCurrentCtrl(glassPane, machineTabController, false, false);
        ExpansionSlashCrawlerCurrentCtrl emCrawlerCurrentCtrl = new ExpansionSlashCrawlerCurrentCtrl(glassPane, machineTabController, true, false);
        ExpansionSlashCrawlerSensitivityCtrl expansionExtraCtrl = new ExpansionSlashCrawlerSensitivityCtrl(glassPane, false, false);
        ExpansionSlashCrawlerSensitivityCtrl emCrawlerExtraCtrl = new ExpansionSlashCrawlerSensitivityCtrl(glassPane, true, false);

        ExpansionSlashCrawlerCurrentCtrl pwm56CrawlerCurrentCtrl = new ExpansionSlashCrawlerCurrentCtrl(glassPane, machineTabController, false, true);
        ExpansionSlashCrawlerSensitivityCtrl pwm56CrawlerExtraCtrl = new ExpansionSlashCrawlerSensitivityCtrl(glassPane, false, true);

        WheelCurrentCtrl wheelCurrentCtrl = new WheelCurrentCtrl(glassPane);
        WheelExtraCtrl wheelExtraCtrl = new WheelExtraCtrl(glassPane);
        CatPwmCtrl catPwmCtrl = new CatPwmCtrl(glassPane, frame);

        TemporaryFeederSwapViewCtrl temporaryFeederSwapViewCtrl = new TemporaryFeederSwapViewCtrl();
        TemporaryFeederSwapView temporaryFeederSwapView = new TemporaryFeederSwapView(temporaryFeederSwapViewCtrl);
        temporaryFeederSwapViewCtrl.setListener(temporaryFeederSwapView);
        toolCtrl.addTiltrotatorToolListener(temporaryFeederSwapViewCtrl);
        LogicCtrl logicCtrl = new LogicCtrl(glassPane, frame, temporaryFeederSwapView);
        epsController = new EpsController();
        sensorConfigurationController = new SensorConfigurationController(epsController.getSdoHandler());
        sensorConfigurationController.setDialog(new ConfigureSensorsDialog(frame, dlgManager, sensorConfigurationController));
        // The EPS view gets the sensor configuration controller, whose dialog was attached just
        // above, so the view can open that dialog.
        epsView = new EpsView(epsController, glassPane, frame, dlgManager, sensorConfigurationController);

        epsController.setView(epsView);

        ConstantFlowCtrl constantFlowCtrl = new ConstantFlowCtrl(glassPane, frame);
        ShearSettingsCtrl shearSettingsCtrl = new ShearSettingsCtrl(glassPane);

        agwController = new AgwController(glassPane, frame, dlgManager);

        machineTabController.addView(machineUnlockView);
        machineTabController.addView(expansionCurrentCtrl);
        machineTabController.addView(expansionExtraCtrl);
        machineTabController.addView(emCrawlerCurrentCtrl);
        machineTabController.addView(emCrawlerExtraCtrl);
        machineTabController.addView(pwm56CrawlerExtraCtrl);
        machineTabController.addView(pwm56CrawlerCurrentCtrl);

        machineTabController.addView(wheelCurrentCtrl);
        machineTabController.addView(wheelExtraCtrl);
        machineTabController.addView(catPwmCtrl);
        machineTabController.addView(logicCtrl);
        machineTabController.addView(pwm2Ctrl);

        machineTabController.addView(volvoView);
        machineTabController.addView(epsView);
        machineTabController.addView(constantFlowCtrl);
        machineTabController.addView(shearSettingsCtrl);
        machineTabController.addView(agwController);

        machineTabController.addViewController(machineUnlockViewController);

        machineTabController.addViewController(expansionCurrentCtrl);
        machineTabController.addViewController(emCrawlerCurrentCtrl);
        machineTabController.addViewController(pwm56CrawlerCurrentCtrl);

        machineTabController.addViewController(expansionExtraCtrl);
        machineTabController.addViewController(emCrawlerExtraCtrl);
        machineTabController.addViewController(pwm56CrawlerExtraCtrl);

        machineTabController.addViewController(wheelCurrentCtrl);
        machineTabController.addViewController(wheelExtraCtrl);
        machineTabController.addViewController(catPwmCtrl);
        machineTabController.addViewController(logicCtrl);
        machineTabController.addViewController(pwm2Ctrl);
        machineTabController.addViewController(volvoController);
        machineTabController.addViewController(constantFlowCtrl);
        machineTabController.addViewController(temporaryFeederSwapViewCtrl);
        machineTabController.addViewController(shearSettingsCtrl);
        machineTabController.addViewController(agwController);
        machineTabController.addViewController(epsController);

        viewControllerSet.add(machineUnlockViewController);
        viewControllerSet.add(expansionCurrentCtrl);
        viewControllerSet.add(emCrawlerCurrentCtrl);
        viewControllerSet.add(pwm56CrawlerCurrentCtrl);

        viewControllerSet.add(expansionExtraCtrl);
        viewControllerSet.add(emCrawlerExtraCtrl);
        viewControllerSet.add(pwm56CrawlerExtraCtrl);
        viewControllerSet.add(temporaryFeederSwapViewCtrl);

        viewControllerSet.add(wheelCurrentCtrl);
        viewControllerSet.add(wheelExtraCtrl);
        viewControllerSet.add(catPwmCtrl);
        viewControllerSet.add(logicCtrl);
        viewControllerSet.add(pwm2Ctrl);
        viewControllerSet.add(volvoController);
        viewControllerSet.add(epsController);
        viewControllerSet.add(constantFlowCtrl);
        viewControllerSet.add(shearSettingsCtrl);
        viewControllerSet.add(agwController);

        // agwController and epsController also listen for tab changes within this screen,
        // alongside the shared listener.
        machineTabController.addTabChangedListener(agwController);

        machineTabController.addTabChangedListener(newTabChangedListener);
        machineTabController.addTabChangedListener(epsController);

        // The same hold-and-restore of tool parameters as the tiltrotator tab, with its own saved
        // values. changeScreen takes focus from the old tab before giving it to the new one, so
        // moving between the two tabs restores the real values before saving them again and
        // writing 0xFF.
        machineTabController.setFocusChagedListener(new IFocusChangedListener() {
            private int selectedTiltrotatorTool = -1;
            private int selectedShearTool;

            public void focusChanged(boolean hasFocus) {
                if (isSupportRequest) {
                    System.out.println("Main.initMachineTabs(...).new FocusChangedListener() {...}.focusChanged()");
                    return;
                }
                if (hasFocus) {
                    if (model != null) {
                        selectedTiltrotatorTool = TempDisableSelectedTiltrotatorTool();
                        selectedShearTool = TempDisableSelectedShearTool();
                    }
                } else if (model != null && selectedTiltrotatorTool >= 0) {
                    ResetSelectedTool(selectedTiltrotatorTool, selectedShearTool);
                }
            }
        });
    }

    private void initInfoTabs(final JToggleButton inputButton) {
        // Builds the info tab with IO, alarm, debug and SDO debug panels as views and controllers.
        // agwController is added here only as a view; it is registered as a controller in the
        // machine tab. Sets initialTab.
        ITabController tabController = new TabControllerImp("info");
        initialTab = tabController;

        alarmCtrl = new AlarmCtrl();
        ioCtrl = new IoCtrl(true);
        debugCtrl = new DebugCtrl();
        sdoDebugCtrl = new SdoDebugCtrl();

        screens.put(ScreenType.INFO, tabController);
        screenToIcon.put(tabController, inputButton);
        iconToScreen.put(inputButton, tabController);

        tabController.addView(ioCtrl);
        tabController.addView(alarmCtrl);
        tabController.addView(debugCtrl);
        tabController.addView(sdoDebugCtrl);
        tabController.addView(agwController);

        tabController.addTabChangedListener(newTabChangedListener);

        tabController.addViewController(ioCtrl);
        tabController.addViewController(alarmCtrl);
        tabController.addViewController(debugCtrl);
        tabController.addViewController(sdoDebugCtrl);

        viewControllerSet.add(ioCtrl);
        viewControllerSet.add(alarmCtrl);
        viewControllerSet.add(debugCtrl);
        viewControllerSet.add(sdoDebugCtrl);
    }

    private void initToolTabs(final JToggleButton inputButton) {
        // Builds the tool tab around the single shared toolCtrl, with a tiltrotator view and a
        // shear view. Each view wraps its own settings panel and subscribes to the matching
        // listener list of toolCtrl.
        ITabController tabController = new TabControllerImp("tool");
        initialTab = tabController;

        screens.put(ScreenType.TOOL, tabController);
        screenToIcon.put(tabController, inputButton);
        iconToScreen.put(inputButton, tabController);

        tabController.addViewController(toolCtrl);
        viewControllerSet.add(toolCtrl);

        IView tiltrotatorView = new ToolView(toolCtrl, new TiltrotatorToolSettingsPanel(toolCtrl));
        IView shearView = new ToolView(toolCtrl, new ShearToolSettingsPanel(toolCtrl));

        tabController.addView(tiltrotatorView);
        tabController.addView(shearView);

        toolCtrl.addTiltrotatorToolListener(((IToolCtrlEventListener) tiltrotatorView));
        toolCtrl.addShearControllerlistener(((IToolCtrlEventListener) shearView));

        tabController.addTabChangedListener(newTabChangedListener);

    }

    private class NewTabChangedListener implements IListener {

        /**
         * The event object is the tab controller itself; its screen id and current tab id are
         * passed on to onTabChanged.
         */
        public void eventOccured(Object event) {
            onTabChanged(((ITabController) event).getId(), ((ITabController) event).getTabId());
        }
    }

    public static void stupidGlobalShowCurrentCalibrationDialog() {
        // Opens the current calibration guide for the current model and shows it; nothing happens
        // before a model exists. Static so other classes can call it without an instance.
        if (model != null) {
            currentCalibrationGuide.open(model);
            dlgManager.showDialogInUIThread(currentCalibrationGuide, true);
        }
    }

    // ----------------------------------------------------------------------
    // File menu.
    // ----------------------------------------------------------------------

    public void openParameterFile(File file) {
        // Loads a parameter file into the model. When connected the user must confirm first.
        // loadFrom gets the connection state and returns how many parameters changed, or -1 for a
        // file with the wrong CM version, in which case nothing is loaded. On success a
        // LoadingParamDialog is created for connected, remote or offline use, and when connected
        // it is also added as a listener to the communication handler.
        StringManager strMgr = LanguageManager.getLanguage();

        if (comm.isConnected() && JOptionPane.showConfirmDialog(frame, strMgr.getString("common.load_warning"),
                strMgr.getString("common.warning"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }

        try {
            int numberOfParametersUpdated = model.loadFrom(new FileInputStream(file), comm.isConnected(), false);

            if (numberOfParametersUpdated == -1) { // Wrong version CM in
                // param file = no loading
                // done
                JOptionPane.showMessageDialog(frame, strMgr.getString("errors.cm_version_in_parameter_file"), strMgr.getString("errors.title"), JOptionPane.ERROR_MESSAGE);
            } else {
                MicroLogger.getLogger().info(String.format("Loaded parameter file [%s]. Loaded [%d] parameters with new values", file.getName(), numberOfParametersUpdated));

                if (comm.isConnected()) {
                    loadingParamDialog = new LoadingParamDialog(frame, dlgManager, true, false);
                    comm.addListenerToCommunicationHandler(loadingParamDialog);
                } else if (comm.isRemoteConnected()) {
                    loadingParamDialog = new LoadingParamDialog(frame, dlgManager, false, true);
                } else {
                    loadingParamDialog = new LoadingParamDialog(frame, dlgManager, false, false);
                }
            }
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(frame, strMgr.getString("errors.not_found"), strMgr.getString("errors.title"), JOptionPane.ERROR_MESSAGE);
        } catch (ParameterFileException e) {
            // ParameterFileException messages are string keys, looked up here to get the localized
            // error text.
            JOptionPane.showMessageDialog(frame, strMgr.getString(e.getMessage()), strMgr.getString("errors.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Sets up the File menu for the main window.
     */
    private void setupFileMenu() {

        // The File menu is built in both builds but added to the menu bar only in the full build;
        // its items still exist so languageChanged can set their texts.
        mnFile = new JMenu();
        if (!Config.IS_NANOCONF) {
            menuBar.add(mnFile);
        }

        mntmFindParameters = new JMenuItem();
        mnFile.add(mntmFindParameters);

        mntmFindParameters.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findParametersFrame.setVisible(true);
                changeScreen(activeTab);
            }
        });

        mntmLoadParameters = new JMenuItem();
        mnFile.add(mntmLoadParameters);

        mntmLoadParameters.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int retVal;
                StringManager strMgr = LanguageManager.getLanguage();

                if (comm.isConnected() && JOptionPane.showConfirmDialog(frame,
                        strMgr.getString("common.load_warning"),
                        strMgr.getString("common.warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION) {
                    return;
                }

                // getFileChooser returns one shared chooser, so each file dialog opens in the
                // folder last used by load, save or compare.
                retVal = getFileChooser().showOpenDialog(frame);
                if (retVal == JFileChooser.APPROVE_OPTION) {
                    File file = getFileChooser().getSelectedFile();
                    openParameterFile(file);
                }
            }
        });

        mntmSaveParameters = new JMenuItem();
        mnFile.add(mntmSaveParameters);

        mntmSaveParameters.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int retVal = getFileChooser().showSaveDialog(frame);
                StringManager strMgr = LanguageManager.getLanguage();
                if (retVal == JFileChooser.APPROVE_OPTION) {
                    File file = getFileChooser().getSelectedFile();
                    System.out.println("Main.setupFileMenu().new ActionListener() {...}.actionPerformed()\n" + file.getName());

                    try {
                        // saveTo writes the whole model to the chosen file, replacing an existing
                        // file of that name.
                        model.saveTo(new FileOutputStream(file));
                        JOptionPane.showMessageDialog(frame, strMgr.getString("common.parameters_saved"),
                                strMgr.getString("common.success_title"),
                                JOptionPane.INFORMATION_MESSAGE);
                    } catch (FileNotFoundException e) {
                        JOptionPane.showMessageDialog(frame, strMgr.getString("errors.not_found"), strMgr.getString("errors.title"), JOptionPane.ERROR_MESSAGE);
                    } catch (ParameterFileException e) {
                        JOptionPane.showMessageDialog(frame, strMgr.getString(e.getMessage()),
                                strMgr.getString("errors.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        mntmExit = new JMenuItem();
        mnFile.add(mntmExit);

        mntmExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAndExit();
            }
        });
    }

    public void showTab() {

        // Shows the warning dialog with the 'unlock' argument on the UI thread; onConnectionState
        // queues the same dialog under its own condition.
        warningDialog.open(LanguageManager.getLanguage().getString("common.warning"), "unlock");
        dlgManager.showDialogInUIThread(warningDialog, false);
    }

    /**
     * Sets up the View menu for the main window.
     */
    private void setupViewMenu() {

        // The View menu is attached only in the full build. Its IO check box shows or hides the
        // detached IO window and keeps ioExpansionIsActive in step; developer mode adds a
        // parameter-view window and a serial data flag.
        mView = new JMenu();
        if (!Config.IS_NANOCONF) {
            menuBar.add(mView);
        }

        mntmExpandIo = new JCheckBoxMenuItem();
        mView.add(mntmExpandIo);

        mntmExpandIo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (mntmExpandIo.isSelected()) {
                    expandedIoFrame.setVisible(true);
                    ioExpansionIsActive = true;
                    changeScreen(activeTab);
                } else {
                    expandedIoFrame.setVisible(false);
                    ioExpansionIsActive = false;
                }
            }
        });

        if (UiUtils.isDeveloperMode()) {
            final JCheckBoxMenuItem item3 = new JCheckBoxMenuItem("Parameter view");
            mView.add(item3);
            item3.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    showParameterView(item3.isSelected());
                }
            });
            final JCheckBoxMenuItem item2 = new JCheckBoxMenuItem("Serial data");
            mView.add(item2);
            item2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    serialDebug = item2.isSelected();
                }
            });
        }
    }

    /**
     * Opens at most one debug window registered with the current model and disposes it when
     * unticked; ticking again while it is open does nothing.
     */
    @SuppressWarnings("resource")
    private void showParameterView(boolean enabled) {
        if (enabled) {
            if (md == null) {
                md = new ModelDebugWindow();
                md.registerModel(model);
                md.pack();
                md.setVisible(true);
            }
        } else {
            if (md != null) {
                md.dispose();
                md = null;
            }
        }
    }

    /**
     * Sets up the System menu for the main window.
     */
    private void setupSystemMenu() {

        // All System items are created in both builds, but save, drivers, tiltrotator model and
        // reset are attached only in the full build. The plot item needs the full build and the
        // user preference 'debug' set to 1, and firmware update is attached in both builds. The
        // expansion-module update item is added or removed later by updateSystemMenu.
        mnSystem = new JMenu();
        menuBar.add(mnSystem);

        mntmSave = new JMenuItem();
        mntmSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });

        mntmDrivers = new JMenuItem();
        mntmDrivers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DialogManager.showDriverSelection(frame, model);
            }
        });

        mntmTiltrotationModel = new JMenuItem();
        mntmTiltrotationModel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // If the connected tiltrotator's version (tm) is older than 4.8.0 while the cm
                // version is at least 4.8.0, the user may choose a tiltrotator firmware update
                // instead; otherwise the model selection opens.
                boolean shouldUpdateTr = checkTrSelectionCompatibility();

                if (shouldUpdateTr) {
                    bootloadDialog.setCommhandler(comm);
                    bootloadDialog.openDialog();
                    bootloadDialog.setTmSelected(true);
                    dlgManager.showDialogInUIThread(bootloadDialog, false);
                } else {
                    DialogManager.showModelSelection(frame, comm, model);

                }

            }
        });

        mnReset = new JMenu();

        mntmFactoryReset = new JMenuItem();
        mntmFactoryReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // After the user confirms, commands 23 with 1 and 66 with 1 are sent, the
                // application model link is dropped and reconnected with this instance as
                // connection listener, and a progress dialog is shown until connectionInitalized
                // or connectionFailed hides it.
                if (DialogManager.userWarning(frame, "common.reset_warning", false) == DialogManager.WarningResult.YES) {
                    comm.sendCommand(23, 1);

                    comm.sendCommand(66, 1);

                    comm.disconnectApplicationModel();
                    comm.connectApplicationModel(Main.this);
                    progressDialog.open("common.resetting", 0);
                    dlgManager.showDialogInUIThread(progressDialog, false);
                }
            }
        });

        mnReset.add(mntmFactoryReset);

        mntmTiltrotatorReset = new JMenuItem();
        mntmTiltrotatorReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sends only command 23 with 2, then follows the same reconnect and progress steps
                // as the factory reset.
                if (DialogManager.userWarning(frame, "common.reset_warning", false) == DialogManager.WarningResult.YES) {
                    comm.sendCommand(23, 2);

                    comm.disconnectApplicationModel();
                    comm.connectApplicationModel(Main.this);
                    progressDialog.open("common.resetting", 0);
                    dlgManager.showDialogInUIThread(progressDialog, false);
                }
            }
        });
        mnReset.add(mntmTiltrotatorReset);

        mntmFirmwareUpdate = new JMenuItem();
        // Starts disabled; updateConnectionStatus enables it on connection, and in debug mode also
        // on disconnect.
        mntmFirmwareUpdate.setEnabled(false);

        mntmFirmwareUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bootloadDialog.setCommhandler(comm);
                bootloadDialog.openDialog();
                dlgManager.showDialogInUIThread(bootloadDialog, false);
            }
        });

        mntmExpansionMPoduleFirmwareUpdate = new JMenuItem();

        mntmExpansionMPoduleFirmwareUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expansionModuleBootloadDialog.setCommhandler(comm);
                expansionModuleBootloadDialog.openDialog();
                dlgManager.showDialogInUIThread(expansionModuleBootloadDialog, false);
            }
        });

        mntmNewPlotItem = new JMenuItem();

        mntmNewPlotItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                new Plot(comm, model);
            }
        });

        Preferences prefs = Preferences.userRoot().node("se/alretra/microconf");
        if (!Config.IS_NANOCONF) {
            mnSystem.add(mntmSave);
            mnSystem.add(mntmDrivers);
            mnSystem.add(mntmTiltrotationModel);
            mnSystem.add(mnReset);
        }

        if (prefs.getInt("debug", 0) == 1 && !Config.IS_NANOCONF) {
            mnSystem.add(mntmNewPlotItem);
        }
        mnSystem.add(mntmFirmwareUpdate);
    }

    private void setupLanguageMenu() {
        // Four radio items share one ButtonGroup, so selecting one deselects the others; each
        // calls LanguageManager.setLanguage. The switch below preselects the current language, and
        // any language other than French, German or Swedish selects English.
        mnLanguage = new JMenu();
        menuBar.add(mnLanguage);

        rdbtnmntmEnglish = new JRadioButtonMenuItem();
        languageGroup.add(rdbtnmntmEnglish);
        mnLanguage.add(rdbtnmntmEnglish);

        rdbtnmntmSwedish = new JRadioButtonMenuItem();
        languageGroup.add(rdbtnmntmSwedish);
        mnLanguage.add(rdbtnmntmSwedish);

        rdbtnmntmGerman = new JRadioButtonMenuItem();
        languageGroup.add(rdbtnmntmGerman);
        mnLanguage.add(rdbtnmntmGerman);

        rdbtnmntmFrench = new JRadioButtonMenuItem();
        languageGroup.add(rdbtnmntmFrench);
        mnLanguage.add(rdbtnmntmFrench);

        rdbtnmntmEnglish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LanguageManager.setLanguage(ELanguage.ENGLISH);
            }
        });

        rdbtnmntmSwedish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LanguageManager.setLanguage(ELanguage.SWEDISH);
            }
        });

        rdbtnmntmGerman.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LanguageManager.setLanguage(ELanguage.GERMAN);
            }
        });

        rdbtnmntmFrench.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LanguageManager.setLanguage(ELanguage.FRENCH);
            }
        });

        // Select the current language
        switch (LanguageManager.getCurrentLanguage()) {
            case FRENCH:
                rdbtnmntmFrench.setSelected(true);
                break;

            case GERMAN:
                rdbtnmntmGerman.setSelected(true);
                break;

            case SWEDISH:
                rdbtnmntmSwedish.setSelected(true);
                break;

            default:
                rdbtnmntmEnglish.setSelected(true);
                break;
        }
    }

    private void setupCompareMenu() {

        mnCompare = new JMenu();
        mntmCompareFile1 = new JCheckBoxMenuItem();
        mnCompare.add(mntmCompareFile1);

        mntmCompareFile1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                StringManager strMgr = LanguageManager.getLanguage();
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    int retVal = getFileChooser().showOpenDialog(frame);
                    if (retVal == JFileChooser.APPROVE_OPTION) {
                        File file = getFileChooser().getSelectedFile();

                        try {
                            compareModel1 = ModelFactory.createModel();
                            compareModel1.loadFrom(new FileInputStream(file), false, false);
                            diffManager.setDiff(compareModel1);
                            glassPane.setVisible(true);
                            mntmCompareFile1.setText(file.getName());
                        } catch (FileNotFoundException e) {
                            JOptionPane.showMessageDialog(frame, strMgr.getString("errors.not_found"), strMgr.getString("errors.title"), JOptionPane.ERROR_MESSAGE);
                            mntmCompareFile1.setSelected(false);
                        } catch (ParameterFileException e) {
                            JOptionPane.showMessageDialog(frame, strMgr.getString(e.getMessage()), strMgr.getString("errors.title"), JOptionPane.ERROR_MESSAGE);
                            mntmCompareFile1.setSelected(false);
                        }
                    } else {
                        mntmCompareFile1.setSelected(false);
                    }
                } else {
                    mntmCompareFile1.setText("not used");
                    diffManager.setDiff(null);
                    glassPane.setVisible(false);
                }
            }
        });
    }

    protected JFileChooser getFileChooser() {
        // Created on first use and shared by load, save and compare, starting in the user's home
        // folder.
        if (jfileChoser == null) {
            jfileChoser = new JFileChooser(System.getProperty("user.home"));
        }
        return jfileChoser;
    }

    private void setupHelpMenu() {
        // The support request item stores the SyncManager returned by the dialog, which
        // onTabChanged, updateConnectionStatus, onSupportState and save then use to reach the
        // other side. The respond item is attached only in the full build.
        mnHelp = new JMenu();
        menuBar.add(mnHelp);

        mntmSupportRequest = new JMenuItem();
        mnHelp.add(mntmSupportRequest);
        mntmSupportRequest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                syncManager = supportRequestDialog.open(comm, model, epsController, agwController, nodeInfoQcmCtrl);
                dlgManager.showDialogInUIThread(supportRequestDialog, false);
            }
        });

        mntmSupportRespond = new JMenuItem();
        if (!Config.IS_NANOCONF) {
            mnHelp.add(mntmSupportRespond);
        }

        mntmSupportRespond.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                supportRespondDialog.open();
                dlgManager.showDialogInUIThread(supportRespondDialog, false);
            }
        });

        mntmSendLog = new JMenuItem();
        mnHelp.add(mntmSendLog);

        mntmSendLog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendLog();
            }
        });

        mntmBuildInfo = new JMenuItem();
        mnHelp.add(mntmBuildInfo);

        mntmBuildInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showBuildInfo();
            }
        });
    }


    protected void showBuildInfo() {
        JTextField firstName = new JTextField();
        JTextField lastName = new JTextField();
        JPasswordField password = new JPasswordField();
        final JComponent[] inputs = new JComponent[] {
                new JLabel("First"),
                firstName,
                new JLabel("Last"),
                lastName,
                new JLabel("Password"),
                password
        };

        // The About dialog title combines the build number, build reason and source branch, and
        // the body is a BuildInfoPanel.
        String info = " " + BuildInfoPanel.getBuildBuildReason() + " " + BuildInfoPanel.getBuildSourceBranch() ;

        JOptionPane.showMessageDialog(frame, new BuildInfoPanel(), "About " + BuildInfoPanel.getBuildNumber() + info, JOptionPane.PLAIN_MESSAGE);
    }

    private void setupAlarm() {

    }

    private void setupToolbar() {

        /**
         * Status/Toolbar.
         */
        toolBar = new JPanel();
        statusBar.add(toolBar, "cell 1 0,grow");

        connectedStatusLabel = new JLabel("Connected");

        connectionIcon = new JLabel();
        connectionIcon.setMinimumSize(new Dimension(20, 0));

        separator_2 = new JSeparator();
        separator_2.setOrientation(SwingConstants.VERTICAL);

        infoPanelToolLabel = new JLabel("");

        infoPanelSelectedUserLabel = new JLabel("User N......");

        separator = new JSeparator();
        separator.setOrientation(SwingConstants.VERTICAL);

        alarmButton = new JLabel();
        alarmButton.setFocusable(false);
        alarmButton.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/alarm-on.png")));

        saveBtn = new JButton("Save");
        saveBtn.setIcon(new ImageIcon(Main.class.getResource("/se/alretra/microconf/images/icon-save.png")));
        saveBtn.setFocusable(false);

        connectBtn = new JButton("Connect");
        connectBtn.setFocusable(false);

        supportBtn = new JButton();
        supportBtn.setVisible(false);
        supportBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                // Both dialogs are told to disconnect, whichever of them holds the session.
                supportRequestDialog.disconnect();
                supportRespondDialog.disconnect();
            }
        });

        connectBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // When connected with local changes the user chooses: yes saves first and
                // onSaveComplete disconnects afterwards, no disconnects at once, anything else
                // keeps the connection. Without local changes it disconnects at once. When not
                // connected it starts connecting through the connection dialog.
                if (systemConnected) {
                    if (model.isLocallyModified()) {
                        // Remember you've been warned...
                        DialogManager.WarningResult res = DialogManager.userWarning(frame, "common.disconnect_warning", true);

                        switch (res) {
                            case YES:
                                // Disconnect has been initiated. Do the disconnect
                                // after we've saved the parameters on the CM
                                disconnectAfterSave = true;
                                save();
                                break;
                            case NO:
                                // Disconnect and do not save to CM
                                updateConnectionStatus(false, ConnectionType.NONE);
                                comm.disconnect();
                                break;
                            default:
                                // Do nothing...
                                break;
                        }
                    } else {
                        updateConnectionStatus(false, ConnectionType.NONE);
                        comm.disconnect();
                    }
                } else {
                    connectionDialog.connect();
                }
            }
        });

        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                save();
            }
        });

        // Ten columns for the ten cells used below; 'shrink 0' stops any column from shrinking
        // below its size when texts change.
        toolBar.setLayout(new MigLayout("ins 0", "[shrink 0][30px,shrink 0][shrink 0][125px,shrink 0][50px,shrink 0][shrink 0][100px,shrink 0][shrink 0][shrink 0][157.00,shrink 0]", "[]"));
        toolBar.add(connectedStatusLabel, "cell 0 0");
        toolBar.add(connectionIcon, "cell 1 0");

        toolBar.add(separator_2, "cell 2 0,growy");
        toolBar.add(infoPanelToolLabel, "cell 3 0");
        toolBar.add(infoPanelSelectedUserLabel, "cell 4 0");
        toolBar.add(separator, "cell 5 0,growy");

        toolBar.add(alarmButton, "cell 6 0");
        toolBar.add(saveBtn, "cell 7 0");
        toolBar.add(connectBtn, "cell 8 0");
        toolBar.add(supportBtn, "cell 9 0,alignx left");
    }

    private void setupConnectionStatus() {

    }

    private void initializeModel(IModel newModel) {

        // Makes newModel the current model and registers it everywhere. This instance listens to
        // parameters 190, 97, 175, 174, 59 and 60 and to tool parameters, and the model is handed
        // to Version, diffManager as base, SystemMaskUtils, the sensor configuration controller,
        // every view controller, the IO and find-parameters panels and the CAN connection state
        // handler. Called at startup and by onConnected.
        model = newModel;
        model.addListener(this, 190, 97, 175, 174, 59, 60);
        model.addToolParameterListener(this);
        Version.setModel(newModel);
        diffManager.setBase(model);
        SystemMaskUtils.registerModel(model);
        sensorConfigurationController.registerModel(model);

        for (IViewController viewController : viewControllerSet) {
            viewController.registerModel(model);
        }

        expandedIoCtrl.registerModel(model);
        findParametersCtrl.registerModel(model);
        canConnectionStateHandler.registerModel(model);

        System.out.println("Main.initializeModel()");
    }

    public static void addModelChangeListener(ModelChangeListener modelChangeListener) {
        modelChangeListenerList.add(modelChangeListener);
    }

    public void reconnect() {
        // Restarts connecting through the existing connection dialog.
        connectionDialog.connect();
    }

    public void connect() {

        // Creates the link from the factory and gives it and the model to the connection dialog
        // before starting the connection, then passes the model to the link and the bootload
        // dialogs and the link to each panel that talks to the system. Called from windowOpened,
        // so comm stays null before the window first opens.
        comm = CommunicationFactory.connectSystem();

        connectionDialog.setCommunication(comm);
        connectionDialog.setModel(model);
        connectionDialog.connect();
        comm.setModel(model);

        bootloadDialog.setModel(model);
        expansionModuleBootloadDialog.setModel(model);
        alarmCtrl.setCommunication(comm);

        if (null != calibrationCtrl) {
            calibrationCtrl.setCommunication(comm);
        }

        debugCtrl.setCommunication(comm);
        sdoDebugCtrl.setCommunication(comm);
        sensorConfigurationController.setCommunication(comm);
        epsController.setCommunication(comm);
        agwController.setCommunication(comm);
        nodeInfoQcmCtrl.setCommunication(comm);
        findParametersCtrl.setCommunication(comm);
    }

    private void updateConnectionStatus(boolean isConnected, ConnectionType type) {

        StringManager sMgr = LanguageManager.getLanguage();

        systemConnected = isConnected;
        connectionType = type;

        if (isConnected) {

            connectBtn.setText(sMgr.getString("common.disconnect"));
            connectedStatusLabel.setText(sMgr.getString("common.connected"));

            switch (type) {
                case USB:
                    connectionIcon.setIcon(usbConnectedIcon);
                    break;
                case BLUETOOTH:
                    connectionIcon.setIcon(btConnectedIcon);
                    break;
                case INTERNET:
                    connectionIcon.setIcon(networkConnectedIcon);
                    break;
                // Any other connection type shows the USB icon.
                default:
                    connectionIcon.setIcon(usbConnectedIcon);
            }

            if (isSupportResponse) {
                mnReset.setEnabled(false);
                mntmFirmwareUpdate.setEnabled(false);
                mntmExpansionMPoduleFirmwareUpdate.setEnabled(false);
                mntmSupportRespond.setEnabled(false);
            } else if (isSupportRequest) {
                mnReset.setEnabled(true);
                mntmFirmwareUpdate.setEnabled(true);
                mntmExpansionMPoduleFirmwareUpdate.setEnabled(true);
                mntmSupportRespond.setEnabled(false);
            } else {
                mnReset.setEnabled(true);
                mntmFirmwareUpdate.setEnabled(true);
                mntmExpansionMPoduleFirmwareUpdate.setEnabled(true);
                mntmSupportRespond.setEnabled(false);
            }

            mntmSave.setEnabled(true);
            saveBtn.setEnabled(true);
        } else {

            connectBtn.setText(LanguageManager.getLanguage().getString("common.connect"));
            connectedStatusLabel.setText(sMgr.getString("common.disconnected"));
            connectionIcon.setIcon(disconnectedIcon);
            mntmSave.setEnabled(false);
            mnReset.setEnabled(false);
            saveBtn.setEnabled(false);

            if (forceEnableBootloadMenu) {
                mntmFirmwareUpdate.setEnabled(true);
            }

            mntmExpansionMPoduleFirmwareUpdate.setEnabled(true);

            if (!isSupportRequest && !isSupportResponse) {
                mntmSupportRespond.setEnabled(true);
            } else {
                mntmSupportRespond.setEnabled(false);
            }
        }

        // The connection state is mirrored to the support session as remote command 9003, with 1
        // for connected and 0 for disconnected.
        if (syncManager != null) {
            syncManager.sendRemoteCommand(9003, isConnected ? 1 : 0);
        }

    }

    public void changeScreen(ITabController newTabController) {
        // Ignores null and the tab already active. Otherwise the old tab loses focus and its
        // panel, all value registrations are dropped unless a support request is active, the new
        // tab gains focus and becomes active, its side button is selected and the rest cleared,
        // the change goes to onTabChanged, the panel is added and laid out, and the new tab's
        // values are registered.
        if (newTabController != null && activeTab != newTabController) {
            if (activeTab != null) {
                activeTab.focusChanged(false);
                content.remove(activeTab.getComponent());
            }

            if (comm != null && !isSupportRequest) {
                comm.unregisterAllValues();
            }

            newTabController.focusChanged(true);
            activeTab = newTabController;

            // activeTab is set before the buttons change, so when these setSelected calls fire
            // itemStateChanged outside a button click, its changeScreen call finds the tab already
            // active and returns, and the deselect of the old button is not undone.
            Collection<JToggleButton> buttons = screenToIcon.values();
            for (JToggleButton jToggleButton : buttons) {
                if (jToggleButton == screenToIcon.get(newTabController)) {
                    jToggleButton.setSelected(true);
                } else {
                    jToggleButton.setSelected(false);
                }
            }

            onTabChanged(newTabController.getId(), newTabController.getTabId());
            content.add(newTabController.getComponent());
            newTabController.getComponent().revalidate();
            content.revalidate();
            content.repaint();

            sendRegisterValueCommandsToSystem(newTabController);
        }
    }

    private void sendRegisterValueCommandsToSystem(ITabController newTabController) {
        // Asks the system for each value the tab lists, plus the detached IO panel's values while
        // that window is open. Nothing is sent without a link or during a support request, and a
        // null list registers nothing.
        if (comm != null && !isSupportRequest) {

            int[] values = newTabController.getRegistrationValues();

            if (values != null) {
                for (int i : values) {
                    comm.registerForValue(i);
                }
            }

            if (ioExpansionIsActive) {
                values = expandedIoCtrl.getRegistrationValues();

                if (values != null) {
                    for (int i : values) {
                        comm.registerForValue(i);
                    }
                }
            }
        }
    }

    private void sendParameterFileToDatabase() {
        // Runs on a new thread so the UI does not wait: the model is converted to JSON and sent;
        // if sending fails, the JSON is queued on the file system instead, and either outcome is
        // logged.
        new Thread(new Runnable() {

            public void run() {
                String json = JsonConverter.convertToJson(model, Config.PRODUCT_NAME, "5.3.0");

                if (!DataBaseHandler.getInstance().sendToDataBase("parameterfile", json, Config.PRODUCT_NAME, "5.3.0")) {
                    DataBaseHandler.getInstance().queueToFileSystem(json);
                    MicroLogger.getLogger().info("DB queueToFileSystem");
                } else {
                    MicroLogger.getLogger().info("DB send ok");
                }
            }
        }).start();
    }

    private void sendLog() {
        // Runs on a new thread. The stored user name is Base64 encoded in preferences; the default
        // is the encoding of 'unknown', so a missing entry decodes to 'unknown'. The mail carries
        // that name and system info 8 in its subject and body and attaches log files 0 to 4; a
        // send failure shows an info dialog.
        new Thread(new Runnable() {

            public void run() {
                Preferences prefs = Preferences.userRoot().node("se/alretra/microconf/info");

                String unknown = DatatypeConverter.printBase64Binary("unknown".getBytes());
                String name = new String(DatatypeConverter.parseBase64Binary(prefs.get("name", unknown)));
                String serial = model.getSystemInfo(8);

                try {
                    IMailer m = MailUtils.create("log@vendor.example", "Logfile [" + name + ", SNR:" + serial + "]", System.currentTimeMillis());

                    m.addString("Logfile from MicroConf DC2, generated by " + name + ".\nMachine serial number is " + serial);
                    m.addFile(MicroLogger.getFile(0), "microconf_0.log", IMailer.ContentType.LOGFILE);
                    m.addFile(MicroLogger.getFile(1), "microconf_1.log", IMailer.ContentType.LOGFILE);
                    m.addFile(MicroLogger.getFile(2), "microconf_2.log", IMailer.ContentType.LOGFILE);
                    m.addFile(MicroLogger.getFile(3), "microconf_3.log", IMailer.ContentType.LOGFILE);
                    m.addFile(MicroLogger.getFile(4), "microconf_4.log", IMailer.ContentType.LOGFILE);

                    m.send();
                } catch (MessagingException e) {
                    DialogManager.userInfo(frame, "help.sendlog.failed");
                }
            }
        }).start();
    }

    /**
     * Saves data and exits.
     */
    private void saveAndExit() {
        // Asks only when connected with local changes: yes saves and lets onSaveComplete exit, no
        // exits without saving, and cancel keeps the application running. In every other case it
        // exits at once.
        if (comm.isConnected() && model.isLocallyModified()) {
            // Remember you've been warned...
            DialogManager.WarningResult res = DialogManager.userWarning(frame, "common.save_on_exit", true);

            switch (res) {
                case YES:
                    exitAfterSave = true;
                    save();
                    break;
                case NO:
                    System.exit(0);
                    break;
                default:
                    break;
            }
        } else {
            System.exit(0);
        }
    }

    // ----------------------------------------------------------------------
    // Implementation of WindowListener.
    // ----------------------------------------------------------------------

    public void windowActivated(WindowEvent evt) {// Nothing to do.
    }

    public void windowClosed(WindowEvent evt) {// Nothing to do.
    }

    public void windowClosing(WindowEvent evt) {
        saveAndExit();
    }

    public void windowDeactivated(WindowEvent evt) {// Nothing to do.
    }

    public void windowDeiconified(WindowEvent evt) {// Nothing to do.
    }

    public void windowIconified(WindowEvent evt) {// Nothing to do.
    }

    public void windowOpened(WindowEvent evt) {
        // The link is created only when the window first opens.
        connect();
    }

    // ----------------------------------------------------------------------
    // Implementation of ItemListener.
    // ----------------------------------------------------------------------

    public void itemStateChanged(ItemEvent evt) {
        // Side button handler. A selection switches to that button's tab. A deselection of the
        // active tab's button is undone, so one button stays selected and a tab can only be left
        // by choosing another. The flag blocks the nested item events that changeScreen and
        // setSelected fire while this runs.
        if (!iconIsChanging) {
            iconIsChanging = true;

            ITabController screen = iconToScreen.get(evt.getSource());

            if (evt.getStateChange() == ItemEvent.SELECTED) {
                changeScreen(screen);

                if (!automaticTabChange && comm != null) {
                }
            } else {
                if (screen == activeTab) { // Not allowed to turn off a tab, must
                    // be turned off by turning on another
                    ((JToggleButton) evt.getSource()).setSelected(true);
                }
            }
            iconIsChanging = false;
        }
    }

    public void onBootloadDone(boolean ok) {
        // After a successful bootload while still connected, the application model is reconnected
        // with no listener passed.
        if (ok && comm != null && comm.isConnected()) {
            comm.connectApplicationModel(null);
        }
    }

    public void onConnectionState(ConnectionDialog.DialogListener.ConnectionState state) {
        // On CONNECTED: marks the model initialized, updates the status, sets the tool button,
        // recounts active alarms from zero, re-runs changeScreen for the active tab, and in the
        // full build runs checks that may open or queue dialogs. On any other state the bundled
        // offline model is loaded the first time only, and the status is set to disconnected.
        if (state == ConnectionDialog.DialogListener.ConnectionState.CONNECTED) {
            modelHasBeenInitialized = true;

            if (comm != null) {
                updateConnectionStatus(true, comm.getConnectionType());
            }

            checkToolProgramEnabled();

            // The count is reset first, so reconnecting does not add the same alarms again.
            updateAlarm(true);
            // Each active alarm adds one and redraws the label, so three active alarms leave the
            // label at 3.
            for (Alarm a : model.getAllAlarms()) {
                if (a.active) {
                    alarmCount += 1;
                    updateAlarm(false);
                }
            }
            changeScreen(activeTab);

            if (!Config.IS_NANOCONF) {
                // Parameter 98 below 1 opens the machine type dialog with system info 8 parsed as
                // an integer; any failure there, such as a non-numeric value, skips the dialog
                // silently. The same condition then either offers a tiltrotator firmware update or
                // queues the tiltrotator selection dialog.
                if (model.getParameter(98) < 1) {
                    try {
                        String value = model.getSystemInfo(8);
                        if (value != null) {
                            int serialNo = Integer.valueOf(value);
                            MachinetypeDialog dlg = new MachinetypeDialog(frame, dlgManager, serialNo);
                            dlg.openDialog();
                            dlgManager.showDialogInUIThread(dlg, false);
                        }
                    } catch (Exception e) {

                    }
                    boolean shouldUpdateTr = checkTrSelectionCompatibility();

                    if (shouldUpdateTr) {
                        bootloadDialog.setCommhandler(comm);
                        bootloadDialog.openDialog();
                        bootloadDialog.setTmSelected(true);
                        dlgManager.showDialogInUIThread(bootloadDialog, false);
                    } else {
                        final SelectTiltrotatorDialog dialog = new SelectTiltrotatorDialog(frame, dlgManager, comm);
                        dialog.open("");
                        dlgManager.enqueueDialog(dialog);
                    }
                }

                check400Compatibility();

                // The app version is compared with system info 0. Once per run, NEWER queues the
                // app update dialog and OLDER queues the module update dialog, which gets the
                // bootload dialog and the link.
                ModuleSoftwareVersionDifferenceInfo.VersionState v = ModuleSoftwareVersionDifferenceInfo.compare("5.3.0", model.getSystemInfo(0));

                if (!softwareVersionWarningPerformed) {
                    softwareVersionWarningPerformed = true;
                    if (v == ModuleSoftwareVersionDifferenceInfo.VersionState.NEWER) {
                        updateMicroconfDialog.open();
                        dlgManager.enqueueDialog(updateMicroconfDialog);
                    } else if (v == ModuleSoftwareVersionDifferenceInfo.VersionState.OLDER) {
                        updateModuleDialog.open(bootloadDialog, comm);
                        dlgManager.enqueueDialog(updateModuleDialog);
                    }
                }

                // When parameters 1 and 5 both equal 400 and neither CAN control check passes, a
                // calibration dialog is set up with the model and link, started and queued.
                if ((model.getParameter(1) == 400 && model.getParameter(5) == 400) && (modelLogic.canControlsEnabled(model) == false) && (modelLogic.canControlsJoystickEnabled(model) == false)) {
                    CalibrationDialog dlg = new CalibrationDialog(frame, dlgManager);
                    dlg.setup(model, comm, true);
                    dlg.calibrate();
                    dlgManager.enqueueDialog(dlg);
                }

                // With Version.isEnabledDO1Connected, a system info 18 equal to 2 together with
                // parameter 63 at 0 queues the 'unlock' warning; a non-numeric system info 18
                // skips it.
                if (Version.isEnabledDO1Connected()) {
                    try {
                        if (Integer.parseInt(model.getSystemInfo(18)) == 2 && model.getParameter(63) == 0) {
                            warningDialog.open(LanguageManager.getLanguage().getString("common.warning"), "unlock");
                            dlgManager.enqueueDialog(warningDialog);
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            }

        } else {
            if (!modelHasBeenInitialized) {
                try {
                    // setOffline is called before the bundled model XML is loaded. Then one Alarm
                    // per index 0 to 172 is added, built with the index as both of its first two
                    // arguments. A read error is logged and leaves the model as it was.
                    model.setOffline();
                    model.loadFrom(Main.class.getResourceAsStream("/se/alretra/microconf/offline_model.xml"), false, false);
                    for (int i = 0; i < 173; i++) {
                        model.addAlarm(new Alarm(i, i, 0, true, 0));
                    }

                } catch (ParameterFileException e) {

                    MicroLogger.getLogger().warning("Cannot read default model.");
                    MicroLogger.getLogger().exception(e);
                }
            }

            updateConnectionStatus(false, ConnectionType.NONE);
        }

    }

    private void check400Compatibility() {
        // Compares the cm and tm versions (system info 0 and 1) with 4.0.0. A tm of 0.0.0 counts
        // as not connected and skips both checks. If tm is below 4.0.0 and cm is not, a warning
        // precedes the bootload dialog with tm preselected; in the reverse case cm is preselected.
        // Example: cm 4.2.0 with tm 3.9.1 takes the first branch.
        VersionComparable cm = new VersionComparable(model.getSystemInfo(0));
        VersionComparable tm = new VersionComparable(model.getSystemInfo(1));
        VersionComparable V400 = new VersionComparable("4.0.0");

        boolean tmIsConnected = tm.sameAs(new VersionComparable("0.0.0")) == true ? false : true;

        if (tmIsConnected) {
            if (tm.olderThan(V400) && cm.isSameOrNewerThan(V400)) {
                JOptionPane.showMessageDialog(frame, LanguageManager.getLanguage().getString("dialog.compatibility.400TmToOldIssue"), LanguageManager.getLanguage().getString("dialog.compatibility.dialogtitle"), JOptionPane.WARNING_MESSAGE);

                bootloadDialog.setCommhandler(comm);
                bootloadDialog.openDialog();
                bootloadDialog.setTmSelected(true);
                dlgManager.showDialogInUIThread(bootloadDialog, false);
            }

            if (cm.olderThan(V400) && tm.isSameOrNewerThan(V400)) {
                JOptionPane.showMessageDialog(frame, LanguageManager.getLanguage().getString("dialog.compatibility.400CmToOldIssue"), LanguageManager.getLanguage().getString("dialog.compatibility.dialogtitle"), JOptionPane.WARNING_MESSAGE);

                bootloadDialog.setCommhandler(comm);
                bootloadDialog.openDialog();
                bootloadDialog.setCmSelected(true);
                dlgManager.showDialogInUIThread(bootloadDialog, false);
            }
        }
    }

    /**
     * Asks whether to update the tiltrotator when its software is too old for the
     * new tiltrotator model selection.
     *
     * @return true if the user chose to update the tiltrotator
     */
    public boolean checkTrSelectionCompatibility() {
        // Example: tm 4.5.0 with cm 4.8.2 shows the yes/no dialog. tm 0.0.0 or tm 4.8.0 skip it,
        // and userChoice keeps its default 1, which equals JOptionPane.NO_OPTION, so false is
        // returned; closing the dialog gives CLOSED_OPTION, also false.
        VersionComparable cm = new VersionComparable(model.getSystemInfo(0));
        VersionComparable tm = new VersionComparable(model.getSystemInfo(1));
        VersionComparable newTiltrotatorModels = new VersionComparable("4.8.0");

        boolean tmIsConnected = tm.sameAs(new VersionComparable("0.0.0")) == true ? false : true;
        int userChoice = 1; // 0=yes, 1=no

        if (tmIsConnected && tm.olderThan(newTiltrotatorModels) && cm.isSameOrNewerThan(newTiltrotatorModels)) {
            userChoice = JOptionPane.showConfirmDialog(frame, LanguageManager.getLanguage().getString("common.model.trSelectionWarning"), LanguageManager.getLanguage().getString("common.model.warningtitle"), JOptionPane.YES_NO_OPTION);
        }

        return (userChoice == JOptionPane.YES_OPTION);
    }

    private void checkToolProgramEnabled() {
        // The tool button is enabled when the tool program is enabled and either this side is not
        // answering a support session or the model holds a 'toolProgramSuport' preference.
        if (Version.isEnabledToolProgram() && (isSupportResponse == false || model.getPreference("toolProgramSuport") != null)) {
            toolButton.setEnabled(true);
        } else {
            toolButton.setEnabled(false);
        }
    }

    public void onSaveComplete() {
        // Finishes what the save was started for. Exit takes precedence; the disconnect flag is
        // cleared before the status is updated and the link dropped, so a later save does not
        // disconnect again.
        if (exitAfterSave) {
            System.exit(0);
        } else if (disconnectAfterSave) {
            disconnectAfterSave = false;
            updateConnectionStatus(false, ConnectionType.NONE);

            comm.disconnect();
        }
    }

    // ----------------------------------------------------------------------
    // Implementation of IFocusListener.
    // ----------------------------------------------------------------------

    public void onFocusLost() {

    }

    public void onFocusReceived() {
    }

    // ----------------------------------------------------------------------
    // Implementation of IConnectionStateListener.
    // ----------------------------------------------------------------------

    public void connectionEstablished(boolean inBootloader, boolean isUsb) {
    }

    public void connectionInitalized() {
        // The progress dialog opened by the reset actions is hidden once the reconnection
        // completes, and also when it fails.
        dlgManager.hideDialog(progressDialog);
    }

    public void connectionFailed() {
        dlgManager.hideDialog(progressDialog);
    }

    public void connectionLost(int errCode) {
    }

    public void deviceFound(String deviceId) {
    }

    public void listChoices() {
    }

    public void discoveryComplete() {
    }

    public void usbScanComplete() {
    }

    // ----------------------------------------------------------------------
    // Remote support.
    // ----------------------------------------------------------------------

    public void onConnected(IModel model, ICommunication comm) {
        // A support session supplies its own model and link; both replace the static ones, the new
        // model is registered everywhere and initialized, and the panels get the new link. The
        // statics are written as Main. fields because the parameters shadow them, and
        // automaticTabChange stays true so tab changes caused here are not sent back.
        automaticTabChange = true;
        Main.comm = comm;

        System.out.println("Main.onConnected()");
        initializeModel(model);
        Main.model.initializeModel(null);

        alarmCtrl.setCommunication(comm);
        calibrationCtrl.setCommunication(comm);
        debugCtrl.setCommunication(comm);
        sdoDebugCtrl.setCommunication(comm);
        epsController.setCommunication(comm);
        sensorConfigurationController.setCommunication(comm);
        agwController.setCommunication(comm);
        nodeInfoQcmCtrl.setCommunication(comm);
        findParametersCtrl.setCommunication(comm);
        automaticTabChange = false;
    }

    /**
     * Broadcasts a user's tab change as 'screenId/tabId', for example screen id 'machine' with tab
     * id 'x' gives 'machine/x', over the link and the sync manager. Automatic changes and a repeat
     * of lastTab are dropped; a real change also clears the alarm count.
     */
    public void onTabChanged(String screenId, String tabId) {
        if (automaticTabChange) {
            return;
        }

        String newTab = screenId + "/" + tabId;

        if (newTab.equals(lastTab)) {
            return;
        }

        lastTab = newTab;

        updateAlarm(true);

        if (comm != null) {
            comm.sendRemoteCommand(9001, newTab);
        }

        if (syncManager != null) {
            syncManager.sendRemoteCommand(9001, newTab);
        }
    }

    public void onCommand(final int index, final Object value) {
        // Handles remote commands. 9001 carries a 'screenId/tabId' string and switches to that
        // screen and tab on the UI thread with automaticTabChange set, so the change is not sent
        // back; an id matching no screen changes nothing. 9002 shows the saving progress dialog,
        // and 9003 shows connected over USB when the value is the string '1', otherwise
        // disconnected.
        if (index == 9001) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    automaticTabChange = true;

                    String newTab = (String) value;
                    String[] tabParts = newTab.split("/");

                    System.out.println(String.format("Main.onCommand CHANGE_TAB newTab=%s", newTab));

                    // The value must contain '/', because tabParts[1] is read as soon as a screen
                    // id matches; the matching screen switches its inner tab before changeScreen
                    // shows it.
                    for (ITabController s : screens.values()) {
                        if (s.getId().equals(tabParts[0])) {
                            s.switchTab(tabParts[1]);
                            changeScreen(s);
                            lastTab = newTab;
                            break;
                        }
                    }

                    automaticTabChange = false;

                }
            });
        } else if (index == 9002) {
            progressDialog.open("common.saving", 9000);
            dlgManager.showDialogInUIThread(progressDialog, false);
        } else if (index == 9003) {
            if ("1".equals(value)) {
                updateConnectionStatus(true, ConnectionType.USB);
            } else {
                updateConnectionStatus(false, ConnectionType.NONE);
            }
        }
    }

    public void onSupportState(boolean isRequest, boolean isOnline) {
        // Derives the two flags from the session state, both false when offline, and records an
        // online state in the global state handler. Going online as requester sends the connection
        // state and lastTab through syncManager, which the support request menu item set; as
        // responder it disables the connect button and sets the global remote flag. Going offline
        // restores those on the responder side, hides the support button and clears syncManager.
        isSupportResponse = (isOnline && !isRequest);
        isSupportRequest = (isOnline && isRequest);

        if (isSupportRequest) {
            GlobalStatehandler.getInstance().setSupportState(GlobalStatehandler.SupportState.isSupportRequest);
        }

        if (isSupportResponse) {
            GlobalStatehandler.getInstance().setSupportState(GlobalStatehandler.SupportState.isSupportResponse);
        }

        if (isOnline) {
            if (isRequest) {
                System.out.println(String.format("Main.onSupportState lastTab=%s", lastTab));
                syncManager.sendRemoteCommand(9003, systemConnected ? 1 : 0);
                syncManager.sendRemoteCommand(9001, lastTab);
            } else {
                connectBtn.setEnabled(false);
                MicroConf.stupidGlobalRemoteSupportIsActiveFlag = true;
            }

            updateConnectionStatus(systemConnected, connectionType);
            supportBtn.setVisible(true);
        } else {
            if (isRequest) {
                updateConnectionStatus(systemConnected, connectionType);
            } else {
                connectBtn.setEnabled(true);
                updateConnectionStatus(false, ConnectionType.NONE);
                MicroConf.stupidGlobalRemoteSupportIsActiveFlag = false;
            }

            supportBtn.setVisible(false);
            syncManager = null;
        }

    }

    // ------------------------------------------------------------------------
    // Implementation of IModelListener
    // ------------------------------------------------------------------------

    public void parameterChanged(final int index, int value) {
        // Posting to the Swing event queue keeps the toolbar and menu refresh on the UI thread
        // whatever thread calls this; indexes 59 and 60 also refresh the System menu.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                updateToolInfoPanel();
                updateUserlInfo();
                if (index == 59 || index == 60) {
                    updateSystemMenu();
                }
            }

        });
    }

    private void updateSystemMenu() {
        // Outside debug mode the expansion module update item is removed when its software is out
        // of date or no expansion module is connected, and added otherwise. Adding an item already
        // in the menu moves it to the end, and removing an absent item does nothing.
        if (forceEnableBootloadMenu == false && (Version.expansionModuleCMSoftwareIsOutOfDate() || modelLogic.expansionModuleConnected(model) == false)) {
            mnSystem.remove(mntmExpansionMPoduleFirmwareUpdate);
        } else {
            mnSystem.add(mntmExpansionMPoduleFirmwareUpdate);
        }
    }

    private void updateUserlInfo() {
        // A positive parameter 190 shows the shear text; otherwise the label shows parameter 97
        // plus one, so 0 shows 'User 1'.
        if (model.getParameter(190) > 0) {
            infoPanelSelectedUserLabel.setText(LanguageManager.getLanguage().getString("inputmapping.shear.text"));
        } else {
            infoPanelSelectedUserLabel.setText("User " + (model.getParameter(97) + 1));
        }
    }

    public void toolParameterChanged(int toolIndex, int index, int value) {
        // Only tool parameter indexes below 14 refresh the info panel; higher indexes are ignored.
        if (index < 14) {
            updateToolInfoPanel();
        }
    }

    public void updateToolInfoPanel() {
        // Reads the selected tool from parameter 175 when 190 is positive, otherwise from 174.
        // Indexes 0 to 19 show that tool's name and an image chosen by its tool parameter 1;
        // anything else, such as the 0xFF held by the tab focus listeners, shows 'No tool' with
        // image 0.
        int selected;
        if (model.getParameter(190) > 0) {
            selected = model.getParameter(175);
        } else {
            selected = model.getParameter(174);
        }

        if (selected < 20 && selected >= 0) {
            infoPanelToolLabel.setText(toolToolModel.updateNameFromModel(model, selected));
            infoPanelToolLabel.setIcon(ImageHandler.getInstance().getToolImage(model.getToolParameter(selected, 1), 20));
        } else {
            infoPanelToolLabel.setText("No tool");
            infoPanelToolLabel.setIcon(ImageHandler.getInstance().getToolImage(0, 20));
        }
    }

    public void valueChanged(int index, int value) {// Nothing todo here
    }

    public void alarmChanged(Alarm alarm) {
        // Only alarms that are active and freshly updated increment the counter. The counter
        // itself is cleared by a tab change and on each connection.
        if (alarm.active && alarm.getUpdated()) {
            alarmCount += 1;
            updateAlarm(false);
        }
    }

    public void save() {

        // With a link, sends command 4 with 1 and remote command 9002, then tells the three SDO
        // handlers to save all parameters. The local-change flag is cleared even without a link,
        // the save is counted, the parameter file is uploaded in the background and the saving
        // dialog opens; onSaveComplete later finishes any pending exit or disconnect.
        if (comm != null) {
            comm.sendCommand(4, 1);
            comm.sendRemoteCommand(9002, 1);
            epsController.getSdoHandler().saveAllParameters();
            nodeInfoQcmCtrl.getSdoHandler().saveAllParameters();
            agwController.getSdoHandler().saveAllParameters();
        }

        if (syncManager != null) {
            syncManager.sendRemoteCommand(9002, "1");
        }

        model.setLocallyChanged(false);
        UiUtils.incStatCounter("savecounter");

        sendParameterFileToDatabase();

        progressDialog.open("common.saving", 9000);
        dlgManager.showDialogInUIThread(progressDialog, false);
    }

    public void autoBtConnectStarted() {

    }

    public void registerModel(IModel model) {// Not used
    }

    public static DialogManager getDialogManager() {
        return dlgManager;
    }

    public void openCMAndTMBootloadDialog() {
        // Opens the firmware bootload dialog on the current link, as the firmware update menu item
        // does.
        bootloadDialog.setCommhandler(comm);
        bootloadDialog.openDialog();
        dlgManager.showDialogInUIThread(bootloadDialog, false);
    }

    public void openEMBootloadDialog() {
        // Opens the expansion module bootload dialog on the current link, as its System menu item
        // does.
        expansionModuleBootloadDialog.setCommhandler(comm);
        expansionModuleBootloadDialog.openDialog();
        dlgManager.showDialogInUIThread(expansionModuleBootloadDialog, false);
    }

    public static ICommunication getComm() {
        return comm;
    }

    public static void setCommunicationHandler(ICommunicationHandler communicationHandler) {
        Main.communicationHandler = communicationHandler;
    }

    public static ICommunicationHandler getCommunicationHandler() {
        return communicationHandler;
    }

}
