/*
 * Holds the in-memory state of one machine and tells registered listeners when it changes:
 * parameters, live values, system and OS info, alarms, a 20-slot tool table and SDOs. Most
 * parameter writes go through setParameter, which checks the init and file-load locks, stores the
 * value, copies it to slave parameters or writes its 16-bit complement to inverted ones, and then
 * notifies listeners filtered by index. saveTo and loadFrom write and read the XML parameter file
 * with JDOM. loadFrom blocks other parameter and tool writes while it replaces the state, then
 * replays events for every parameter and every tool slot. The bit-field helpers read and write
 * sub-parameters packed into 16-bit parameter values.
 */
package se.alretra.microconf.system.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.xml.bind.DatatypeConverter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import se.alretra.microconf.Config;
import se.alretra.microconf.GlobalStatehandler;
import se.alretra.microconf.MachinetypeStorage;
import se.alretra.microconf.ParameterFileException;
import se.alretra.microconf.UnlockValidator;
import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.system.communication2.CabinModuleCommunication;
import se.alretra.microconf.system.util.SubParameter;
import se.alretra.microconf.system.util.SystemMaskUtils;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Imp do IModel
 *
 * @see IModel
 */
public class ModelImp implements IModel {

    private static final MicroLogger LOG = MicroLogger.getLogger();

    /**
     * Copy-on-write lists let a listener add or remove listeners during dispatch without a
     * ConcurrentModificationException, because each loop iterates over a snapshot.
     */
    private final List<IModelListener> modelListeners =
            new CopyOnWriteArrayList<IModelListener>();

    private final List<ISdoChangedListener> sdoListeners =
            new CopyOnWriteArrayList<ISdoChangedListener>();

    private final List<IToolParameterChangedListener> toolParameterListeners =
            new CopyOnWriteArrayList<IToolParameterChangedListener>();

    /**
     * A set, so registering the same system info listener twice still gives one
     * onSystemInfoChanged call per change.
     */
    private final Set<ISystemInfoListener> sysInfoListeners =
            new HashSet<ISystemInfoListener>();

    /**
     * Written as the root "version" attribute by saveTo; loadFrom rejects any file whose attribute
     * is not exactly this value.
     */
    private static final int VERSION = 1;

    /**
     * Map med systemparametrarna
     */
    private final Map<Integer, Integer> parameters = new HashMap<Integer, Integer>();
    /**
     * Not final because setSystemInfoMap replaces the whole map with the caller's instance. Key 0
     * is also the version that loadFrom compares a file against, and key 8 is read as the serial
     * number.
     */
    private Map<Integer, String> systemInfoMap = new HashMap<Integer, String>();
    private final Map<Integer, String> osInfoMap = new HashMap<Integer, String>();

    private final Map<Integer, Alarm> alarmMap = new HashMap<Integer, Alarm>();

    /**
     * Set to true only by setParameter calls with fromUi, and reported by isLocallyModified.
     */
    private boolean modelChanged = false;

    /**
     * Spärrar ändringar från UI medan modellen initieras
     */
    private boolean initLock = false;

    /**
     * Spärrar parameter- och verktygsändringar medan en parameterfil läses in
     */
    private boolean initModelFromFileLock = false;

    /**
     * Preferenser inlästa från parameterfilen
     */
    private final Map<String, String> prefMap = new HashMap<String, String>();

    /**
     * En förälder kan ha ett godtyckligt antal barn.
     * Vidareändras en parameter virå som förälder kommer även dantill motsvarande
     * barnparameter att ändras
     */
    private final Map<Integer, Set<Integer>> masterSlaveParameterMap  =
            new HashMap<Integer, Set<Integer>>();

    /**
     * Liknande masterSlave men en parameters värde ändras infärttat vid förändring
     */
    private final Map<Integer, Set<Integer>> invertedParameterMap =
            new HashMap<Integer, Set<Integer>>();

    /**
     * One counter per parameter index, incremented in setParameter. It stays null until
     * initializeModel receives a non-null map, and until then no counting happens.
     */
    private int[] userChangeStats;

    /**
     * 20 tool slots of 27 values each. The value 255 in a slot marks it unused, and loadFrom,
     * loadTools and saveTools all rely on that marker.
     */
    private final int[][] toolParameters;
	private final Object sdoListenersLock = new Object();
	private final Object toolParameterListenersLock = new Object();

    /**
     * Index filter per listener. A listener with no entry receives parameterChanged for every
     * index; one with an entry receives only the indexes in its set.
     */
    private final Map<IModelListener, Set<Integer>> modelListenerToParameterIndexSet =
            new HashMap<IModelListener, Set<Integer>>();

	public int[] getUserChangeStats() {
        return userChangeStats;
    }

    /**
     * Java fills the new arrays with zeros, so until a load or setToolParameterArray every slot
     * counts as used, since 0 is not the 255 marker.
     */
    public ModelImp() {
        toolParameters = new int[20][];
        for (int i = 0; i < toolParameters.length; i++) {
            toolParameters[i] = new int[27];
        }
    }

	/**
	 * @see IModel#getParameters()
	 */
	public Map<Integer, Integer> getParameters() {
		return parameters;
	}

	/**
	 * @see IModel#getSystemInfoMap()
	 */
	public Map<Integer, String> getSystemInfoMap() {
		return systemInfoMap;
	}

	public Map<Integer, Alarm> getAlarmMap() {
		return alarmMap;
	}

    /**
     * @see IModel#saveTo(java.io.OutputStream)
     */
    public void saveTo(OutputStream os) throws ParameterFileException {
        // Builds the document in fixed order: version attribute, info, parameters, alarms, tools.
        // loadFrom reads the sections back by name, so the order only affects how the file looks.
        Element root = new Element("parameterFile");
        root.setAttribute("version", String.valueOf(VERSION));

        Document doc = new Document(root);
        saveInfo(root);

        Element params = new Element("parameters");
        root.addContent(params);

        // The TreeMap copy writes parameters in ascending index order, whatever the HashMap's own
        // order.
        SortedMap<Integer, Integer> tmpMap = new TreeMap<Integer, Integer>(parameters);

        for (Map.Entry<Integer, Integer> e : tmpMap.entrySet()) {
            // status values are not saved
            if (e.getKey() >= 100000) {
                continue;
            }
            Element p = new Element("param");
            System.err.println("ModelImp.saveTo() " + e.getKey());
            // Each parameter is stored by its name from SystemParameters, not its number;
            // loadParameters maps the name back with SystemParameters.getId.
            p.setAttribute("id", SystemParameters.getName(e.getKey()));
            p.setText(String.valueOf(e.getValue()));
            params.addContent(p);
        }
        saveAlarms(root);

        saveTools(root);

        //ignore other properties

        XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
        try {
            serializer.output(doc, os);
            os.flush();
            // The stream is closed here, so the caller cannot write anything more to it after
            // saveTo returns.
            os.close();
        } catch (IOException e) {
            throw new ParameterFileException("errors.write_error");
        }

    }

    /**
     * A slot is written only when neither value 0 nor value 2 is 255. Each written tool carries
     * its slot number and all 27 values with their indexes, which loadTools reads back in document
     * order.
     */
    private void saveTools(Element root) {

        Element tools = new Element("tools");

        for (int i = 0; i < toolParameters.length; i++) {
            // 255 marks an unused tool slot
            if ((toolParameters[i][0] != 255) &&
                    toolParameters[i][2] != 255){

                Element tool = new Element("tool");
                Element absoluteIndex = new Element("absolutindex");
                Element params = new Element("params");

                absoluteIndex.setText("" + i);
                tool.addContent(absoluteIndex);

                for (int j = 0; j < toolParameters[i].length; j++) {
                    Element toolParameter = new Element("parameter");
                    toolParameter.setAttribute("index", "" + j);
                    toolParameter.setText(String.valueOf(toolParameters[i][j]));
                    params.addContent(toolParameter);
                }
                tool.addContent(params);
                tools.addContent(tool);
            }
        }
        root.addContent(tools);
    }

    private void saveInfo(Element root) {
        //lägg in lite sysinfo saker manuellt
        systemInfoMap.put(24, "5.3.0 " + (Config.IS_NANOCONF ? " Lite " : ""));

        // Contact details live in the user Preferences node as Base64 text. The default is the
        // Base64 form of "unknown", so a missing key decodes back to "unknown".
        String unknown = DatatypeConverter.printBase64Binary(String.valueOf("unknown").getBytes());
        Preferences prefs = Preferences.userRoot().node("se/alretra/microconf/info");

        Element info = new Element("info");

        Element time = new Element("time");
        DateFormat format = DateFormat.getDateTimeInstance();
        // The default date-time format is replaced at once, so the time is always written as, for
        // example, 2020-01-31 14:05:09.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(format.format(new Date()));
        info.addContent(time);

        Element name = new Element("name");
        name.setText(new String(DatatypeConverter.parseBase64Binary(prefs.get("name", unknown))));
        info.addContent(name);

        Element company = new Element("company");
        company.setText(new String(DatatypeConverter.parseBase64Binary(prefs.get("company", unknown))));
        info.addContent(company);

        Element phone = new Element("phone");
        phone.setText(new String(DatatypeConverter.parseBase64Binary(prefs.get("telephone", unknown))));
        info.addContent(phone);

        Element email = new Element("email");
        email.setText(new String(DatatypeConverter.parseBase64Binary(prefs.get("email", unknown))));
        info.addContent(email);

        Element toolSuport = new Element ("toolProgramSuport");
        toolSuport.setText("1");
        info.addContent(toolSuport);

        Element machine = new Element("machine");
        // Reflection builds a map from each static SystemInfo constant's value to its field name.
        // A systemInfoMap entry is then written with the constant's name as its id, and entries
        // whose key matches no constant are left out. loadSysInfo does the reverse mapping.
        Field[] fields = SystemInfo.class.getDeclaredFields();

        Map<Object, String> tmpFields = new HashMap<Object, String>();
        for (Field f : fields) {
            try {
                tmpFields.put(f.get(null), f.getName());
            } catch (IllegalArgumentException | IllegalAccessException e) {
            }
              //no prob
        }

        for (Map.Entry<Integer, String> e : systemInfoMap.entrySet()) {
            Element tmp = new Element("sysinfo");
            System.out.println("ModelImp.saveInfo() ERROR???? " + e + "  " + e.getKey() + "   " + tmpFields.get(e.getKey()));
            if (tmpFields.get(e.getKey()) != null) {
                tmp.setAttribute("id", tmpFields.get(e.getKey()));
                tmp.setText(e.getValue());
                machine.addContent(tmp);
            }
        }

        // The machine type is looked up by the serial number from system info key 8. Without a
        // match, no type element is written.
        MachinetypeStorage.Machine m = MachinetypeStorage.getMachinetype(getSerialNumber());
        if (m != null) {
            Element machineRoot = new Element("type");

            Element tmp = new Element("manufacturer");
            tmp.setText(m.manufacturer);
            machineRoot.addContent(tmp);

            tmp = new Element("model");
            tmp.setText(m.model);
            machineRoot.addContent(tmp);

            machine.addContent(machineRoot);
        }

        info.addContent(machine);

        saveOsInfo(info);

        root.addContent(info);
    }

    /**
     * The local map hides the osInfoMap field, so saving never reads what loadOsInfo stored. Each
     * entry becomes its own osinfo element, with the key as the attribute name and the value as
     * the attribute value.
     */
    private void saveOsInfo (Element root){
        Map<String, String> osInfoMap = new HashMap<String, String>();
        osInfoMap.put("OS_COUNTRY", System.getProperty("user.country"));
        osInfoMap.put("OS_LANG", System.getProperty("user.language"));
        osInfoMap.put("MICROCONF_LANG", LanguageManager.getCurrentLanguage().getCode());
        osInfoMap.put("OS_ARCH", System.getProperty("os.arch"));
        osInfoMap.put("OS_NAME", System.getProperty("os.name"));
        osInfoMap.put("OS_VERSION", System.getProperty("os.version"));
        osInfoMap.put("OS_USER", System.getProperty("user.name"));
        osInfoMap.put("MICROCONF_VERSION", "5.3.0");
        Element os = new Element("os");
        for (Map.Entry<String, String> e : osInfoMap.entrySet()) {
            Element tmp = new Element("osinfo");
            tmp.setAttribute(e.getKey(), e.getValue());
            os.addContent(tmp);

        }
        root.addContent(os);
    }

    private void saveAlarms(Element root) {
        Element alarms = new Element("alarms");

        // The TreeSet writes alarms in Alarm's natural order, and alarms that compare as equal are
        // written once.
        SortedSet<Alarm> s = new TreeSet<Alarm>(alarmMap.values());
        for (Alarm a : s) {
            Element e = new Element("alarm");
            e.setAttribute("id", String.valueOf(a.index));
            e.setAttribute("isActive", String.valueOf(a.active));
            e.setAttribute("counter", String.valueOf(a.counter));
            e.setAttribute("first", String.valueOf(a.firstOccurrence));
            e.setAttribute("latest", String.valueOf(a.latestOccurrence));
            e.setText(a.description);
            alarms.addContent(e);
        }
        root.addContent(alarms);
    }

    /**
     * @see IModel#loadFrom(java.io.InputStream, boolean, boolean)
     */
    public synchronized int loadFrom(InputStream is, boolean useFilter, boolean loadPreferences) throws ParameterFileException {

        // Parsing is non-validating. The three features below stop the parser from fetching
        // external entities or DTDs named in the loaded file.
        SAXBuilder builder = new SAXBuilder(false);
        // do not resolve external entities or DTDs from the loaded file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            Document d = builder.build(is);
            Element root = d.getRootElement();

            Element info = root.getChild("info");
            if (info!= null){
                Element machineInfo = info.getChild("machine");
                if (machineInfo!= null){
                    // Only the first child of info/machine is checked, and its first content is
                    // taken as the file's version string. An empty machine element makes get(0)
                    // throw.
                    Object listElement = machineInfo.getChildren().get(0);
                    if (listElement instanceof Element) {
                        Element loadedVersion = (Element) listElement;

                        String versionNumber = loadedVersion.getContent(0).getValue();
                        String actualVersionNumber = systemInfoMap.get(0);

                        // The versions are compared as plain strings. Example: the file has
                        // "4.2.0" and the machine reports "4.1.0"; compareTo is positive, so -1 is
                        // returned before anything in the model changes. After setOffline, key 0
                        // is "9.9.9".
                        if (actualVersionNumber != null && versionNumber.compareTo(actualVersionNumber) > 0){
                            return -1;
                        }
                    }
                }
            }

            // This check comes after the version-string check, so a file from newer firmware
            // returns -1 even when its format version does not match.
            if (!String.valueOf(VERSION).equals(root.getAttributeValue("version"))) {
                throw new ParameterFileException("errors.version_parameter_file");
            }
            // With useFilter, the info section is skipped entirely, so preferences, system info
            // and OS info keep their current values.
            if (!useFilter) {
                //load info
                Element p = root.getChild("info");
                prefMap.clear();
                if (loadPreferences) {
                    loadPreferences(p);
                }
                if (p != null && p.getChild("machine") != null) {
                    loadSysInfo(p.getChild("machine").getChildren());
                }
                if (p != null && p.getChild("os") != null) {
                    loadOsInfo(p.getChild("os").getChildren());
                }
            }

            //load alarms
            Element alarms = root.getChild("alarms");
            if (alarms != null) {
                // loadAlarms clears every existing alarm first, so the file's alarms replace them
                // rather than being merged in.
                loadAlarms(alarms.getChildren());
            }

            Element parameterList = root.getChild("parameters");
            if (parameterList == null) {
                throw new ParameterFileException("errors.invalid_parameter_file");
            }
            List parameterEntries = parameterList.getChildren("param");
            if (parameterEntries == null) {
                throw new ParameterFileException("errors.invalid_parameter_file");
            }

            // While this flag is set, setParameter rejects indexes below 100000 and
            // setToolParameter returns 1. Status values at 100000 and above can still be written
            // during the load.
            initModelFromFileLock = true;

            int paramCount = 0;
            synchronized (parameters) {

                // Holding the parameters lock stops setParameter from interleaving with the merge
                // and with the event replay below.
                Map<Integer, Integer> loadedParameters = loadParameters(root, useFilter);

                //set the parameters
                for (Map.Entry<Integer, Integer> parameter : loadedParameters.entrySet()) {
                    int index = parameter.getKey();
                    int value = parameter.getValue();

                    // Only new or changed values are counted. Example: a file with 10 params, 3 of
                    // which differ from the model, returns 3.
                    if (parameters.get(index) != null
                            && parameters.get(index) == value) {
                        continue;
                    }
                    parameters.put(index, value);
                    paramCount++;
                }


                // Sent after the loaded values are merged, so handlers of MODEL_INITLIALIZED see
                // the file's parameters.
                GlobalStatehandler.getInstance().sendGlobalConnectionStateChangedEvent(
                        GlobalStatehandler.ConnectionChangeEventmMainType.MODEL_INITLIALIZED);


                 // Every stored parameter is replayed, not only the changed ones. The source is
                 // null, so each listener gets every index its filter allows.
                 for (Map.Entry<Integer, Integer> e : parameters.entrySet()) {
					sendParameterChangedEvent(e.getKey(), e.getValue(), null);
				}
            }

            synchronized (toolParameters) {
                Element toolsList = root.getChild("tools");
                if (toolsList != null) {
                    // Without a tools section, every slot is marked unused with 255.
                    loadTools(toolsList.getChildren());
                } else {
                    for (int i = 0; i < toolParameters.length; i++) {
                        for (int j = 0; j < toolParameters[i].length; j++) {
                            toolParameters[i][j] = 255;
                        }
                    }
                }

                // A used slot sends one event for each of its 27 values. An unused slot sends a
                // single (slot, 0, 255) event so listeners can clear it.
                for (int i = 0; i < toolParameters.length; i++) {
                    if (toolParameters[i][0] != 255) {
                        for (int j = 0; j < toolParameters[i].length; j++) {
                            sendToolParameterChangedEvent(i, j, toolParameters[i][j]);
                        }
                    } else {
                        sendToolParameterChangedEvent(i, 0, 255);
                    }
                }
            }



            // The number of parameters that were added or changed.
            return paramCount;

        } catch (JDOMException e) {
            throw new ParameterFileException("errors.invalid_parameter_file");
        } catch (IOException e) {
            throw new ParameterFileException("errors.read_error");
        } finally {
            // Also reached when an exception is thrown after the flag is set.
            initModelFromFileLock = false;
        }
    }


    /**
     * Parses the param elements into a new map; entries that fail are logged and skipped rather
     * than aborting the load. When filtering, indexes in Config.FILTERED_PARAMETERS are left out,
     * so their current model values stay.
     */
    private Map<Integer,Integer> loadParameters(Element root, boolean useFilter) throws ParameterFileException {
        Map<Integer, Integer> loadedParameters = new HashMap<Integer, Integer>();
        Element parameterList = root.getChild("parameters");
        if (parameterList == null) {
            throw new ParameterFileException("errors.invalid_parameter_file");
        }
        List parameterEntries = parameterList.getChildren("param");
        if (parameterEntries == null) {
            throw new ParameterFileException("errors.invalid_parameter_file");
        }

        for (int i = 0; i < parameterEntries.size(); i++) {
            Element node = (Element) parameterEntries.get(i);
            try {
                String id = node.getAttributeValue("id");
                // A name that SystemParameters cannot resolve gives a negative index, which is
                // handled below.
                int index = SystemParameters.getId(id);
                int value = Integer.valueOf(node.getText());
                if (index < 0) {
                    LOG.warning(String.format("Invalid index [%d] found in parameter file", index));
                } else {
                    if (useFilter && Config.FILTERED_PARAMETERS.contains(index)) {
                        LOG.info(String.format("Skip loading parameter with index [%d] due to filter usage", index));
                    } else {
                        loadedParameters.put(index, value);
                    }
                }
            } catch (NumberFormatException e) {
                LOG.warning("Invalid value found for parameter " + node.getAttributeValue("id") + " [" + node.getText() + "]");
            }
        }
        return loadedParameters;
    }




    /**
     * Every slot is reset to 255 first, so a slot missing from the file ends up unused rather than
     * keeping old values.
     */
    private void loadTools(List<Element> tools) {
        for (int i = 0; i < toolParameters.length; i++) {
            for (int j = 0; j < toolParameters[i].length; j++) {
                toolParameters[i][j] = 255;
            }
        }

        // A slot number outside 0..19 is logged and that tool is skipped.
        for (int i = 0; i < tools.size(); i++) {
            int absolutIndex = Integer.parseInt(tools.get(i).getChild("absolutindex").getText());
            if (absolutIndex < 0 || absolutIndex >= toolParameters.length) {
                LOG.warning(String.format("Invalid tool index [%d] found in parameter file", absolutIndex));
                continue;
            }

            List<Element> tool = tools.get(i).getChild("params").getChildren();
            String toolInfo = "Tool " + i + ": ";
            // Values are assigned by position in the params list, not by their index attribute.
            // Anything past 27 values is ignored, and a shorter list leaves the remaining values
            // at 255.
            for (int j = 0; j < tool.size() && j < toolParameters[absolutIndex].length; j++) {
                toolParameters[absolutIndex][j] = Integer.parseInt(tool.get(j).getText());
                toolInfo = toolInfo.concat(String.format("%d, ", toolParameters[absolutIndex][j]));
            }
            LOG.info("Loaded tool settings for " + toolInfo);
        }
    }

    /**
     * Stores the contact fields under the keys name, company, phone, email and toolProgramSuport,
     * which getPreference returns. A missing child leaves its key absent, so getPreference returns
     * null for it.
     */
    private void loadPreferences(Element infoRoot) {

        if (infoRoot == null) {
            return;
        }
        prefMap.clear();

        String value = infoRoot.getChildText("name");
        if (value != null) {
            prefMap.put("name", value.toString());
            System.err.println("NAME:::" + value);
        }
        value = infoRoot.getChildText("company");
        if (value != null) {
            prefMap.put("company", value.toString());
            System.err.println("company:::" + value);
        }
        value = infoRoot.getChildText("phone");
        if (value != null) {
            prefMap.put("phone", value.toString());
            System.err.println("phone:::" + value);
        }
        value = infoRoot.getChildText("email");
        if (value != null) {
            prefMap.put("email", value.toString());
            System.err.println("<email :::" + value);
        }
        value = infoRoot.getChildText("toolProgramSuport");
        if (value != null) {
            prefMap.put("toolProgramSuport", value.toString());
            System.err.println("toolProgramSuport:::" + value);
        }
    }


    /**
     * Each alarm goes through addAlarm, so listeners receive alarmChanged for alarms loaded from
     * the file.
     */
    private void loadAlarms(List<?> entries) {
        clearAlarms();
        for (Object o : entries) {
            if (o instanceof Element) {
                Element e = (Element) o;
                try {
                    int index = Integer.valueOf(e.getAttributeValue("id"));
                    int counter = Integer.valueOf(e.getAttributeValue("counter"));
                    int latest = Integer.valueOf(e.getAttributeValue("latest"));
                    // A missing id, counter, latest or first attribute throws
                    // NumberFormatException and skips that alarm. A missing isActive attribute
                    // reads as false.
                    boolean active = Boolean.valueOf(e.getAttributeValue("isActive"));
                    int first = Integer.valueOf(e.getAttributeValue("first"));
                    Alarm alarm = new Alarm(index, counter, latest, active, first);
                    addAlarm(alarm);

                    LOG.info("Loaded alarm" + alarm.toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears system info and refills it from sysinfo elements, turning each id (a SystemInfo field
     * name) back into its integer key. System info listeners are notified afterwards, even when no
     * entries were read.
     */
    private void loadSysInfo(List<?> entries) {
        systemInfoMap.clear();
        Field[] fields = SystemInfo.class.getDeclaredFields();
        Map<String, Integer> tmpFields = new HashMap<String, Integer>();
        for (Field f : fields) {
            try {
                tmpFields.put(f.getName(), (Integer) f.get(null));
            } catch (IllegalArgumentException | IllegalAccessException e) {
            }
            //no prob
        }

        try {
            for (Object o : entries) {
                if (o instanceof Element) {
                    Element e = (Element) o;
                    // An id that matches no SystemInfo field gives a null key, which HashMap
                    // accepts.
                    systemInfoMap.put(tmpFields.get(e.getAttributeValue("id")), e.getText());
                    LOG.info("Loaded system info: " + tmpFields.get(e.getAttributeValue("id")) + " " + e.getText() + " " + System.currentTimeMillis());
                }
            }
        } catch (NumberFormatException e) {
        }

        for (ISystemInfoListener l : sysInfoListeners) {
            l.onSystemInfoChanged();
        }
    }

    /**
     * Same name-to-key mapping as loadSysInfo, but from the id attribute into osInfoMap, and the
     * same listener notification.
     */
    private void loadOsInfo(List<?> entries) {
        LOG.info("ModelImp.loadOsInfo()-----------------------------------------------------");
        osInfoMap.clear();
        Field[] fields = SystemInfo.class.getDeclaredFields();
        Map<String, Integer> tmpFields = new HashMap<String, Integer>();
        for (Field f : fields) {
            try {
                tmpFields.put(f.getName(), (Integer) f.get(null));
            } catch (IllegalArgumentException | IllegalAccessException e) {
            }
            //no prob
        }

        try {
            for (Object o : entries) {
                if (o instanceof Element) {
                    Element e = (Element) o;
                    osInfoMap.put(tmpFields.get(e.getAttributeValue("id")), e.getText());
                }
            }
        } catch (NumberFormatException e) {
        }

        for (ISystemInfoListener l : sysInfoListeners) {
            l.onSystemInfoChanged();
        }
    }

    /**
     * Looks the key up in systemInfoMap and returns null when the map is null or has no entry.
     */
    public String getOsInfo(int key) {
        if (systemInfoMap == null) {
            return null;
        }
        return systemInfoMap.get(key);
    }

    /**
	 * @see IModel#addListener(IModelListener)
	 */
	public void addListener(IModelListener listener) {
		modelListeners.add(listener);
	}

	/**
	 * The caller's set is stored as given, so changes the caller makes to it later change which
	 * indexes this listener receives.
	 */
	public void addListener(IModelListener listener,
	Set<Integer> parameterIndexes) {
		addListener(listener);
		synchronized (modelListenerToParameterIndexSet) {
			modelListenerToParameterIndexSet.put(listener, parameterIndexes);
		}
	}

    /**
     * The varargs are copied into a new set. Called with no indexes, the set is empty, so the
     * listener gets no parameterChanged events but still gets valueChanged and alarmChanged.
     */
    public void addListener(IModelListener listener, int... parameterIndexes) {
        Set<Integer> indexList = new HashSet<Integer>();
        for (int i = 0; i < parameterIndexes.length; i++) {
            indexList.add(parameterIndexes[i]);
        }

        synchronized (modelListenerToParameterIndexSet) {
            modelListenerToParameterIndexSet.put(listener, indexList);
        }
        modelListeners.add(listener);
    }


    public boolean isLocallyModified() {
        return modelChanged;
	}

	public void setLocallyChanged(boolean change) {
        modelChanged = change;
    }

    /**
     * Merges the given parameters into the existing map without clearing it, and resizes
     * userChangeStats to the number of entries given. A null map leaves both unchanged.
     */
    public void initializeModel(Map<Integer, Integer> params) {
        //fyll på parameterMappen med motsvarande parametrar
         synchronized (parameters) {
            if (params != null) {
                //init with the size of given paramMap
                userChangeStats = new int[params.size()];
                for (Map.Entry<Integer, Integer> e : params.entrySet()) {
                    parameters.put(e.getKey(), e.getValue());
                }
            }
        }
        // initLock is set only while MODEL_INITLIALIZED is being sent, so UI setParameter and
        // setToolParameter calls made during that time are refused.
        initLock = true;
        GlobalStatehandler.getInstance().sendGlobalConnectionStateChangedEvent(
                GlobalStatehandler.ConnectionChangeEventmMainType.MODEL_INITLIALIZED);
        initLock = false;
    }

    /**
     * Zeroes three parameters chosen by joystickParam; for example, 47 zeroes 100, 101 and 102.
     * Other values change nothing. Values are written directly, so no events are sent, no slaves
     * are updated and modelChanged is not set.
     */
    public void resetCalibration(int joystickParam) {
		switch (joystickParam) {
            case 5:
                parameters.put(1, 0);
                parameters.put(2, 0);
                parameters.put(3, 0);
                break;
            case 6:
                parameters.put(5, 0);
                parameters.put(6, 0);
                parameters.put(7, 0);
                break;
            case 47:
                parameters.put(100, 0);
                parameters.put(101, 0);
                parameters.put(102, 0);
                break;
            case 48:
                parameters.put(104, 0);
                parameters.put(105, 0);
                parameters.put(106, 0);
                break;
            case 49:
                parameters.put(110, 0);
                parameters.put(111, 0);
                parameters.put(112, 0);
                break;
            case 50:
                parameters.put(114, 0);
                parameters.put(115, 0);
                parameters.put(116, 0);
                break;
            default:
                break;
        }
    }


    /**
     * Registered listeners get onSystemInfoChanged from loadSysInfo, loadOsInfo, setSystemInfoMap
     * and setOffline.
     */
    public void registerSystemInfoListener(ISystemInfoListener l) {
        sysInfoListeners.add(l);
    }

    /**
	 * @see IModel#setParameter(int, int, boolean)
	 */
	public boolean setParameter(int index, int value, boolean fromUi) {
		return setParameter(index, value, fromUi, null);
	}

	/**
	 * Returns true only when the value was stored. modelListener, if given, is left out of the
	 * event for this index, so the listener that made the change does not get it back.
	 */
	public boolean setParameter(int index, int value, boolean fromUi, IModelListener modelListener) {
		synchronized (parameters) {
			// UI changes are refused while initializeModel is sending its event.
			if (fromUi && initLock) {
				return false;
			}
			// During loadFrom only status values (index 100000 and up) get through, from any
			// source.
			if (initModelFromFileLock && index < 100000) {
				return false;
			}
			// Don't set it again if it equals the old value (otherwise we get many change events)
			Integer currentValue = parameters.get(index);
			// An unchanged value returns false before any counting, marking or events, so setting
			// the same value twice sends one event.
			if (currentValue != null) {
				if (currentValue == value) {
					return false;
				}
			}

			// 0xFFFF is refused only from the UI; the same value from another source is stored.
			if (fromUi) {
				if (value == 0xFFFF) {
					MicroLogger.getLogger().severe("UI tried to set parameter to 0xFFFF!");
					return false;
				}
			}

			if (fromUi) {
				System.out.println("UI setParameter " + SystemMaskUtils.printBinary(value, 5) + " "
						+ SystemParameters.getName(index) + " index " + index + " value " + value + " "
						+ (currentValue == null || currentValue != value));
				modelChanged = true;
			}
			// The counter for this index is incremented, and an index outside the array is
			// silently ignored by the empty catch.
			if (null != userChangeStats && index <= userChangeStats.length) {
				try {
					userChangeStats[index]++;
				} catch (Exception e) {
				}
			}

			parameters.put(index, value);
		}
		// Runs outside the parameters lock, so listeners and the slave and inverted updates are
		// not called while the lock is held.
		handleParameter(index, value, modelListener);
		return true;
	}

	/**
	 * checks if {@code index} is a key in masterSlaveParameterMap
	 * - is so sets all the children to this parameters value.
	 * - check if some inverted dito
	 *
	 * @param index
	 * @param value
     * @param src
	 */
	private void handleParameter(int index, int value, IModelListener src) {
		// Slaves are set with fromUi true, so they are refused during initLock, mark the model as
		// changed, and a slave value of 0xFFFF is refused. A chain of links stops once the targets
		// already hold the value, because equal values return false.
		if (masterSlaveParameterMap.containsKey(index)) {
			for (Integer i : masterSlaveParameterMap.get(index)) {
				setParameter(i, value, true);    // TODO:	is it ok to use fromUi=true here?
			}
		}
		// Example: a master set to 0x00F0 sets each inverted parameter to 0xFF0F.
		if (invertedParameterMap.containsKey(index)) {
			for (Integer i : invertedParameterMap.get(index)) {
				setParameter(i, invertParameter(value), true);    // TODO:	is it ok to use fromUi=true here?
			}
		}
		// The event for the original index is sent last, after any slave and inverted events.
		// Those events have a null source and go to every interested listener.
		sendParameterChangedEvent(index, value, src);
	}

    /**
	 * @see IModel#setValue(int, int)
	 */
	public void setValue(int index, int value) {
		// No need for locking here (we just overwrite what was there before)
		Integer oldValue = values.get(index);

		if (oldValue != null && oldValue == value) {

		}
		synchronized (values) {
			values.put(index, value);
		}
		// valueChanged goes to every listener, without the per-listener index filter used for
		// parameters.
		sendValueChangedEvent(index, value);
	}

	/**
	 * @see IModel#removeListener(IModelListener)
	 */
	public synchronized void removeListener(IModelListener listener) {
		modelListeners.remove(listener);
	}

	/**
	 * Send a parameterChanged event to all listeners
	 */
	private void sendParameterChangedEvent(int index, int value, IModelListener src) {
		// The listener passed as src is skipped, and every other listener is asked
		// listenerIsInterestedInParameter for this index.
		for (IModelListener listener : modelListeners) {
			if (listener == src) {
				continue;
			}
			if (listenerIsInterestedInParameter(listener, index)) {
				listener.parameterChanged(index, value);
				if (listener instanceof CabinModuleCommunication) {
				}
			}
		}
	}

	private boolean listenerIsInterestedInParameter(IModelListener listener, int index) {
		synchronized (modelListenerToParameterIndexSet) {
			Set<Integer> l = modelListenerToParameterIndexSet.get(listener);
			if (l == null) {
				return true;
			} else {
				return l.contains(index);
			}
		}
	}

	/**
	 * Send a valueChanged event to all listeners
	 */
	private void sendValueChangedEvent(int index, int value) {
		for (IModelListener listener : modelListeners) {
			listener.valueChanged(index, value);
		}
	}

	/**
	 * Send a alarmChanged event to all listeners
	 */
	private void sendAlarmChangedEvent(Alarm alarm) {
		for (IModelListener listener : modelListeners) {
			listener.alarmChanged(alarm);
		}
	}

	/**
	 * @see IModel#getParameter(int)
	 */
	public int getParameter(int index) {
		// Returns -1 for an index that has never been set. The sub-parameter getters read -1 as
		// "missing", and setSlave and setInverted copy it as a real value.
		synchronized (parameters) {
			Integer value = parameters.get(index);
			if (value != null) {
				return value;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Stores the given map itself rather than a copy, then notifies system info listeners.
	 */
	public void setSystemInfoMap(Map<Integer, String> systemMap) {
		systemInfoMap = systemMap;
		for (ISystemInfoListener l : sysInfoListeners) {
			l.onSystemInfoChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getSystemInfo(int key) {
		if (systemInfoMap == null) {
			return null;
		}
		return systemInfoMap.get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean validateUnlock(UnlockFunction func, String code) {
		// Only the serial number and the code decide the result; the func argument is not used.
		if (UnlockValidator.isValid(getSerialNumber(), code)) {
			return true;
		}
		return false;
	}

	/**
	 * returnerar serienumeret ur maskinens hårdvara
	 *
	 * @return
	 */
	private int getSerialNumber() {
		// 0xFFFF is returned when key 8 is missing or not a number. validateUnlock and the
		// machine-type lookup in saveInfo both use this value.
		int serialNo = 0xFFFF;
		String value = systemInfoMap.get(8);
		try {
			if(value != null) serialNo = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			MicroLogger.getLogger().severe("Invalid serial number <" + value + "> received from machine!");
		}

		return serialNo;
	}

	/**
     *
     */
    public void addAlarm(Alarm alarm) {
        // The event is sent while the alarmMap lock is held. The new alarm always replaces the
        // stored one, even when it is the same, but only a different alarm sends an event. It is
        // flagged as updated when it is new or its counter went up.
        synchronized (alarmMap) {
            Alarm preAlarm = alarmMap.get(alarm.index);
            //none same values tigers modelchanged event.
            if (!alarm.same(preAlarm)) {
                if (preAlarm == null || preAlarm.counter < alarm.counter) {
                    alarm.setIsUpdated(true);
                }
                sendAlarmChangedEvent(alarm);
            }
            alarmMap.put(alarm.index, alarm);
        }
    }

    /**
     *
     */
    public Alarm getAlarm(int index) {
        Alarm alarm;
        synchronized (alarmMap) {
            alarm = alarmMap.get(index);
        }
        return alarm;
    }

    /**
     *
     */
    public Collection<Alarm> getAllAlarms() {
        // Returns a new list, so callers can iterate it without holding the alarmMap lock.
        List<Alarm> l = new ArrayList<Alarm>();
        synchronized (alarmMap) {
            l.addAll(alarmMap.values());
        }
        return l;
    }

    /**
     *
     */
    public void clearAlarms() {
        synchronized (alarmMap) {
            alarmMap.clear();
        }
    }

    /**
     * Sätter maskinen i offline-läge. Sätter versionsnumren till 9.9.9
     */
    public void setOffline() {
        // Workaround for sending machine to offline-state
        // (to see parameter window in ui without being connected to controlsystem)
        systemInfoMap.put(0, "9.9.9");
        // Key 0 is also the version that loadFrom compares a file against.
        systemInfoMap.put(1, "9.9.9");

        for (ISystemInfoListener l : sysInfoListeners) {
            l.onSystemInfoChanged();
        }
    }

    /**
     * @see IModel#getPreference(String)
     */
    public String getPreference(String key) {
        return prefMap.get(key);
    }

    /**
     * @see IModel#addSlaveParameter(int, int)
     */
    public void addSlaveParameter(int masterParameter, int slaveParameter) {
        // After the master is registered, the slave is given the master's current value at once. A
        // master that was never set gives -1, which is stored in the slave.
        synchronized (masterSlaveParameterMap) {
            Set<Integer> set = masterSlaveParameterMap.get(masterParameter);
            if (set == null) {
                set = new HashSet<Integer>();
            }
            set.add(slaveParameter);
            masterSlaveParameterMap.put(masterParameter, set);
            //set the child param to parents value
            setParameter(slaveParameter, getParameter(masterParameter), true);    // true =>fromUi (?)
        }
    }

    /**
     *
     */
    public void removeSlaveParameter(int masterParameter, int slaveIndex) {
        synchronized (masterSlaveParameterMap) {
            // Only the slave is removed; an empty set stays in the map, so hasSlaveParameter still
            // returns true for that master.
            Set<Integer> set = masterSlaveParameterMap.get(masterParameter);
            if (set != null) {
                set.remove(slaveIndex);
            }
        }
    }

    /**
     *
     */
    @Override
    public boolean hasSlaveParameter(int masterParameter) {
        // Reads the map without taking its lock.
        return masterSlaveParameterMap.containsKey(masterParameter);
    }

    /**
     *
     */
    public void addInvertedParameter(int masterParameter, int invertedParameter) {
        // The new inverted parameter gets the complement of the master's current value at once. An
        // unset master gives -1, whose 16-bit complement is 0.
        synchronized (invertedParameterMap) {
            Set<Integer> set = invertedParameterMap.get(masterParameter);
            if (set == null) {
                set = new HashSet<Integer>();
            }
            set.add(invertedParameter);
            invertedParameterMap.put(masterParameter, set);

            //set the inverted param to correspondning inverted master value
            setParameter(invertedParameter, invertParameter(getParameter(masterParameter)), true);    // true =>fromUi (?)
        }
    }


    /**
     * Inverterar binärt in parametervärdet,
     */
    public int invertParameter(int value) {
        // Keeps only the low 16 bits of the complement; for example, 0x0005 becomes 0xFFFA.
        int inverted = ~value & 0xFFFF;
        return inverted;
    }


    /**
     * @see IModel#setSubParameter(SubParameter, int)
     */
    public void setSubParameter(SubParameter subParameter, int bits) {
        setSubParameter(subParameter, bits, null);
    }

    @Override
    public void setSubParameter(SubParameter subParameter, int bits, IModelListener src) {
        // bits must fit in length bits; for example, with length 3 any value of 8 or more is
        // refused. The field must also lie within the 16-bit value.
        if (bits >= Math.pow(2, subParameter.length)) {
            throw new IllegalArgumentException();
        }
        if (subParameter.startBit + subParameter.length > 16) {
            throw new IllegalArgumentException();
        }

        int value = getParameter(subParameter.parameterIndex);

        // Each of the length bits is copied one at a time. Example: startBit 4, length 3, bits 5
        // (binary 101) sets bit 4, clears bit 5 and sets bit 6; the other bits keep their values.
        for (int i = 0; i < subParameter.length; i++) {
            if ((bits & (1 << i)) != 0) {
                value |= 1 << (i + subParameter.startBit);
            } else {
                value &= ~(1 << (i + subParameter.startBit));
            }
        }
        // Always written as a UI change, so it is refused during initLock or file loading, and a
        // result of 0xFFFF is refused.
        setParameter(subParameter.parameterIndex, value, true, src);
    }

    /**
     * if src == null then all listeners will get this event
     */
    @Override
    public void setSubParameter(SubParameter subParameter, boolean state, IModelListener src) {
        // Only a single bit is set or cleared, so only startBit is checked; length is ignored.
        if (subParameter.startBit > 15) {
            throw new IllegalArgumentException("BIT " + subParameter.startBit);
        }
        int value = getParameter(subParameter.parameterIndex);

        if (state) {
            value |= 1<< subParameter.startBit;
        } else {
            value &= ~(1 << subParameter.startBit);
        }

        setParameter(subParameter.parameterIndex, value, true, src);
    }

    /**
     *
     */
    @Override
    public void setSubParameter(SubParameter subParameter, boolean state) {
        setSubParameter(subParameter, state, null);
    }


    /**
     *
     */
    @Override
    public boolean getSubParameterBoolean(SubParameter subParameter) {
        // True only when the field reads exactly 1. A missing parameter (-1) or a wider field with
        // another value reads false.
        int value = getSubParameter(subParameter);
        return value == 1;
    }


    /**
     *
     */
    public boolean subParameterBooleanHasValidValue(SubParameter subParameter) {
        // False when the parameter is missing (-1) or the field holds anything other than 0 or 1.
        int value = getSubParameter(subParameter);
        return value == 0 || value == 1;
    }



    /**
     * hämta ut sub parametern.
     */
    public int getSubParameter(SubParameter subParameter) {

        int value = getParameter(subParameter.parameterIndex);
        if (value == -1) {
            return -1;
        }
        // The shift left puts the field's top bit at bit 15 and the mask drops higher bits; the
        // shift right then moves the field down to bit 0. Example: value 0x0070, startBit 4,
        // length 3: 0x0070 << 9 & 0xFFFF = 0xE000, and 0xE000 >> 13 = 7.
        int tmp = (value << (16 - (subParameter.startBit + subParameter.length))) & 0xFFFF;
        return tmp >> (16 - subParameter.length);
    }

    /**
     * @see IModel#setToolParameterArray(int[][])
     */
    public void setToolParameterArray(int[][] parameters) {
        // Values are copied one by one, so the given array must be at least 20 by 27. null marks
        // every slot unused with 0xFF (255). No tool events are sent.
        synchronized (toolParameters) {
            for (int i = 0; i < toolParameters.length; i++) {
                for (int j = 0; j < toolParameters[i].length; j++) {
                    if (parameters != null) {
                        toolParameters[i][j] = parameters[i][j];
                    } else {
                        toolParameters[i][j] = 0xFF;
                    }
                }
            }
        }
    }

    /**
     * @see IModel#getToolParameter(int, int)
     */
    public int getToolParameter(int toolNumber, int toolParameterIndex) {
        // Indexes outside 20 slots or 27 values throw ArrayIndexOutOfBoundsException.
        synchronized (toolParameters) {
            return toolParameters[toolNumber][toolParameterIndex];
        }
    }

    /**
     * @see IModel#setToolParameter(int, int, int).
     */
    public int setToolParameter(int toolNumber, int toolParameterIndex,
                                int parameterValue) throws IllegalArgumentException {
        return setToolParameter(toolNumber, toolParameterIndex, parameterValue, false);
    }

    /**
     * @see IModel#setToolParameter(int, int, int, boolean).
     */
    public int setToolParameter(int toolNumber, int toolParameterIndex,
                                int parameterValue, boolean forceEvent) throws IllegalArgumentException {
        // Returns 1 when the write is ignored: during loadFrom, when Version says the tool program
        // is off, or during initLock. Returns 0 otherwise, whether or not the value changed.
        if (initModelFromFileLock) {
            return 1;
        }
        if (!Version.isEnabledToolProgram() || initLock) {
            System.out.println("ModelImp.setToolParameter()," +
                    "tool program inactive due to cm version, or initlock  ");
            return 1;
        }
        // Values must fit in one byte (0..255), so the 255 marker for unused slots can be written
        // here too.
        if (parameterValue > 255 || parameterValue < 0) {
            throw new IllegalArgumentException();
        }
        synchronized (toolParameters) {
            // An event is sent only on a real change unless forceEvent is true, and it is sent
            // while the toolParameters lock is held.
            if (toolParameters[toolNumber][toolParameterIndex] != parameterValue || forceEvent) {
                toolParameters[toolNumber][toolParameterIndex] = parameterValue;
                sendToolParameterChangedEvent(toolNumber, toolParameterIndex, parameterValue);
            }
        }
        return 0;
    }

    public void addToolParameterListener(IToolParameterChangedListener listener) {
        synchronized (toolParameterListenersLock) {
            toolParameterListeners.add(listener);
        }
    }


    public void removeToolParameterListener(IToolParameterChangedListener listener) {
        synchronized (toolParameterListenersLock) {
            toolParameterListeners.remove(listener);
        }
	}

	private void sendToolParameterChangedEvent(int toolNumber, int index, int value) {
        // Holding this lock while sending makes add and remove calls wait until every listener has
        // been called.
        synchronized (toolParameterListenersLock) {
            for (IToolParameterChangedListener listener : toolParameterListeners) {
                listener.toolParameterChanged(toolNumber, index, value);
            }
        }
	}

	/**
	 * @see IModel#getValue(int)
	 */
	public int getValue(int index) {
		// Unlike getParameter, a missing index returns 0 here.
		synchronized (values) {
			Integer value = values.get(index);
			if (value != null) {
				return value;
			}
			return 0;
		}
	}

	/**
	 * Live values, kept apart from parameters; they are never saved to or loaded from the
	 * parameter file.
	 */
	private final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

	/** {@inheritDoc} */
	public void setSdo(Sdo candidate) {
        // A later SDO with the same cob id replaces the earlier one, and every SDO listener is
        // notified.
        sdos.put(candidate.getCobId(), candidate);
		sendSdoChangedEvent(candidate);
	}

	/** {@inheritDoc} */
	public Sdo getSdo(int cobId) {
		return sdos.get(cobId);
	}


	/** {@inheritDoc} */
	public void addSdoListener(ISdoChangedListener listener) {
		synchronized (sdoListenersLock) {
			sdoListeners.add(listener);
		}
	}

	/** {@inheritDoc} */
	public void removeSdoListener(ISdoChangedListener listener) {
		synchronized (sdoListenersLock) {
			sdoListeners.remove(listener);
		}
	}

    private void sendSdoChangedEvent(Sdo sdo) {
		synchronized (toolParameterListenersLock) {
			for (ISdoChangedListener listener : sdoListeners) {
				listener.sdoChanged(sdo);
			}
		}
	}

    /**
     * SDOs by cob id; the map has no lock of its own.
     */
    private final Map<Integer, Sdo> sdos = new HashMap<Integer, Sdo>();
}
