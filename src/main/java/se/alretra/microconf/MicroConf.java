/*
 * Starts the desktop application. It asks once for a risk acknowledgement, which is stored in user
 * preferences, and then shows an undecorated splash image. Unless built as NanoConf, it refreshes
 * the latest-release details from the database on a background thread. The main window is then
 * built on the Swing event thread, where an accepted update offer replaces showing it, and the
 * splash is disposed afterwards. Helpers center frames, shrink all UI fonts, and extract native
 * libraries from the class path into the temp folder and load them, adding that folder to the
 * JVM's library search path by reflection.
 */
package se.alretra.microconf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.system.util.UiUtils;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.database.DataBaseHandler;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Startup class for MicroConf.
 */
public final class MicroConf {
    public static boolean stupidGlobalRemoteSupportIsActiveFlag = false;

    private MicroConf() {
    }

    /**
     * Set on the event thread in main once the main window object exists, and read through
     * getMain.
     */
    protected static Main window;

    /**
     * Place a JFrame at the center of the screen.
     *
     * @param frame The frame to place.
     */
    public static void setFramePostition(JFrame frame) {
        Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension framesize = frame.getSize();

        // Only the local copy from getSize is clamped, so the frame keeps its size and an
        // oversized frame is pinned to the top-left corner instead of getting negative offsets.
        // For example, an 800x600 frame on a 1920x1080 screen lands at (560, 240).
        if (framesize.height > screensize.height) {
            framesize.height = screensize.height;
        }
        if (framesize.width > screensize.width) {
            framesize.width = screensize.width;
        }

        frame.setLocation((screensize.width - framesize.width) / 2, (screensize.height - framesize.height) / 2);
    }

    /**
     * Loads jnotify by name from the library search path, but only when the language folder is
     * present and debug mode is on; otherwise it does nothing.
     */
    public static void loadJnotifyDLL() {
        if (UiUtils.isLanguageFolderPresent() && UiUtils.isDebugMode()) {
            System.loadLibrary("jnotify");
        }
    }

    /**
     * Picks the file name from os.arch: "x86" gives dll + "_x86.dll", "amd64" gives dll +
     * "_64bit.dll", and an arch matching neither, or a missing property, keeps the bare name. The
     * file is extracted from the class path into the temp directory and loaded by absolute path.
     * Every failure is printed rather than thrown.
     */
    public static void loadDLL(String dll) {
        String dllName = dll;
        String arch = System.getProperty("os.arch");

        if (arch != null) {
            if (arch.contains("86")) {
                dllName = dll + "_x86.dll";
            } else if (arch.contains("64")) {
                dllName = dll + "_64bit.dll";
            }
        }

        if (dllName == null) {
            return;
        }

        // The temp directory is also added to the library search path, so System.loadLibrary can
        // resolve names there too.
        File dllFile = new File(System.getProperty("java.io.tmpdir"));
        try {
            addLibraryPath(dllFile.getAbsolutePath());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        dllFile = new File(dllFile, dllName);
        // An existing file is reused without comparing contents. If the resource is missing, an
        // empty file is still written and the load below reports an UnsatisfiedLinkError.
        if (!dllFile.exists()) {
            try {
                InputStream in = Main.class.getClassLoader().getResourceAsStream(dllName);
                OutputStream out = new FileOutputStream(dllFile);

                if (in != null) {
                    int len;
                    byte[] buf = new byte[8192];
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                }
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            System.load(dllFile.getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every Font entry in the Swing defaults with the same name and style at size 9.
     * Entries that were FontUIResource stay FontUIResource, so a later look-and-feel switch can
     * still replace them. Only components created after the call are affected.
     */
    public static void initializeFontSize() {
        float newFontSize = 9;

        UIDefaults defaults = UIManager.getDefaults();
        for (Enumeration keys = defaults.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object value = defaults.get(key);
            if (value instanceof Font) {
                Font font = (Font) value;
                int newSize = Math.round(newFontSize);

                if (value instanceof FontUIResource) {
                    defaults.put(key, new FontUIResource(font.getName(), font.getStyle(), newSize));
                } else {
                    defaults.put(key, new Font(font.getName(), font.getStyle(), newSize));
                }
            }
        }
    }

    /**
     * Main method.
     *
     * @param args input parameters
     */
    public static void main(final String[] args) {
        {
            // Any stored value other than 0 means the warning was already accepted; the value
            // written below is the acceptance time in seconds since the epoch.
            Preferences p = Preferences.userRoot().node("se/alretra/microconf");
            if (p.getInt("disclaimerack", 0) == 0) {
                JFrame splash = new JFrame();
                Object[] bb = {"QUIT", "CONTINUE, I'm aware of the risk"};
                int yesno = JOptionPane.showOptionDialog(splash,
                        "If you configure a machine using MicroConf you may cause the machine and/or tiltrotator\n" +
                                "to perform poorly, malfunction or behave in unexpected ways. In a worst case scenario\n" +
                                "this can result in catastrophic failures causing destruction of property, injuries\n" +
                                "or death. Installation and configuration must only be done according to documentation\n" +
                                "by a trained technician." + "\n",
                        "Vendor MicroConf - Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, bb, bb[0]);
                System.out.println();
                // Index 1 is the CONTINUE button; QUIT (0) or closing the dialog (-1) ends the
                // process with status 1 before anything else starts.
                if (yesno != 1) {
                    System.exit(1);
                }
                p.put("disclaimerack", new Long(System.currentTimeMillis() / 1000).toString());
            }
        }

        // The splash is shown before the slower setup and is removed on the event thread once the
        // window work is done.
        final JFrame splash = new JFrame();
        loadJnotifyDLL();

        splash.setUndecorated(true);
        splash.setAlwaysOnTop(false);
        // A fully transparent background on the undecorated frame leaves only the logo image
        // visible.
        splash.setBackground(new Color(0, 0, 0, 0));
        splash.setIconImage(Toolkit.getDefaultToolkit().getImage(
                Main.class.getResource("/se/alretra/microconf/images/icon.png")));
        splash.getContentPane().add(new JLabel(new ImageIcon(Main.class.getResource(
                "/se/alretra/microconf/images/splashlogo.png"))));
        splash.pack();
        setFramePostition(splash);
        splash.setVisible(true);

        // Nothing waits for this background lookup, so the version check on the event thread may
        // run before or after it finishes.
        if (!Config.IS_NANOCONF) {
            updateMicroconfVersion();
        }

        // The four caught exceptions come from setLookAndFeel; when one occurs it is logged, and
        // the window is neither built nor shown.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                final Logger log = MicroLogger.getLogger();
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    UIManager.put("Slider.thumbWidth", 20);

                    window = new Main();
                    // Tooltips appear at once and stay for 1,000,000 ms (about 16.7 minutes).
                    ToolTipManager.sharedInstance().setInitialDelay(0);
                    ToolTipManager.sharedInstance().setDismissDelay(1000000);

                    // A true result means the user chose to fetch an update, so the main window
                    // stays hidden and only the splash is closed.
                    if (!checkMicroconfVersion()) {
                        setFramePostition(window.getFrame());
                        window.getFrame().setVisible(true);
                    }

                    splash.setVisible(false);
                    splash.dispose();
                } catch (ClassNotFoundException e) {
                    log.throwing("MicroConf", "main", e);
                } catch (InstantiationException e) {
                    log.throwing("MicroConf", "main", e);
                } catch (IllegalAccessException e) {
                    log.throwing("MicroConf", "main", e);
                } catch (UnsupportedLookAndFeelException e) {
                    log.throwing("MicroConf", "main", e);
                }
            }
        });
    }

    /**
     * Appends a directory to ClassLoader's private static usr_paths array, the cached copy of
     * java.library.path that System.loadLibrary searches, by reading and replacing the field
     * through reflection. A path already present is left alone, so repeated calls do not grow the
     * array. Reflection errors propagate to the caller.
     */
    public static void addLibraryPath(String pathToAdd) throws Exception {
        final Field usrPathsField = ClassLoader.class.getDeclaredField("usr_paths");
        usrPathsField.setAccessible(true);

        //get array of paths
        final String[] paths = (String[]) usrPathsField.get(null);

        //check if the path to add is already present
        for (String path : paths) {
            if (path.equals(pathToAdd)) {
                return;
            }
        }

        //add the new path
        final String[] newPaths = Arrays.copyOf(paths, paths.length + 1);
        newPaths[newPaths.length - 1] = pathToAdd;
        usrPathsField.set(null, newPaths);
    }

    /**
     * Returns true only when a latest version is known, Version.isMicroconfOutOfDate reports it as
     * newer, and the user answers Yes; NanoConf builds always get false. The revision is appended
     * straight after the version, and a null revision shows as nothing, so version 2.1 with
     * revision b reads 2.1b.
     */
    private static boolean checkMicroconfVersion() {
        String currentMicroconfVersion = Version.loadLatestMicroconfVersion();
        String currentMicroconfRevision = Version.loadLatestMicroconfRevision();
        boolean currentMicroconfSwedishOnlyFlag = Version.loadSwedishOnlyFlag();

        if (Config.IS_NANOCONF) {
            return false;
        }

        if (currentMicroconfVersion != null && Version.isMicroconfOutOfDate(currentMicroconfVersion,
                currentMicroconfRevision, currentMicroconfSwedishOnlyFlag)) {
            String url = Version.loadLatestMicroconfVersionUrl();
            JTextArea area = new JTextArea();
            String revision = (currentMicroconfRevision == null) ? "" : currentMicroconfRevision;
            area.setText(LanguageManager.getLanguage().getString("dialog.update.microconf.online")
                    + " " + currentMicroconfVersion + revision + " ?");
            area.setColumns(70);
            area.setOpaque(false);
            area.setEditable(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);
            area.setFont(Font.getFont("Arial"));
            int n = JOptionPane.showConfirmDialog(null, area,
                    LanguageManager.getLanguage().getString("dialog.update.microconf.title"), JOptionPane.YES_NO_OPTION);
            if (n == JOptionPane.YES_OPTION) {
                // If no browser opens, the fixed download address is shown in a text area so it
                // can be copied, and the method still reports the update as chosen.
                if (!UiUtils.openUrl(url)) {
                    JOptionPane.showMessageDialog(null, new JTextArea("https://software.vendor.example/download/product/dc2"),
                            "Could not open web browser", JOptionPane.ERROR_MESSAGE);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the newest release details from the database and saves them through Version for the
     * later check. Saving happens only when a version is returned. A missing URL falls back to the
     * fixed download page, and a missing flag falls back to "false". Any exception is swallowed,
     * so a failed lookup does not disturb startup.
     */
    private static void updateMicroconfVersion() {
        Thread t = new Thread() {
            public void run() {
                try {
                    DataBaseHandler db = DataBaseHandler.getInstance();
                    String latestVersion = db.getLatestVersion();
                    String latestUrl = db.getLatestVersionUrl();
                    String latestRevision = db.getLatestRevision();
                    String swedishOnly = db.getSwedishOnlyFlag();
                    if (latestVersion != null) {
                        latestUrl = (latestUrl == null) ? "https://software.vendor.example/download/product/dc2" : latestUrl;
                        Version.saveLatestMicroconfVersion(latestVersion, latestUrl, latestRevision,
                                (swedishOnly == null) ? "false" : swedishOnly);
                    }
                } catch (Exception e) {

                }
            }
        };
        t.start();
    }

    /**
     * Returns null until the event-thread task in main has constructed the window.
     */
    public static Main getMain() {
        return window;
    }
}
