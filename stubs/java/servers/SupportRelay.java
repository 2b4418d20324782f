/*
 * Stand-in for the remote-support relay server, so Help > Request remote support (machine side,
 * SyncManager, "sync.example:9090") and Help > Give remote support (technician side,
 * RemoteModelCommunication, "remote.host.example:9091") can meet without the real server.
 * stubs/hosts maps both names to 127.0.0.1; this program listens there only.
 *
 * Protocol (shared/notes/device-protocol.md section 4), one line per message:
 * - machine side: first line "*<serial>:<pin>" in clear; the machine then waits.
 * - technician side: first line "*<serial>:" + XOR("ACME:<user>:<password>", pin)
 *   (ConnectRespondMessage, EncryptUtils). Refusals use the codes SupportRespondDialog.codeToString
 *   knows: E:3 no machine with that serial is waiting, E:5 wrong PIN (the text does not decrypt to
 *   "ACME:"), E:4 wrong user name or password, E:9 the machine is already in a session.
 * - on success the machine gets "*<serial>" (what it waits for; the technician's login line, which
 *   carries the password, is not passed on), then every line is relayed both ways byte for byte.
 *   Both ends XOR with the same PIN, so nothing is re-encrypted. When one side drops, the other
 *   gets E:8 (the other party ended the session) and is closed.
 *
 * Only the user name and password given on the command line are accepted; there is no default.
 *
 * Run: java -cp target/classes servers.SupportRelay --user NAME --password PW [options], see usage().
 */
package servers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SupportRelay {

	static final int DEFAULT_PORT_MACHINE = 9090;
	static final int DEFAULT_PORT_TECHNICIAN = 9091;

	/** Time a new connection has to send its first line. */
	private static final int FIRST_LINE_TIMEOUT_MS = 30_000;
	/** Time a side is given to read a closing E: line and hang up before it is closed. */
	private static final int CLOSE_DELAY_MS = 5_000;
	/** Longest line relayed; the model message (base64 parameter file) is far below this. */
	private static final int MAX_LINE = 8 * 1024 * 1024;

	static final int E_SERIAL = 3;
	static final int E_USER = 4;
	static final int E_PIN = 5;
	static final int E_REMOTE = 8;
	static final int E_IN_USE = 9;

	private static final String LOGIN_PREFIX = "ACME:";
	/** The program writes and reads with the platform charset (AbstractSerialCommunication). */
	private static final Charset WIRE = Charset.defaultCharset();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private final byte[] user;
	private final byte[] password;
	/** Machines by serial, waiting or in a session. Guarded by itself, as are all peer links. */
	private final Map<Integer, Conn> machines = new HashMap<>();
	private final ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "closer");
		t.setDaemon(true);
		return t;
	});
	private int nextId = 1;

	SupportRelay(String user, String password) {
		this.user = user.getBytes(StandardCharsets.UTF_8);
		this.password = password.getBytes(StandardCharsets.UTF_8);
	}

	/** One accepted socket, either side. Its reader runs on its own thread. */
	private final class Conn {
		final int id;
		final boolean machine;
		final Socket socket;
		final InputStream in;
		final OutputStream out;
		int serial;
		String pin;
		/** The other side of the session, null while waiting or after it ended. */
		Conn peer;
		/** True while this machine is listed in machines. */
		boolean listed;
		/** True once an E: line was sent as the answer to the first line. */
		boolean answered;
		long linesRelayed;

		Conn(int id, boolean machine, Socket socket) throws IOException {
			this.id = id;
			this.machine = machine;
			this.socket = socket;
			this.in = new BufferedInputStream(socket.getInputStream());
			this.out = socket.getOutputStream();
		}

		String name() {
			return (machine ? "machine #" : "technician #") + id;
		}

		/** Writes one line, which ends with '\n'. False if the socket is gone. */
		synchronized boolean send(byte[] line) {
			try {
				out.write(line);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		boolean sendLine(String text) {
			return send((text + "\n").getBytes(WIRE));
		}

		/** Sends a last line, then lets the program hang up; closes the socket a little later. */
		void sendLast(String text) {
			sendLine(text);
			try {
				socket.shutdownOutput();
			} catch (IOException e) {
				// already closed
			}
			closer.schedule(this::close, CLOSE_DELAY_MS, TimeUnit.MILLISECONDS);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		/**
		 * Reads one line with its '\n' (a '\r' before it is kept, it belongs to the line), or null
		 * at end of stream. A last line without '\n' is dropped.
		 */
		byte[] readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream(128);
			int b;
			while ((b = in.read()) >= 0) {
				line.write(b);
				if (b == '\n') {
					return line.toByteArray();
				}
				if (line.size() > MAX_LINE) {
					throw new IOException("line longer than " + MAX_LINE + " bytes");
				}
			}
			return null;
		}

		void run() {
			String reason = "closed";
			try {
				socket.setSoTimeout(FIRST_LINE_TIMEOUT_MS);
				byte[] first = readLine();
				if (first == null) {
					return;
				}
				socket.setSoTimeout(0);
				String text = strip(new String(first, WIRE));
				if (machine ? !register(text) : !login(text)) {
					if (!answered) {
						return; // nothing to say to it: close now
					}
					// refused with an E: line: read and drop whatever comes until it hangs up
				}
				byte[] line;
				while ((line = readLine()) != null) {
					Conn p;
					synchronized (machines) {
						p = peer;
					}
					if (p != null && p.send(line)) {
						linesRelayed++;
					}
				}
			} catch (SocketTimeoutException e) {
				reason = "sent no first line within " + FIRST_LINE_TIMEOUT_MS / 1000 + " s";
			} catch (IOException e) {
				reason = "closed (" + e.getMessage() + ")";
			} catch (RuntimeException e) {
				reason = "failed: " + e;
			} finally {
				ended(reason);
			}
		}

		/** Machine side: "*<serial>:<pin>". */
		boolean register(String text) {
			int colon = text.indexOf(':');
			if (!text.startsWith("*") || colon < 2 || colon == text.length() - 1) {
				log(name() + ": bad first line, closing");
				return false;
			}
			try {
				serial = Integer.parseInt(text.substring(1, colon));
			} catch (NumberFormatException e) {
				log(name() + ": bad serial in first line, closing");
				return false;
			}
			pin = text.substring(colon + 1);
			Conn old;
			synchronized (machines) {
				old = machines.get(serial);
				if (old != null && old.peer != null) {
					answered = true;
				} else {
					if (old != null) {
						old.listed = false;
					}
					machines.put(serial, this);
					listed = true;
				}
			}
			if (answered) {
				log(name() + ": serial " + serial + " is already in a session, refused (E:" + E_IN_USE + ")");
				sendLast("E:" + E_IN_USE);
				return false;
			}
			if (old != null) {
				log(old.name() + ": replaced by " + name() + " for serial " + serial + ", closing");
				old.close();
			}
			log(name() + ": serial " + serial + " waits for a technician");
			return true;
		}

		/** Technician side: "*<serial>:" + XOR("ACME:user:password", pin). */
		boolean login(String text) {
			int colon = text.indexOf(':');
			Integer wanted = null;
			if (text.startsWith("*") && colon > 1) {
				try {
					wanted = Integer.valueOf(text.substring(1, colon));
				} catch (NumberFormatException e) {
					// refused below as an unknown serial
				}
			}
			Conn m;
			int refusal = 0;
			String who = "";
			synchronized (machines) {
				m = wanted == null ? null : machines.get(wanted);
				if (m == null) {
					refusal = E_SERIAL;
				} else {
					String clear = xor(text.substring(colon + 1), m.pin);
					if (!clear.startsWith(LOGIN_PREFIX)) {
						refusal = E_PIN;
					} else {
						String rest = clear.substring(LOGIN_PREFIX.length());
						int sep = rest.indexOf(':');
						who = sep < 0 ? rest : rest.substring(0, sep);
						boolean userOk = MessageDigest.isEqual(user, who.getBytes(StandardCharsets.UTF_8));
						boolean passwordOk = sep >= 0
								&& MessageDigest.isEqual(password, rest.substring(sep + 1).getBytes(StandardCharsets.UTF_8));
						if (!userOk || !passwordOk) {
							refusal = E_USER;
						} else if (m.peer != null) {
							refusal = E_IN_USE;
						} else {
							m.peer = this;
							peer = m;
							serial = m.serial;
						}
					}
				}
			}
			String target = wanted == null ? "(no serial)" : "serial " + wanted;
			if (refusal != 0) {
				String why = refusal == E_SERIAL ? "no machine waiting"
						: refusal == E_PIN ? "wrong PIN"
						: refusal == E_USER ? "wrong user or password (user '" + printable(who) + "')"
						: "machine already in a session";
				log(name() + ": " + target + ": " + why + ", refused (E:" + refusal + ")");
				answered = true;
				sendLast("E:" + refusal);
				return false;
			}
			log(name() + ": user '" + printable(who) + "' logged in, session with " + m.name() + " for " + target);
			// What SyncManager waits for before it sends the model; same text as ModelRequestMessage.
			if (!m.sendLine("*" + m.serial)) {
				log(m.name() + ": gone before the session started");
			}
			return true;
		}

		void ended(String reason) {
			Conn p;
			boolean wasWaiting;
			synchronized (machines) {
				p = peer;
				peer = null;
				wasWaiting = listed && p == null;
				unlist(this);
				if (p != null) {
					p.peer = null;
					unlist(p);
				}
			}
			if (p != null) {
				log(name() + ": " + reason + "; session for serial " + serial + " ended (lines relayed: " + linesRelayed
						+ " from " + name() + ", " + p.linesRelayed + " from " + p.name() + "), " + p.name() + " gets E:" + E_REMOTE);
				p.sendLast("E:" + E_REMOTE);
			} else if (wasWaiting) {
				log(name() + ": serial " + serial + " " + reason + ", no longer waiting");
			} else {
				log(name() + ": " + reason);
			}
			close();
		}
	}

	/** Takes a machine off the list; call with the machines lock held. */
	private void unlist(Conn c) {
		if (c.listed) {
			machines.remove(c.serial, c);
			c.listed = false;
		}
	}

	/** EncryptUtils.encrypt: XOR with the PIN's characters in turn, keeping a character whose result would be CR or LF. */
	static String xor(String s, String pin) {
		if (pin == null || pin.isEmpty()) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char e = (char) (s.charAt(i) ^ pin.charAt(i % pin.length()));
			sb.append(e != '\n' && e != '\r' ? e : s.charAt(i));
		}
		return sb.toString();
	}

	private static String strip(String line) {
		int end = line.length();
		while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
			end--;
		}
		return line.substring(0, end);
	}

	/** For the log: a user name as typed, control characters shown as '?'. */
	private static String printable(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(c < 0x20 || c == 0x7f ? '?' : c);
		}
		return sb.length() > 40 ? sb.substring(0, 40) + "..." : sb.toString();
	}

	private void listen(int port, boolean machineSide) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					socket.setTcpNoDelay(true);
					int id;
					synchronized (this) {
						id = nextId++;
					}
					Conn c = new Conn(id, machineSide, socket);
					log(c.name() + ": connected from " + socket.getRemoteSocketAddress());
					Thread t = new Thread(c::run, c.name());
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					log("accept on port " + port + " failed: " + e.getMessage());
				}
			}
		}, "accept-" + port);
		acceptor.start();
	}

	static synchronized void log(String message) {
		System.out.println(LocalTime.now().format(TIME) + " " + message);
	}

	private static void usage() {
		System.out.println("usage: java -cp target/classes servers.SupportRelay --user NAME --password PW [options]\n"
				+ "  --user NAME             the one technician user name accepted (required)\n"
				+ "  --password PW           that user's password (required)\n"
				+ "  --port-machine N        machine side, Help > Request remote support (default " + DEFAULT_PORT_MACHINE + ")\n"
				+ "  --port-technician N     technician side, Help > Give remote support (default " + DEFAULT_PORT_TECHNICIAN + ")\n"
				+ "Both ports listen on 127.0.0.1 only.");
	}

	public static void main(String[] args) throws IOException {
		String user = null;
		String password = null;
		int portMachine = DEFAULT_PORT_MACHINE;
		int portTechnician = DEFAULT_PORT_TECHNICIAN;
		try {
			for (int i = 0; i < args.length; i++) {
				switch (args[i]) {
				case "--user":
					user = args[++i];
					break;
				case "--password":
					password = args[++i];
					break;
				case "--port-machine":
					portMachine = Integer.parseInt(args[++i]);
					break;
				case "--port-technician":
					portTechnician = Integer.parseInt(args[++i]);
					break;
				case "--help":
					usage();
					return;
				default:
					throw new IllegalArgumentException("unknown option " + args[i]);
				}
			}
			if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
				throw new IllegalArgumentException("--user and --password are required: no user is built in");
			}
			if (user.contains(":")) {
				throw new IllegalArgumentException("the user name must not contain ':' (the login text is ACME:user:password)");
			}
			for (int port : new int[] { portMachine, portTechnician }) {
				if (port < 1 || port > 65535) {
					throw new IllegalArgumentException("port out of range: " + port);
				}
			}
			if (portMachine == portTechnician) {
				throw new IllegalArgumentException("the two ports must differ");
			}
		} catch (RuntimeException e) {
			System.err.println(e instanceof ArrayIndexOutOfBoundsException ? "option needs a value" : e.getMessage());
			usage();
			System.exit(2);
		}
		SupportRelay relay = new SupportRelay(user, password);
		relay.listen(portMachine, true);
		relay.listen(portTechnician, false);
		log("support relay on 127.0.0.1: machines on " + portMachine + ", technicians on " + portTechnician
				+ ", accepting user '" + user + "'");
	}
}
