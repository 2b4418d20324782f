/*
 * Stand-in for the cabin module (the device) of the tiltrotator system, so MicroConf can be run
 * and tested without the hardware. The jd2xx stand-in (stubs/java/jd2xx/JD2XX.java) carries the
 * module's serial line over loopback TCP; this program listens on that port (127.0.0.1 only) and
 * speaks the module's line protocol (shared/notes/device-protocol.md): handshake, system info,
 * parameters, tool parameters, live values, alarms, save and resets, SDO traffic to the CAN nodes
 * (CanNodes), and the cabin, tiltrotator and expansion-module bootloaders.
 *
 * Connections are taken one after another and may overlap (the PC probes the port to list the
 * device). All state lives in memory for the life of the process, so what the PC wrote is read
 * back after it closes and reopens the port. Each line is answered a few milliseconds after it
 * arrived, never while the PC may still be writing it. With --bluetooth the same protocol is also
 * offered as a Bluetooth serial port through BlueCove (its emulator stands in for the radio).
 *
 * Run: java -cp target/classes cabinmodule.CabinModuleStandIn [options], see usage().
 */
package cabinmodule;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class CabinModuleStandIn {

	static final int DEFAULT_PORT = 7531;
	static final int DEFAULT_SERIAL = 12345;
	/** The serial number a module in bootloader mode answers the handshake with. */
	static final int BOOTLOADER_SERIAL = 1;

	private static final int REPLY_DELAY_MS = 3;
	private static final int TICK_MS = 300;
	/** NMT heartbeats of the CAN nodes every 5 ticks, 1.5 s. */
	private static final int HEARTBEAT_TICKS = 5;

	static final int NUMBER_OF_PARAMETERS = 225;
	static final int NUMBER_OF_TOOLS = 20;
	static final int TOOL_SIZE = 27;

	/** Key value of the commands that start a bootloader or clear the alarm log. */
	private static final int KEY = 180;
	private static final int CABIN_BOOTLOADER_VERSION = 7; // 50 would make the PC skip the download

	// cabin bootloader commands and status codes (PcCommunicationConstants)
	private static final int BOOT_INIT = 100;
	private static final int BOOT_SLAVE = 101;
	private static final int BOOT_MASTER = 102;
	private static final int BOOT_MASTER_STATUS = 103;
	private static final int BOOT_SLAVE_STATUS = 104;
	private static final int BOOT_START_APP = 105;
	private static final int BOOT_VERSION = 106;
	private static final int BOOT_ROW_ACK = 199;
	private static final int STATUS_COMPLETED = 1;
	private static final int STATUS_NOT_COMPLETED = 2;
	private static final int STATUS_HEX_CRC_ERROR = 4;
	private static final int STATUS_HEX_SYNC_ERROR = 5;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private final boolean verbose;
	private final boolean unconfigured;
	private final int serial;
	private final long started = System.nanoTime();

	/** The device thread: every line is handled here, so the state needs no locking. */
	private final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "device");
		t.setDaemon(true);
		return t;
	});
	private final List<Connection> connections = new ArrayList<>();
	private long ticks;

	// the module's state
	private final Map<Integer, Integer> systemInfo = new TreeMap<>();
	private int[] parameters;
	private int[][] tools;
	/** Alarm log entries: index, counter, latest occurrence, active (0/1), first occurrence. */
	private final List<int[]> alarms = new ArrayList<>();
	private final CanNodes can;
	private int parameterInterval;
	private int unsavedWrites;

	// the cabin bootloader
	private boolean bootloaderMode;
	private boolean bootInitialised;
	private int bootCpu; // BOOT_MASTER, BOOT_SLAVE or 0
	private int bootRows;
	private int bootRowErrors;
	private boolean masterUpdated;
	private boolean slaveUpdated;

	private CabinModuleStandIn(int serial, boolean bootloader, boolean unconfigured, boolean old, boolean verbose) {
		this.serial = serial;
		this.bootloaderMode = bootloader;
		this.unconfigured = unconfigured;
		this.verbose = verbose;
		this.can = new CanNodes(serial, CabinModuleStandIn::log);
		loadSystemInfo(old);
		parameters = defaultParameters(unconfigured);
		tools = defaultTools();
		alarms.add(new int[] { 3, 5, 1288, 0, 940 });
		alarms.add(new int[] { 12, 1, 1302, 1, 1302 });
		alarms.add(new int[] { 27, 2, 1190, 0, 1105 });
	}

	// ---------------------------------------------------------------- defaults

	/** Answers to the system-info reads C:<i>=1 (ParameterInitializer.initSystemInfo). */
	private void loadSystemInfo(boolean old) {
		systemInfo.put(45, 3100); // cabin SW id
		systemInfo.put(42, 1322); // tiltrotator part number: article "251322-B"
		systemInfo.put(43, 2); // tiltrotator part revision
		systemInfo.put(44, serial); // cabin serial number
		systemInfo.put(391, 1210); // cabin part number: article "251210-A"
		systemInfo.put(393, 1410); // cabin sales part number
		systemInfo.put(55, 1); // cabin sales part revision
		systemInfo.put(394, 2); // cabin product name
		systemInfo.put(392, 1); // cabin part revision
		systemInfo.put(395, 2321); // cabin production date, year and week
		systemInfo.put(396, serial); // module serial number (system info 8)
		systemInfo.put(33, 1); // cabin SW id
		systemInfo.put(51, 0); // ATLAS article number: none
		systemInfo.put(52, 0); // ATLAS revision
		putVersion(35, old ? "5.2.0" : "5.3.0"); // cabin module
		putVersion(38, old ? "4.7.2" : "5.3.0"); // tiltrotator
		systemInfo.put(59, 0); // ATLAS serial number
		systemInfo.put(58, 0); // ATLAS factory
		systemInfo.put(62, 1322); // tiltrotator part number
		systemInfo.put(61, 23456); // tiltrotator serial number
		systemInfo.put(76, 1); // boot flash part revision
		putVersion(73, old ? "3.4.8" : "4.2.0"); // expansion module
		systemInfo.put(77, 1); // boot part revision
		systemInfo.put(78, 0); // software save register article id
		systemInfo.put(56, 1); // min compatible SW save register (2 asks for an unlock)
	}

	private void putVersion(int firstIndex, String version) {
		String[] parts = version.split("\\.");
		for (int i = 0; i < 3; i++) {
			systemInfo.put(firstIndex + i, Integer.parseInt(parts[i]));
		}
	}

	private String version(int firstIndex) {
		return systemInfo.get(firstIndex) + "." + systemInfo.get(firstIndex + 1) + "." + systemInfo.get(firstIndex + 2);
	}

	/** Factory settings of the 225 parameters (indices as in model/SystemParameters). */
	private static int[] defaultParameters(boolean unconfigured) {
		int[] p = new int[NUMBER_OF_PARAMETERS];
		// joysticks 1-3, left and right: deadband, min, mid, max in AD counts (1024 = 5 V);
		// a min of 400 on both joystick 1 would mean "not calibrated"
		for (int first : new int[] { 0, 4, 99, 103, 109, 113 }) {
			p[first] = 40;
			p[first + 1] = 102;
			p[first + 2] = 512;
			p[first + 3] = 922;
		}
		set(p, 512, 8, 9, 107, 108, 117, 118); // mids of the current-input joysticks
		// crawler currents, mA: forward/backward min and max, right and left; expansion module too
		for (int i = 10; i <= 17; i += 2) {
			p[i] = 250;
			p[i + 1] = 1100;
		}
		for (int i = 207; i <= 214; i += 2) {
			p[i] = 250;
			p[i + 1] = 1100;
		}
		p[18] = 100; // ripple size
		set(p, 200, 19, 20, 203, 204); // crawler ramps, ms
		p[21] = 1500; // feeder max current, mA
		// function currents, mA: A/B min and max of rotation and tilt, then extra 1 and extra 2
		for (int i = 24; i <= 38; i += 2) {
			p[i] = i < 32 ? 300 : 350;
			p[i + 1] = i < 32 ? 1000 : 900;
		}
		for (int i = 40; i <= 54; i += 2) { // feeder currents while a function runs
			p[i] = 400;
			p[i + 1] = 1400;
		}
		p[65] = 100; // tool max speed, %
		p[66] = 1; // left joystick 1: rotation
		p[67] = 3; // left joystick 2: extra 1
		p[69] = 2; // right joystick 1: tilt
		p[70] = 4; // right joystick 2: extra 2
		p[78] = 0; // DI R1: extra 1 A
		p[79] = 1; // DI L1: extra 1 B
		set(p, 13, 80, 81, 82); // other digital inputs: not active
		p[91] = 0x4444; // expansion current controller: P divisor 4 for PWM 1-4 (four nibbles)
		p[98] = unconfigured ? 0 : 3; // tiltrotator model EC219; 0 makes the PC ask
		for (int i = 127; i <= 136; i++) {
			p[i] = 100; // feeder linearisation: 100 = no offset
		}
		set(p, 150, 145, 148, 158, 160, 170); // up ramps, ms
		set(p, 100, 147, 150, 157, 159, 171); // down ramps, ms
		set(p, 100, 152, 153, 155); // feeder throw: min diff, over/under throw times
		set(p, 200, 154, 156); // feeder throw currents, mA
		set(p, 100, 165, 166, 167); // max speeds, %
		p[168] = 300; // PWM 2 min current, mA
		p[169] = 1000; // PWM 2 max current, mA
		p[175] = 10; // selected shear tool (first shear slot)
		p[180] = 50 << 9 | 5 << 3; // CAT PWM 5/6 off, deadband 5, max 50 (bit fields)
		p[184] = 300; // double feeder min current, mA
		p[185] = 1200; // double feeder analog max current, mA
		p[192] = 1; // number of selectable users
		set(p, 98 << 8 | 20, 194, 195); // Volvo special control A/B: min 20 (low byte), max 98 (high)
		p[196] = 20 << 10 | 20 << 4; // Volvo special control ramps: up 20, down 20
		p[218] = 1000; // tool lock feeder max current, mA
		p[223] = 100 << 8 | 70; // AGW feeder response ratio, %: soft 70 (low byte), normal 100
		return p;
	}

	private static void set(int[] p, int value, int... indices) {
		for (int i : indices) {
			p[i] = value;
		}
	}

	/** Tools 0-9 are tiltrotator tools, 10-19 shear tools; an unused slot has index and name 255. */
	private static int[][] defaultTools() {
		int[][] t = new int[NUMBER_OF_TOOLS][TOOL_SIZE];
		for (int[] tool : t) {
			tool[0] = 255;
			Arrays.fill(tool, 2, 15, 255);
		}
		defineTool(t[0], 0, 1, "BUCKET", 100, 100, 150);
		defineTool(t[1], 1, 2, "GRAPPLE", 80, 100, 150);
		defineTool(t[10], 0, 3, "SHEAR", 100, 100, 150);
		return t;
	}

	private static void defineTool(int[] tool, int programIndex, int image, String name, int speed, int rampDown, int rampUp) {
		tool[0] = programIndex;
		tool[1] = image;
		for (int i = 0; i < 13; i++) {
			tool[2 + i] = i < name.length() ? name.charAt(i) : 255;
		}
		// tiltrotator tool: speeds 15-18, ramps down 19-22, ramps up 23-26
		set(tool, speed, 15, 16, 17, 18);
		set(tool, rampDown, 19, 20, 21, 22);
		set(tool, rampUp, 23, 24, 25, 26);
	}

	/** Live value of one value index (model/ISystemValues); a few move slowly like real sensors. */
	private int value(int index) {
		double s = seconds();
		switch (index) {
		case 2: return parameters[2]; // joystick inputs rest at their calibrated mids
		case 5: return parameters[6];
		case 48: return parameters[101];
		case 49: return parameters[105];
		case 50: return parameters[111];
		case 51: return parameters[115];
		case 6: return parameters[8];
		case 7: return parameters[9];
		case 44: return parameters[107];
		case 45: return parameters[108];
		case 46: return parameters[117];
		case 47: return parameters[118];
		case 10: return (int) Math.round(120 + 30 * Math.sin(s / 5)); // pressure sensor, bar
		case 36: return (int) Math.round(241 + 2 * Math.sin(s / 7)); // supply voltage, 0.1 V
		case 78: return 1302 + (int) (s / 3600); // tiltrotator operating hours
		case 79: return (int) Math.round(18 + 3 * Math.sin(s / 3)); // CAN bus load, %
		default: return 0;
		}
	}

	private double seconds() {
		return (System.nanoTime() - started) / 1e9;
	}

	// ---------------------------------------------------------------- protocol

	private void handle(Connection c, String received) {
		String line = received.trim();
		if (line.isEmpty()) {
			return;
		}
		int hash = line.lastIndexOf('#');
		if (hash >= 0) {
			String frame = line.substring(0, hash);
			String checksum = line.substring(hash + 1);
			int expected = crc16(frame.getBytes(StandardCharsets.US_ASCII));
			if (!checksum.matches("[0-9A-Fa-f]{4}") || Integer.parseInt(checksum, 16) != expected) {
				log(String.format("#%d wrong checksum, line ignored: %s (expected #%04X)", c.id, received, expected));
				return;
			}
			line = frame;
		}
		if (line.startsWith(":")) {
			hexRow(c, line);
			return;
		}
		if (line.startsWith("SDO:")) {
			for (String reply : can.handle(line)) {
				c.send(reply);
			}
			return;
		}
		int colon = line.indexOf(':');
		int eq = line.lastIndexOf('=');
		int index;
		int value;
		try {
			if (colon < 1) {
				throw new IllegalArgumentException("no type letter");
			}
			index = Integer.parseInt(line.substring(colon + 1, eq));
			value = Integer.parseInt(line.substring(eq + 1));
		} catch (RuntimeException e) {
			log("#" + c.id + " unknown line ignored: " + received);
			return;
		}
		switch (line.substring(0, colon)) {
		case "C":
			command(c, index, value);
			break;
		case "P":
			writeParameter(c, index, value);
			break;
		case "T":
			writeToolParameter(c, index, value);
			break;
		default:
			log("#" + c.id + " unknown line ignored: " + received);
		}
	}

	private void command(Connection c, int index, int value) {
		Integer info = systemInfo.get(index);
		if (info != null) {
			c.send("C:" + index + "=" + info);
			return;
		}
		switch (index) {
		case 0: // handshake and heartbeat
			c.greeted = true;
			c.send("C:0=" + (bootloaderMode ? BOOTLOADER_SERIAL : serial));
			return;
		case 3: // start the tiltrotator bootloader
		case 69: // start the expansion-module bootloader
			if (value == KEY) {
				can.startBootloader(index == 3 ? CanNodes.TILTROTATOR : CanNodes.EXPANSION);
			}
			break;
		case 4:
			log("parameters saved (" + unsavedWrites + " writes since the last save)");
			unsavedWrites = 0;
			break;
		case 7: // ask one parameter
			if (value >= 0 && value < NUMBER_OF_PARAMETERS) {
				c.send("P:" + value + "=" + parameters[value]);
				return;
			}
			log("#" + c.id + " asked for parameter " + value + ", there is none");
			break;
		case 10: // register a live value; the V line is the answer
			c.values.add(value);
			c.send("V:" + value + "=" + value(value));
			return;
		case 11: // unregister one value
			c.values.remove(value);
			break;
		case 13: // unregister all values
			c.values.clear();
			break;
		case 23:
			if (value == 1) {
				factoryReset();
			} else if (value == 2) {
				tiltrotatorReset();
			}
			break;
		case 25: // alarms: 2 at start, 1/0 when the alarm tab gains/loses focus
			c.send("C:25=" + value);
			if (value != 0) {
				for (int[] a : alarms) {
					c.send(String.format("A:%d=%d;%d;%d;%d", a[0], a[1], a[2], a[3], a[4]));
				}
			}
			return;
		case 32: // all parameters
			c.send("C:32=" + value);
			for (int i = 0; i < NUMBER_OF_PARAMETERS; i++) {
				c.send("P:" + i + "=" + parameters[i]);
			}
			return;
		case 34: // clear the alarm log
			if (value == KEY) {
				alarms.clear();
				log("alarm log cleared");
			}
			break;
		case 46: // tiltrotator upgrade status
			c.send("C:46=" + (can.imageSaved(CanNodes.TILTROTATOR) ? 1 : 0));
			return;
		case 70: // expansion-module upgrade status
			c.send("C:70=" + (can.imageSaved(CanNodes.EXPANSION) ? 1 : 0));
			return;
		case 71:
		case 72:
			log((index == 72 ? "tiltrotator" : "expansion module") + " upgrade status set to " + value);
			break;
		case 64: // all parameters of one tool; the last one is the answer
			if (value >= 0 && value < NUMBER_OF_TOOLS) {
				for (int p = 0; p < TOOL_SIZE; p++) {
					c.send("T:" + value + "," + p + "=" + tools[value][p]);
				}
				return;
			}
			log("#" + c.id + " asked for tool " + value + ", there is none");
			break;
		case 65:
			c.send("C:65=" + TOOL_SIZE);
			return;
		case 66:
			if (value == 1) {
				factoryReset();
			}
			break;
		case 67: // interval between the parameter lines of C:0032; they go out at once here
			if (value != parameterInterval) {
				log("parameter line interval set to " + value);
				parameterInterval = value;
			}
			break;
		case 68:
			c.send("C:68=" + NUMBER_OF_PARAMETERS);
			return;
		case BOOT_INIT:
		case BOOT_SLAVE:
		case BOOT_MASTER:
		case BOOT_MASTER_STATUS:
		case BOOT_SLAVE_STATUS:
		case BOOT_START_APP:
		case BOOT_VERSION:
			c.send("C:" + index + "=" + cabinBootloader(index, value));
			return;
		default:
			break;
		}
		c.send("C:" + index + "=" + value); // commands without data are echoed
	}

	private void writeParameter(Connection c, int index, int value) {
		if (index < 0 || index >= NUMBER_OF_PARAMETERS) {
			log("#" + c.id + " write to parameter " + index + " ignored, there is none");
			return;
		}
		parameters[index] = value;
		unsavedWrites++;
		c.send("p:" + index + "=" + value);
	}

	/** T:<tool | parameter << 8>=<value>, answered t:<tool>,<parameter>=<value>. */
	private void writeToolParameter(Connection c, int index, int value) {
		int tool = index & 0xFF;
		int p = index >> 8;
		if (tool >= NUMBER_OF_TOOLS || p >= TOOL_SIZE) {
			log("#" + c.id + " write to tool " + tool + " parameter " + p + " ignored, there is none");
			return;
		}
		tools[tool][p] = value;
		unsavedWrites++;
		c.send("t:" + tool + "," + p + "=" + value);
	}

	private void factoryReset() {
		parameters = defaultParameters(unconfigured);
		tools = defaultTools();
		log("factory reset: parameters and tools back to their defaults");
	}

	/** Resets the tiltrotator settings: feeder and function currents, linearisation, ramps, speeds. */
	private void tiltrotatorReset() {
		int[] defaults = defaultParameters(unconfigured);
		System.arraycopy(defaults, 21, parameters, 21, 55 - 21 + 1);
		System.arraycopy(defaults, 127, parameters, 127, 171 - 127 + 1);
		log("tiltrotator reset: parameters 21-55 and 127-171 back to their defaults");
	}

	// ---------------------------------------------------------------- cabin bootloader

	/** Returns the answer to a cabin bootloader command (CabinBootloader.bootDevice). */
	private int cabinBootloader(int command, int value) {
		switch (command) {
		case BOOT_VERSION:
			return CABIN_BOOTLOADER_VERSION;
		case BOOT_INIT:
			bootInitialised = value == KEY;
			bootCpu = 0;
			if (bootInitialised) {
				bootloaderMode = true;
				log("cabin bootloader started");
			}
			return bootInitialised ? 1 : 0;
		case BOOT_MASTER:
		case BOOT_SLAVE:
			if (!bootInitialised) {
				return 0;
			}
			bootCpu = command;
			bootRows = 0;
			bootRowErrors = 0;
			log("cabin bootloader: " + cpuName(command) + " selected");
			return 1;
		case BOOT_MASTER_STATUS:
		case BOOT_SLAVE_STATUS:
			int cpu = command == BOOT_MASTER_STATUS ? BOOT_MASTER : BOOT_SLAVE;
			int status;
			if (bootCpu != cpu || bootRows + bootRowErrors == 0) {
				status = STATUS_NOT_COMPLETED;
			} else if (bootRowErrors > 0) {
				status = STATUS_HEX_CRC_ERROR;
			} else {
				status = STATUS_COMPLETED;
			}
			log(String.format("cabin bootloader: %s %d rows, %d bad, status %d", cpuName(cpu), bootRows, bootRowErrors, status));
			if (status == STATUS_COMPLETED) {
				masterUpdated |= cpu == BOOT_MASTER;
				slaveUpdated |= cpu == BOOT_SLAVE;
				if (masterUpdated && slaveUpdated) {
					leaveBootloader("cabin firmware written (the hex files carry no version, version kept at " + version(35) + ")");
				}
			}
			return status;
		case BOOT_START_APP:
			leaveBootloader("cabin bootloader: application started");
			return 1;
		default:
			return 0;
		}
	}

	private void leaveBootloader(String message) {
		log(message);
		bootloaderMode = false;
		bootInitialised = false;
		bootCpu = 0;
		masterUpdated = false;
		slaveUpdated = false;
	}

	private static String cpuName(int command) {
		return command == BOOT_MASTER ? "master" : "slave";
	}

	/** One Intel HEX row of the cabin firmware, answered C:199=<status>. */
	private void hexRow(Connection c, String row) {
		int status;
		if (bootCpu == 0) {
			log("#" + c.id + " hex row while no CPU is selected: " + row);
			status = STATUS_HEX_SYNC_ERROR;
		} else if (!validHexRecord(row)) {
			log("#" + c.id + " hex row with a bad record checksum: " + row);
			bootRowErrors++;
			status = STATUS_HEX_CRC_ERROR;
		} else {
			bootRows++;
			status = STATUS_COMPLETED;
		}
		c.send("C:" + BOOT_ROW_ACK + "=" + status);
	}

	/** ":LLAAAATT<data>CC": LL data bytes, and all bytes including CC sum to 0 modulo 256. */
	static boolean validHexRecord(String row) {
		if (!row.startsWith(":") || row.length() < 11 || row.length() % 2 == 0) {
			return false;
		}
		int sum = 0;
		int count = (row.length() - 1) / 2;
		for (int i = 0; i < count; i++) {
			int hi = Character.digit(row.charAt(1 + 2 * i), 16);
			int lo = Character.digit(row.charAt(2 + 2 * i), 16);
			if (hi < 0 || lo < 0) {
				return false;
			}
			sum += hi << 4 | lo;
		}
		int dataLength = Integer.parseInt(row.substring(1, 3), 16);
		return count == dataLength + 5 && (sum & 0xFF) == 0;
	}

	/** CRC-16/CCITT-FALSE: poly 0x1021, init 0xFFFF, no reflection, no final xor. */
	static int crc16(byte[] data) {
		return crc16(data, data.length);
	}

	static int crc16(byte[] data, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	// ---------------------------------------------------------------- timer and connections

	/** Every 300 ms: move the sensors, push the registered live values, send the CAN heartbeats. */
	private void tick() {
		try {
			ticks++;
			can.tick(seconds());
			if (bootloaderMode) {
				return; // the application, and with it the CAN side, is not running
			}
			for (Connection c : connections) {
				// every registered value, changed or not, each tick (the PC takes them as a sign of life)
				for (int index : c.values) {
					c.send("V:" + index + "=" + value(index));
				}
				if (c.greeted && ticks % HEARTBEAT_TICKS == 0) {
					for (String heartbeat : can.heartbeats()) {
						c.send(heartbeat);
					}
				}
			}
		} catch (RuntimeException e) {
			log("tick failed: " + e);
		}
	}

	/** One connection from the PC; the reader runs on its own thread, the rest on the device thread. */
	private final class Connection {
		final int id;
		final InputStream in;
		final OutputStream out;
		final Closeable link;
		volatile boolean closed;
		/** Indices of the registered live values. */
		final Set<Integer> values = new TreeSet<>();
		boolean greeted;
		int linesIn;

		Connection(int id, InputStream in, OutputStream out, Closeable link) {
			this.id = id;
			this.in = in;
			this.out = out;
			this.link = link;
		}

		void send(String line) {
			if (closed) {
				return;
			}
			if (verbose) {
				log("#" + id + " -> " + line);
			}
			try {
				out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				log("#" + id + " write failed (" + e.getMessage() + "), closing");
				close();
			}
		}

		void close() {
			closed = true;
			try {
				link.close();
			} catch (IOException e) {
				// already closed
			}
		}

		/** Reads lines until the PC closes; each is handled on the device thread a little later. */
		void read() {
			try {
				BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
				String line;
				while ((line = lines.readLine()) != null) {
					linesIn++;
					if (verbose) {
						log("#" + id + " <- " + line);
					}
					final String received = line;
					device.schedule(() -> safely(() -> handle(this, received)), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
				}
			} catch (IOException e) {
				// closed by either side
			}
			device.schedule(() -> {
				connections.remove(this);
				close();
				if (verbose) {
					log("#" + id + " closed after " + linesIn + " lines" + (linesIn == 0 ? " (probe)" : ""));
				}
			}, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
		}
	}

	private static void safely(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			log("error: " + e);
			e.printStackTrace();
		}
	}

	private void serve(int port) throws IOException {
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
			log(String.format("cabin module stand-in on 127.0.0.1:%d, serial %d%s, cabin module %s, tiltrotator %s, expansion module %s%s",
					port, serial, bootloaderMode ? " (bootloader mode, answers 1)" : "", version(35), version(38), version(73),
					unconfigured ? ", unconfigured" : ""));
			device.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
			while (true) {
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				accept(new Connection(nextId.incrementAndGet(), socket.getInputStream(), socket.getOutputStream(), socket),
						"from " + socket.getRemoteSocketAddress());
			}
		}
	}

	private final AtomicInteger nextId = new AtomicInteger();

	private void accept(Connection c, String from) {
		log("connection #" + c.id + " " + from);
		device.execute(() -> connections.add(c));
		Thread reader = new Thread(c::read, "connection-" + c.id);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Offers the same line protocol as a Bluetooth serial-port service (SPP, UUID 0x1101) through
	 * BlueCove, here its emulator: the program finds this device by its name, which must start with
	 * "Alretra" or "RN42-" (set by the emulator's configuration for this device's address).
	 */
	private void serveBluetooth() {
		Thread t = new Thread(() -> {
			try {
				LocalDevice local = LocalDevice.getLocalDevice();
				local.setDiscoverable(DiscoveryAgent.GIAC);
				StreamConnectionNotifier service = (StreamConnectionNotifier) Connector
						.open("btspp://localhost:" + new UUID(0x1101) + ";name=CabinModule");
				log("bluetooth: device " + local.getBluetoothAddress() + " \"" + local.getFriendlyName() + "\" offers the serial port");
				while (true) {
					StreamConnection link = service.acceptAndOpen();
					accept(new Connection(nextId.incrementAndGet(), link.openInputStream(), link.openOutputStream(), link::close),
							"over bluetooth");
				}
			} catch (IOException e) {
				log("bluetooth: " + e);
			}
		}, "bluetooth");
		t.setDaemon(true);
		t.start();
	}

	static synchronized void log(String message) {
		System.out.println(LocalTime.now().format(TIME) + " " + message);
	}

	private static void usage() {
		System.out.println("usage: java -cp target/classes cabinmodule.CabinModuleStandIn [options]\n"
				+ "  --port N        listen on 127.0.0.1:N (default " + DEFAULT_PORT + ", the jd2xx.port default)\n"
				+ "  --serial N      module serial number, 0-65535 but not 1 (default " + DEFAULT_SERIAL + ")\n"
				+ "  --bootloader    start in bootloader mode: the handshake answers serial 1\n"
				+ "  --unconfigured  parameter 98 = 0, so the program asks machine type and tiltrotator\n"
				+ "  --old           older firmware (cabin 5.2.0, tiltrotator 4.7.2, expansion 3.4.8)\n"
				+ "  --verbose       print every line in and out\n"
				+ "  --bluetooth     also offer the protocol as a Bluetooth serial port (BlueCove, e.g. its emulator)");
	}

	public static void main(String[] args) throws IOException {
		int port = DEFAULT_PORT;
		int serial = DEFAULT_SERIAL;
		boolean bootloader = false;
		boolean unconfigured = false;
		boolean old = false;
		boolean verbose = false;
		boolean bluetooth = false;
		try {
			for (int i = 0; i < args.length; i++) {
				switch (args[i]) {
				case "--port":
					port = Integer.parseInt(args[++i]);
					break;
				case "--serial":
					serial = Integer.parseInt(args[++i]);
					break;
				case "--bootloader":
					bootloader = true;
					break;
				case "--unconfigured":
					unconfigured = true;
					break;
				case "--old":
					old = true;
					break;
				case "--verbose":
					verbose = true;
					break;
				case "--bluetooth":
					bluetooth = true;
					break;
				case "--help":
					usage();
					return;
				default:
					throw new IllegalArgumentException("unknown option " + args[i]);
				}
			}
			if (port < 1 || port > 65535) {
				throw new IllegalArgumentException("port out of range: " + port);
			}
			if (serial < 0 || serial > 65535 || serial == BOOTLOADER_SERIAL) {
				throw new IllegalArgumentException("serial must be 0-65535 and not 1 (use --bootloader): " + serial);
			}
		} catch (RuntimeException e) {
			System.err.println(e instanceof ArrayIndexOutOfBoundsException ? "option needs a value" : e.getMessage());
			usage();
			System.exit(2);
		}
		CabinModuleStandIn standIn = new CabinModuleStandIn(serial, bootloader, unconfigured, old, verbose);
		if (bluetooth) {
			standIn.serveBluetooth();
		}
		standIn.serve(port);
	}
}
