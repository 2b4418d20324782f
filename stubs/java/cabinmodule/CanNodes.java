/*
 * Part of the cabin-module stand-in (see CabinModuleStandIn): the CAN side of the module. It holds
 * the SDO object dictionaries of the nodes behind the cabin module (12 C2C/ePS, 15 QCM, 27 AGW,
 * 32 tilt sensor, 126 rotation sensor) and plays the bootloader of the tiltrotator and the
 * expansion module, which answers on node 2 while a firmware download runs.
 *
 * The PC sends "SDO:<0x600+node>=<8 bytes as 16 hex digits>" and gets
 * "SDO:<0x580+node>=<16 hex digits>" back. Only the device thread of CabinModuleStandIn calls
 * this class, so it needs no locking.
 */
package cabinmodule;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class CanNodes {

	static final int C2C = 12;
	static final int QCM = 15;
	static final int AGW = 27;
	static final int TILT_SENSOR = 32;
	static final int ROTATION_SENSOR = 126;
	/** Nodes with an object dictionary; each also sends an NMT heartbeat. */
	static final int[] NODES = { C2C, QCM, AGW, TILT_SENSOR, ROTATION_SENSOR };
	/** Node of the tiltrotator/expansion-module bootloader during a download. */
	static final int BOOT_NODE = 2;

	static final String TILTROTATOR = "tiltrotator";
	static final String EXPANSION = "expansion module";

	private static final int SDO_REQUEST = 0x600;
	private static final int SDO_RESPONSE = 0x580;
	private static final int NMT_HEARTBEAT = 0x700;
	private static final int NMT_OPERATIONAL = 0x05;

	private static final int CS_UPLOAD_REQUEST = 0x40;
	private static final int CS_DOWNLOAD_RESPONSE = 0x60;
	private static final int CS_ABORT = 0x80;

	// SDO abort codes (CiA 301)
	private static final int ABORT_TOGGLE = 0x05030000;
	private static final int ABORT_UNKNOWN_COMMAND = 0x05040001;
	private static final int ABORT_READ_ONLY = 0x06010002;
	private static final int ABORT_DEVICE_STATE = 0x08000022;

	// objects with a meaning here
	private static final int STORE_PARAMETERS = 0x1010;
	private static final int LICENCE_STATUS = 0x4000;
	private static final int LICENCE_SIGNATURE = 0x4001;
	private static final int VERIFY_LICENCE = 0x4002;
	private static final int POSITION_VALUE = 0x6004;
	private static final int BOOT_COMMAND = 0x1025;
	private static final int PROGRAM_DATA = 0x1F50;
	private static final int PROGRAM_CRC = 0x2005;

	/** Licence status after a signature was written: not valid. 1 (valid) is never reported. */
	private static final int LICENCE_REFUSED = 2;

	/** One object: its size in bytes (1 to 4) and its value. */
	private static final class Entry {
		final int size;
		long value;

		Entry(int size, long value) {
			this.size = size;
			this.value = value;
		}
	}

	/** node -> (index << 8 | subindex) -> entry */
	private final Map<Integer, Map<Integer, Entry>> dictionaries = new HashMap<>();
	private final Consumer<String> log;

	// the bootloader on node 2
	private String bootTarget;
	private boolean loggedIn;
	private int expectedLength = -1;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private int nextToggle;
	private boolean imageComplete;
	private final Map<String, Boolean> imageSaved = new HashMap<>();

	CanNodes(int moduleSerial, Consumer<String> log) {
		this.log = log;
		for (int node : NODES) {
			dictionaries.put(node, new HashMap<>());
		}
		dictionaries.put(BOOT_NODE, new HashMap<>());
		loadDefaults(moduleSerial);
	}

	/** Default objects: identity, versions and the settings the node-info screens show. */
	private void loadDefaults(int moduleSerial) {
		for (int node : NODES) {
			boolean sensor = node == TILT_SENSOR || node == ROTATION_SENSOR;
			// 0x191 = CiA 401 I/O module, 0x20196 = CiA 406 multi-turn encoder
			put(node, 0x1000, 0, 4, sensor ? 0x00020196 : 0x00000191);
			put(node, 0x1001, 0, 1, 0);
			put(node, 0x1017, 0, 2, 1000);
			put(node, 0x1018, 0, 1, 4);
			put(node, 0x1018, 1, 4, sensor ? 0x0000031A : 0x000004B7); // made-up vendor ids
			put(node, 0x1018, 2, 4, 0x00010000 + node); // product code
			put(node, 0x1018, 3, 4, 0x00020001); // revision 2.1
			put(node, 0x1018, 4, 4, 700000L + moduleSerial * 10L + node % 10); // serial number
			put(node, 0x100A, 0, 4, ascii(sensor ? "1.04" : "2.41"));
			put(node, STORE_PARAMETERS, 1, 4, 1); // saves on command
		}
		for (int node : new int[] { C2C, AGW, QCM }) {
			put(node, 0x5FFE, 1, 1, 2); // software 2.4.1
			put(node, 0x5FFE, 2, 1, 4);
			put(node, 0x5FFE, 3, 1, 1);
			put(node, 0x5FFE, 4, 1, 0); // not a beta
			put(node, 0x5FFD, 1, 4, 210000L + moduleSerial); // production serial number
			put(node, 0x5FFD, 5, 1, 2); // hardware revision
			put(node, 0x5FFF, 3, 1, 1); // CAN2 termination on
		}
		for (int node : new int[] { C2C, AGW }) {
			put(node, 0x2001, 1, 2, 100); // J1939 PG transmit period, ms
			put(node, 0x2001, 2, 2, 250); // J1939 baud rate, kbit/s
			put(node, 0x2001, 3, 1, 0);
			put(node, 0x2001, 4, 1, 1); // tilt sensor enabled
			put(node, 0x2001, 5, 1, 1); // rotation sensor enabled
			put(node, 0x2001, 6, 1, 0); // tilt sensor mount orientation
			put(node, 0x2001, 7, 1, 1);
			put(node, 0x2001, 8, 1, 0);
			int[] dimensions = { 420, 360, 180, 95, 610, 540, 230, 120 }; // mm
			for (int sub = 1; sub <= dimensions.length; sub++) {
				put(node, 0x2003, sub, 2, dimensions[sub - 1]);
			}
			put(node, 0x2005, 0, 1, 1); // manufacturer id
			put(node, 0x3003, 2, 1, 3); // tiltrotator model index (EC219)
			put(node, 0x3004, 5, 1, 1); // tilt sensor detected
			put(node, 0x3005, 5, 1, 1); // rotation sensor detected
			put(node, LICENCE_STATUS, 0, 1, 0); // no ePS licence
		}
		put(TILT_SENSOR, 0x6001, 0, 4, 4096); // measuring units per revolution
		put(TILT_SENSOR, 0x6002, 0, 4, 4096); // total measuring range
		put(TILT_SENSOR, 0x6003, 0, 4, 0); // preset
		put(TILT_SENSOR, POSITION_VALUE, 0, 4, 2048);
		put(TILT_SENSOR, 0x2012, 0, 1, 0); // y sign
		put(TILT_SENSOR, 0x2212, 0, 1, 0); // x sign
		put(ROTATION_SENSOR, 0x6001, 0, 4, 4096);
		put(ROTATION_SENSOR, 0x6002, 0, 4, 4096L * 47); // EC219 gear ratio 47
		put(ROTATION_SENSOR, 0x6003, 0, 4, 0);
		put(ROTATION_SENSOR, POSITION_VALUE, 0, 4, 0);
		put(ROTATION_SENSOR, 0x2300, 1, 1, 3); // raw tiltrotator model index
	}

	private void put(int node, int index, int sub, int size, long value) {
		dictionaries.get(node).put(key(index, sub), new Entry(size, value));
	}

	private static int key(int index, int sub) {
		return index << 8 | sub;
	}

	/** Four characters as a little-endian 32-bit value, the way a visible string travels. */
	private static long ascii(String text) {
		byte[] b = text.getBytes(StandardCharsets.US_ASCII);
		return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
	}

	private static boolean readOnly(int index) {
		return index == 0x1000 || index == 0x1018 || index == 0x100A || index == LICENCE_STATUS
				|| index == POSITION_VALUE;
	}

	/** Moves the sensor positions slowly: the tilt sensor swings, the rotation sensor turns. */
	void tick(double seconds) {
		long swing = Math.round(2048 + 400 * Math.sin(seconds / 6));
		dictionaries.get(TILT_SENSOR).get(key(POSITION_VALUE, 0)).value = swing;
		long range = dictionaries.get(ROTATION_SENSOR).get(key(0x6002, 0)).value;
		long turn = range > 0 ? Math.round(seconds * 300) % range : 0;
		dictionaries.get(ROTATION_SENSOR).get(key(POSITION_VALUE, 0)).value = turn;
	}

	/** NMT heartbeat lines of all nodes, state operational. */
	String[] heartbeats() {
		String[] lines = new String[NODES.length];
		for (int i = 0; i < NODES.length; i++) {
			// Each heartbeat goes out as an 8-byte line with the SDO: prefix. A CiA 301 heartbeat
			// carries one byte, the NMT state.
			lines[i] = frame(NMT_HEARTBEAT + NODES[i], new byte[] { NMT_OPERATIONAL, 0, 0, 0, 0, 0, 0, 0 });
		}
		return lines;
	}

	/** C:0003=180 or C:0069=180: the module starts the bootloader of that module on node 2. */
	void startBootloader(String target) {
		bootTarget = target;
		loggedIn = false;
		log.accept("CAN: " + target + " bootloader started on node " + BOOT_NODE);
	}

	/** Whether the last download to this module was saved complete. */
	boolean imageSaved(String target) {
		return imageSaved.getOrDefault(target, false);
	}

	/** Answers one SDO line from the PC; no answer when no such node is on the bus. */
	List<String> handle(String line) {
		int eq = line.indexOf('=');
		byte[] data = parseHex(eq < 0 ? "" : line.substring(eq + 1));
		int cobId;
		try {
			cobId = Integer.parseInt(line.substring(4, eq), 16);
		} catch (RuntimeException e) {
			cobId = -1;
		}
		if (data == null || data.length != 8 || (cobId & ~0x7F) != SDO_REQUEST) {
			log.accept("CAN: not an SDO request, ignored: " + line);
			return Collections.emptyList();
		}
		int node = cobId & 0x7F;
		String reply;
		if (node == BOOT_NODE && bootTarget != null) {
			reply = bootloader(data);
		} else if (node != BOOT_NODE && dictionaries.containsKey(node)) {
			reply = dictionary(node, data);
		} else {
			log.accept("CAN: no node " + node + " on the bus, no answer");
			reply = null;
		}
		return reply == null ? Collections.emptyList() : Collections.singletonList(reply);
	}

	private String dictionary(int node, byte[] b) {
		int cs = b[0] & 0xFF;
		int index = (b[1] & 0xFF) | (b[2] & 0xFF) << 8;
		int sub = b[3] & 0xFF;
		Map<Integer, Entry> objects = dictionaries.get(node);
		if (cs == CS_UPLOAD_REQUEST) {
			// An object that is not in the dictionary reads back here as a 4-byte zero. CiA 301
			// has the node abort with 0x06020000 (object does not exist) instead.
			Entry e = objects.getOrDefault(key(index, sub), new Entry(4, 0));
			// 0x43, 0x47, 0x4B, 0x4F: expedited upload of 4, 3, 2, 1 bytes
			return response(node, 0x43 | (4 - e.size) << 2, index, sub, e.value);
		}
		if (isExpeditedDownload(cs)) {
			int size = downloadSize(cs);
			long value = littleEndian(b, size);
			if (readOnly(index)) {
				log.accept(String.format("CAN: node %d refuses a write to read-only 0x%04X:%02X", node, index, sub));
				return abort(node, index, sub, ABORT_READ_ONLY);
			}
			// A write to an object that does not exist creates it, with the size that was written.
			// Under CiA 301 that write would abort with 0x06020000.
			objects.put(key(index, sub), new Entry(size, value));
			if (index == STORE_PARAMETERS) {
				log.accept(String.format("CAN: node %d stores its parameters (\"%s\")", node, text(b, size)));
			} else if ((index == LICENCE_SIGNATURE || index == VERIFY_LICENCE) && objects.containsKey(key(LICENCE_STATUS, 0))) {
				// a signature arrived; the stand-in can check none, so the licence stays invalid
				objects.get(key(LICENCE_STATUS, 0)).value = LICENCE_REFUSED;
				log.accept(String.format("CAN: node %d licence 0x%04X:%02X written, licence status %d (not valid)", node, index, sub, LICENCE_REFUSED));
			}
			return response(node, CS_DOWNLOAD_RESPONSE, index, sub, 0);
		}
		if (cs == CS_ABORT) {
			log.accept(String.format("CAN: PC aborted the transfer to node %d, 0x%04X:%02X", node, index, sub));
			return null;
		}
		// Segmented and block transfers also end here with this abort, so no node takes more than
		// 4 bytes per object. CiA 301 allows those transfers.
		return abort(node, index, sub, ABORT_UNKNOWN_COMMAND);
	}

	/**
	 * The bootloader: login (0x1025:01 = 1), program size (0x1F50:01), data segments with
	 * alternating toggle, CRC read (0x2005:02), save (0x1025:01 = 0x83), logout (0x1025:01 = 2).
	 * Its reads answer with command specifier 0x40, the dialect the PC expects from it.
	 */
	private String bootloader(byte[] b) {
		int cs = b[0] & 0xFF;
		if ((cs & 0xE0) == 0x00) {
			return segment(b);
		}
		int index = (b[1] & 0xFF) | (b[2] & 0xFF) << 8;
		int sub = b[3] & 0xFF;
		Map<Integer, Entry> objects = dictionaries.get(BOOT_NODE);
		if (cs == CS_UPLOAD_REQUEST) {
			long value;
			if (index == PROGRAM_CRC && sub == 2) {
				value = CabinModuleStandIn.crc16(image.toByteArray(), image.size());
				log.accept(String.format("CAN: %s image CRC %04X over %d bytes", bootTarget, value, image.size()));
			} else {
				value = objects.getOrDefault(key(index, sub), new Entry(4, 0)).value;
			}
			return response(BOOT_NODE, CS_UPLOAD_REQUEST, index, sub, value);
		}
		if (isExpeditedDownload(cs)) {
			long value = littleEndian(b, downloadSize(cs));
			if (index == BOOT_COMMAND && sub == 1) {
				if (!bootCommand((int) value)) {
					return abort(BOOT_NODE, index, sub, ABORT_DEVICE_STATE);
				}
			} else if (index == PROGRAM_DATA && sub == 1) {
				if (!loggedIn) {
					return abort(BOOT_NODE, index, sub, ABORT_DEVICE_STATE);
				}
				expectedLength = (int) value;
				image.reset();
				nextToggle = 0;
				imageComplete = false;
				log.accept("CAN: " + bootTarget + " download of " + value + " bytes");
			} else {
				objects.put(key(index, sub), new Entry(downloadSize(cs), value));
			}
			return response(BOOT_NODE, CS_DOWNLOAD_RESPONSE, index, sub, 0);
		}
		if (cs == CS_ABORT) {
			log.accept(String.format("CAN: PC aborted the %s download at 0x%04X:%02X", bootTarget, index, sub));
			return null;
		}
		return abort(BOOT_NODE, index, sub, ABORT_UNKNOWN_COMMAND);
	}

	private boolean bootCommand(int command) {
		switch (command) {
		case 1:
			loggedIn = true;
			expectedLength = -1;
			image.reset();
			imageComplete = false;
			imageSaved.put(bootTarget, false);
			log.accept("CAN: " + bootTarget + " bootloader login");
			return true;
		case 0x83:
			if (!loggedIn || !imageComplete) {
				log.accept("CAN: " + bootTarget + " save refused, no complete image");
				return false;
			}
			imageSaved.put(bootTarget, true);
			log.accept(String.format("CAN: %s image saved, %d bytes, CRC %04X (the image carries no version, version kept)",
					bootTarget, image.size(), CabinModuleStandIn.crc16(image.toByteArray(), image.size())));
			return true;
		case 2:
			log.accept("CAN: " + bootTarget + " bootloader logout, application restarts");
			loggedIn = false;
			bootTarget = null;
			return true;
		default:
			log.accept("CAN: unknown bootloader command " + command);
			return false;
		}
	}

	private String segment(byte[] b) {
		int cs = b[0] & 0xFF;
		if (!loggedIn || expectedLength < 0) {
			log.accept("CAN: data segment without login and size, aborted");
			return abort(BOOT_NODE, PROGRAM_DATA, 1, ABORT_DEVICE_STATE);
		}
		int toggle = cs & 0x10;
		if (toggle != nextToggle) {
			log.accept("CAN: data segment with the wrong toggle bit, aborted");
			return abort(BOOT_NODE, PROGRAM_DATA, 1, ABORT_TOGGLE);
		}
		boolean last = (cs & 0x01) != 0;
		int bytes = last ? 7 - ((cs >> 1) & 0x07) : 7;
		// the stop frame after an image of a multiple of 7 bytes carries no data
		int take = Math.max(0, Math.min(bytes, expectedLength - image.size()));
		image.write(b, 1, take);
		nextToggle ^= 0x10;
		if (last) {
			imageComplete = image.size() == expectedLength;
			log.accept(String.format("CAN: %s download ended, %d of %d bytes", bootTarget, image.size(), expectedLength));
		}
		return frame(SDO_RESPONSE + BOOT_NODE, new byte[] { (byte) (0x20 | toggle), 0, 0, 0, 0, 0, 0, 0 });
	}

	private static boolean isExpeditedDownload(int cs) {
		// 001x nnes with e = 1: 0x22 (size not given), 0x23, 0x27, 0x2B, 0x2F
		return (cs & 0xF2) == 0x22;
	}

	private static int downloadSize(int cs) {
		return (cs & 0x01) != 0 ? 4 - ((cs >> 2) & 0x03) : 4;
	}

	private static long littleEndian(byte[] b, int size) {
		long value = 0;
		for (int i = size - 1; i >= 0; i--) {
			value = value << 8 | (b[4 + i] & 0xFF);
		}
		return value;
	}

	private static String text(byte[] b, int size) {
		return new String(b, 4, size, StandardCharsets.US_ASCII);
	}

	private static String response(int node, int cs, int index, int sub, long value) {
		return frame(SDO_RESPONSE + node, new byte[] { (byte) cs, (byte) index, (byte) (index >> 8), (byte) sub,
				(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
	}

	private static String abort(int node, int index, int sub, int code) {
		return response(node, CS_ABORT, index, sub, code);
	}

	private static String frame(int cobId, byte[] data) {
		StringBuilder sb = new StringBuilder(String.format("SDO:%04X=", cobId));
		for (byte x : data) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] parseHex(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return bytes;
	}
}
