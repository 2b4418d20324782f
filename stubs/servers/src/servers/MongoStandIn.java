/*
 * Stand-in for the program's MongoDB server: an in-memory mongo-java-server on 127.0.0.1, by
 * default on the port DataBaseHandler uses (3306). mongo-java-server has no login, so this
 * launcher adds the SCRAM-SHA-1 exchange the program's driver uses and accepts only the
 * user/password pair given on its own command line.
 * Options: --user NAME --password PW (required), --port N, and --latest VERSION [--url URL] to put
 * an "updateinfo" document in place for the program's update check at start.
 */
package servers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.mongodb.BasicDBObject;
import com.mongodb.Mongo;
import com.mongodb.WriteConcern;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.netty.channel.Channel;

public final class MongoStandIn extends MemoryBackend {

	private static final int ITERATIONS = 4096;

	private final String user;
	private final String password;
	private final byte[] salt = new byte[16];
	/** Per connection: the first two messages of its SCRAM exchange, until it is done. */
	private final Map<Channel, String[]> conversations = new HashMap<Channel, String[]>();

	private MongoStandIn(String user, String password) {
		this.user = user;
		this.password = password;
		new SecureRandom().nextBytes(salt);
	}

	@Override
	public Document handleCommand(Channel channel, String database, String command, Document query) {
		try {
			// The command's mechanism field and the database argument are never read here: every
			// saslStart is answered as SCRAM-SHA-1 and checked against the single user and
			// password given on the command line, whereas MongoDB uses the mechanism the command
			// names and looks the user up in that database's stored users.
			if (command.equalsIgnoreCase("saslStart")) {
				String clientFirst = new String(payload(query), StandardCharsets.UTF_8);
				String clientFirstBare = clientFirst.substring(clientFirst.indexOf("n="));
				String name = attribute(clientFirstBare, "n");
				byte[] nonce = new byte[18];
				new SecureRandom().nextBytes(nonce);
				String serverFirst = "r=" + attribute(clientFirstBare, "r") + Base64.getEncoder().encodeToString(nonce) + ",s="
						+ Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
				synchronized (conversations) {
					conversations.put(channel, new String[] { name, clientFirstBare, serverFirst });
				}
				return reply(serverFirst.getBytes(StandardCharsets.UTF_8), false);
			}
			if (command.equalsIgnoreCase("saslContinue")) {
				String[] conversation;
				synchronized (conversations) {
					conversation = conversations.remove(channel);
				}
				if (conversation == null) {
					// the client's closing message after the server's signature
					return reply(new byte[0], true);
				}
				String clientFinal = new String(payload(query), StandardCharsets.UTF_8);
				String withoutProof = clientFinal.substring(0, clientFinal.indexOf(",p="));
				String authMessage = conversation[1] + "," + conversation[2] + "," + withoutProof;
				byte[] saltedPassword = saltedPassword(conversation[0].equals(user) ? password : "");
				byte[] clientKey = hmac(saltedPassword, "Client Key");
				byte[] clientSignature = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
				byte[] proof = Base64.getDecoder().decode(attribute(clientFinal, "p"));
				for (int i = 0; i < proof.length; i++) {
					proof[i] ^= clientSignature[i];
				}
				if (!conversation[0].equals(user) || !MessageDigest.isEqual(proof, clientKey)) {
					System.out.println("login refused for " + conversation[0]);
					Document refused = new Document("ok", 0.0);
					refused.put("errmsg", "Authentication failed.");
					refused.put("code", 18);
					return refused;
				}
				System.out.println("login " + conversation[0]);
				String serverFinal = "v=" + Base64.getEncoder().encodeToString(hmac(hmac(saltedPassword, "Server Key"), authMessage));
				synchronized (conversations) {
					conversations.put(channel, null);
					conversations.remove(channel);
				}
				return reply(serverFinal.getBytes(StandardCharsets.UTF_8), false);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return super.handleCommand(channel, database, command, query);
	}

	private static byte[] payload(Document query) {
		Object payload = query.get("payload");
		return payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload;
	}

	private static String attribute(String message, String name) {
		for (String part : message.split(",")) {
			if (part.startsWith(name + "=")) {
				return part.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static Document reply(byte[] payload, boolean done) {
		Document reply = new Document("conversationId", 1);
		reply.put("done", done);
		reply.put("payload", new BinData(payload));
		reply.put("ok", 1.0);
		return reply;
	}

	/** SCRAM-SHA-1 as MongoDB does it: the password is first hashed as MD5(user:mongo:password). */
	private byte[] saltedPassword(String secret) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest((user + ":mongo:" + secret).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02x", b));
		}
		PBEKeySpec spec = new PBEKeySpec(hex.toString().toCharArray(), salt, ITERATIONS, 160);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}

	private static byte[] hmac(byte[] key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		int port = 3306;
		String user = null;
		String password = null;
		String latest = null;
		String url = "https://software.vendor.example/download/product/dc2";
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--port":
				port = Integer.parseInt(args[++i]);
				break;
			case "--user":
				user = args[++i];
				break;
			case "--password":
				password = args[++i];
				break;
			case "--latest":
				latest = args[++i];
				break;
			case "--url":
				url = args[++i];
				break;
			default:
				throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		if (user == null || password == null) {
			throw new IllegalArgumentException("--user and --password are required");
		}
		MongoServer server = new MongoServer(new MongoStandIn(user, password));
		server.bind("127.0.0.1", port);
		System.out.println("MongoDB stand-in on 127.0.0.1:" + port);
		if (latest != null) {
			Mongo client = new Mongo("127.0.0.1", port);
			client.getDB("microconf").authenticate(user, password.toCharArray());
			client.getDB("microconf").getCollection("updateinfo").insert(new BasicDBObject("latest", latest)
					.append("url", url).append("revision", "").append("swedishOnly", "false"), WriteConcern.SAFE);
			client.close();
			System.out.println("updateinfo: latest " + latest + " at " + url);
		}
	}
}
