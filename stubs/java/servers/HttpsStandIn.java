/*
 * Stand-in for the two HTTPS servers MicroConf talks to, so the program can be run and tested
 * without them (shared/notes/servers-and-checks.md 1C, 1D):
 *
 *  - the licence backend of the ePS/AGW "Add license" dialog, https://licensing.example/license/
 *    (LicenseHttpsClientService). It ALWAYS REFUSES: GET /license/key/<key> answers 404 (the
 *    program shows "This license does not exist..."), PUT /license/activate/<key> answers 400 with
 *    an error body {"title","detail","errors":{"activationKey":[...]}} that
 *    LicenseErrorResponseModel parses. It never answers 200 and never sends a licenseKey: only the
 *    device may unlock ePS, and no stand-in grants a licence.
 *  - the parameter-file download, https://software.example/products/dc2/dl/ParameterFiles.zip
 *    (FindParametersCtrl) and https://downloads.example/... (ZipFileDownloadHandler.main): a zip
 *    built in memory at start-up from the files of one folder (default stubs/parameterfiles), one
 *    entry per file, named as the file. File > Find parameters > Load opens the entry whose name
 *    equals the typed article number (e.g. "251210-A"), so the files carry no extension.
 *
 * Every other request answers 404. The host names resolve to 127.0.0.1 through stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts); the program trusts the stand-in's self-signed certificate
 * (SAN licensing.example, software.example, downloads.example, localhost) through
 * -Djavax.net.ssl.trustStore=stubs/https-truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 * The server listens on 127.0.0.1 only; the URLs carry no port, so the default is 443 (binding it
 * needs root). One line is printed per request.
 *
 * Run: java -cp target/classes servers.HttpsStandIn [options], see usage().
 */
package servers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class HttpsStandIn {

	static final int DEFAULT_PORT = 443;
	static final String DEFAULT_KEYSTORE = "stubs/https-keystore.p12";
	static final String DEFAULT_PASSWORD = "changeit";
	static final String DEFAULT_FILES = "stubs/parameterfiles";

	static final String LICENSE_KEY_PATH = "/license/key/";
	static final String LICENSE_ACTIVATE_PATH = "/license/activate/";
	static final String ZIP_PATH = "/products/dc2/dl/ParameterFiles.zip";

	/** Answer to every key look-up: the key is unknown. */
	static final String KEY_NOT_FOUND = "{\"title\":\"Not Found\",\"status\":404,"
			+ "\"detail\":\"No licence with this activation key.\"}";
	/**
	 * Answer to every activation. The program shows the title and the "errors" values (the detail
	 * is parsed but not shown); an "errors" map must be present, or the program throws.
	 */
	static final String ACTIVATION_REFUSED = "{\"title\":\"Activation refused\",\"status\":400,"
			+ "\"detail\":\"This licensing stand-in activates no licence.\","
			+ "\"errors\":{\"activationKey\":[\"Unknown activation key.\"]}}";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private final byte[] zip;

	private HttpsStandIn(byte[] zip) {
		this.zip = zip;
	}

	/** The regular, non-hidden files of the folder (not its subfolders), sorted by name. */
	static List<Path> parameterFiles(Path folder) throws IOException {
		try (Stream<Path> files = Files.list(folder)) {
			return files.filter(Files::isRegularFile)
					.filter(p -> !p.getFileName().toString().startsWith("."))
					.sorted()
					.collect(Collectors.toList());
		}
	}

	/** A zip of the given files, each entry named as its file, without folders. */
	static byte[] buildZip(List<Path> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (Path file : files) {
				ZipEntry entry = new ZipEntry(file.getFileName().toString());
				entry.setTime(Files.getLastModifiedTime(file).toMillis());
				out.putNextEntry(entry);
				out.write(Files.readAllBytes(file));
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static SSLContext sslContext(Path keystore, char[] password) throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void serve(int port, SSLContext ssl, int entries) throws IOException {
		HttpsServer server = HttpsServer.create(
				new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		log(String.format("HTTPS stand-in on 127.0.0.1:%d: licence backend (always refuses) under /license/, "
				+ "%s (%d files, %d bytes)", port, ZIP_PATH, entries, zip.length));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath(); // decoded: "%20" becomes " "
		int status;
		long length;
		try {
			drain(exchange.getRequestBody());
			if (path.startsWith(LICENSE_KEY_PATH) && (method.equals("GET") || method.equals("HEAD"))) {
				status = 404;
				length = send(exchange, status, "application/json; charset=utf-8", KEY_NOT_FOUND);
			} else if (path.startsWith(LICENSE_ACTIVATE_PATH) && method.equals("PUT")) {
				status = 400;
				length = send(exchange, status, "application/json; charset=utf-8", ACTIVATION_REFUSED);
			} else if (path.startsWith("/license/")) {
				status = 404;
				length = send(exchange, status, "application/json; charset=utf-8",
						"{\"title\":\"Not Found\",\"status\":404}");
			} else if (path.equals(ZIP_PATH) && (method.equals("GET") || method.equals("HEAD"))) {
				status = 200;
				length = send(exchange, status, "application/zip", zip);
			} else {
				status = 404;
				length = send(exchange, status, "text/plain; charset=utf-8", "Not Found\n");
			}
		} finally {
			exchange.close();
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		log(String.format("%s %s https://%s%s -> %d (%d bytes)", exchange.getRemoteAddress().getAddress().getHostAddress(),
				method, host == null ? "?" : host, exchange.getRequestURI().getRawPath(), status, length));
	}

	private static void drain(InputStream body) throws IOException {
		byte[] buffer = new byte[4096];
		while (body.read(buffer) >= 0) {
			// discard: nothing the program sends is kept
		}
	}

	private static long send(HttpExchange exchange, int status, String type, String body) throws IOException {
		return send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static long send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		return head ? 0 : body.length;
	}

	static synchronized void log(String message) {
		System.out.println(LocalTime.now().format(TIME) + " " + message);
	}

	private static void usage() {
		System.out.println("usage: java -cp target/classes servers.HttpsStandIn [options]\n"
				+ "  --port N             listen on 127.0.0.1:N (default " + DEFAULT_PORT + ", the port of the program's https URLs; needs root)\n"
				+ "  --keystore FILE      PKCS12 key store with the server certificate (default " + DEFAULT_KEYSTORE + ")\n"
				+ "  --storepass P        password of the key store and its key (default " + DEFAULT_PASSWORD + ")\n"
				+ "  --files DIR          parameter files served as " + ZIP_PATH + " (default " + DEFAULT_FILES + ")");
	}

	public static void main(String[] args) throws Exception {
		int port = DEFAULT_PORT;
		String keystore = DEFAULT_KEYSTORE;
		String password = DEFAULT_PASSWORD;
		String files = DEFAULT_FILES;
		try {
			for (int i = 0; i < args.length; i++) {
				switch (args[i]) {
				case "--port":
					port = Integer.parseInt(args[++i]);
					break;
				case "--keystore":
					keystore = args[++i];
					break;
				case "--storepass":
					password = args[++i];
					break;
				case "--files":
					files = args[++i];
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
			if (!Files.isRegularFile(Paths.get(keystore))) {
				throw new IllegalArgumentException("no key store " + keystore);
			}
			if (!Files.isDirectory(Paths.get(files))) {
				throw new IllegalArgumentException("no folder " + files);
			}
		} catch (RuntimeException e) {
			System.err.println(e instanceof ArrayIndexOutOfBoundsException ? "option needs a value" : e.getMessage());
			usage();
			System.exit(2);
		}
		List<Path> parameterFiles = new ArrayList<>(parameterFiles(Paths.get(files)));
		if (parameterFiles.isEmpty()) {
			log("warning: no files in " + files + ", the zip is empty");
		}
		for (Path file : parameterFiles) {
			log("zip entry " + file.getFileName() + " (" + Files.size(file) + " bytes)");
		}
		HttpsStandIn standIn = new HttpsStandIn(buildZip(parameterFiles));
		standIn.serve(port, sslContext(Paths.get(keystore), password.toCharArray()), parameterFiles.size());
	}
}
