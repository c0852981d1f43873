/*
 * Stand-in for the servers the app names by host, on 127.0.0.1 only (the app's JVM reaches it
 * through stubs/hosts and the trust store that stubs/run.sh makes):
 *  - port 80: the captive portal and its WISPr gateway. The probe page
 *    (www.apple.com/library/test/success.html) says "Success" only while a session is logged in;
 *    otherwise every page is the captive page with WISPr redirect XML. POST /login checks
 *    stubs/accounts.txt; any other page of 88.wifi or 88.gov logs the session off.
 *  - port 443: the hot spot list service (hotspots.example), answering from stubs/hotspots.txt the
 *    rows changed after ?timestamp=, and the QoS feedback receiver (feedback.example), which stores
 *    each posted wisper row of eleven fields in the file given as the last argument and refuses
 *    any other with 400.
 * Run: java stubs/server/StubServer.java KEYSTORE PASSWORD FEEDBACK_FILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * main opens the portal, then loads the PKCS12 key store and opens the two HTTPS contexts. The
 * loggedIn flag ties the portal handlers together: login sets it only when it finds the user's
 * right password on a line whose code is 50, so the probe then answers Success until any other
 * 88.wifi or 88.gov page clears it. A wrong password still answers code 100 with ReplyMessage 22,
 * and an unknown user gets 100 with 50. Hot spot stamps are compared as strings, so a row stamped
 * exactly at ?timestamp= is skipped, and next stays at the request's stamp when no row is newer.
 */
public class StubServer {
	private static final Path STUBS = Paths.get("stubs");
	private static final String LOGOFF_URL = "http://88.wifi";
	private static volatile boolean loggedIn = false;
	private static Path feedbackFile;

	public static void main(String[] args) throws Exception {
		feedbackFile = Paths.get(args[2]);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StubServer::portal);
		http.start();

		char[] password = args[1].toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/HOTSPOTS/IGetHotspotsPAMS.do", StubServer::hotspots);
		https.createContext("/PWLAN/receiver/qoeReceiver", StubServer::feedback);
		https.start();
		System.out.println("stub server up");
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceFirst(":\\d+$", "");
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String wispr(String inner) {
		return "<html><head><title>Wi-Fi</title></head><body>Wi-Fi login\n<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + inner
				+ "</WISPAccessGatewayParam>-->\n</body></html>";
	}

	private static synchronized void portal(HttpExchange ex) throws IOException {
		String host = host(ex);
		String path = ex.getRequestURI().getPath();
		if ((host.equals("88.wifi") || host.equals("88.gov")) && path.equals("/login") && ex.getRequestMethod().equals("POST")) {
			Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			send(ex, 200, "text/html", wispr(login(fields.get("UserName"), fields.get("Password"))));
		} else if (host.equals("88.wifi") || host.equals("88.gov")) {
			loggedIn = false;
			send(ex, 200, "text/html", wispr("<LogoffReply><MessageType>130</MessageType><ResponseCode>150</ResponseCode></LogoffReply>"));
		} else if (loggedIn) {
			send(ex, 200, "text/html", "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
		} else {
			send(ex, 200, "text/html", wispr("<Redirect><AccessProcedure>1.0</AccessProcedure><AccessLocation>stub</AccessLocation>"
					+ "<LocationName>stub</LocationName><LoginURL>http://88.wifi/login</LoginURL>"
					+ "<AbortLoginURL>" + LOGOFF_URL + "</AbortLoginURL><MessageType>100</MessageType>"
					+ "<ResponseCode>0</ResponseCode></Redirect>"));
		}
	}

	/** accounts.txt: one "username password responsecode" a line; the code is what a right password gets. */
	private static String login(String user, String password) throws IOException {
		String code = "100";
		String reply = "50"; // no such account
		for (String line : Files.readAllLines(STUBS.resolve("accounts.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && f[0].equals(user)) {
				if (f[1].equals(password)) {
					code = f[2];
					reply = null;
				} else {
					reply = "22"; // wrong password
				}
			}
		}
		loggedIn = code.equals("50");
		return "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>" + code + "</ResponseCode>"
				+ (reply == null ? "" : "<ReplyMessage>" + reply + "</ReplyMessage>")
				+ (loggedIn ? "<LogoffURL>" + LOGOFF_URL + "</LogoffURL>" : "") + "</AuthenticationReply>";
	}

	private static String attr(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/**
	 * hotspots.txt: tab-separated, one row a line: changed (yyyyMMddHHmmss), status, hn,
	 * provider_id, provider_name, hotspot_id, hotspot_name, address, multissid, lon, lat.
	 */
	private static void hotspots(HttpExchange ex) throws IOException {
		if (!host(ex).equals("hotspots.example") || ex.getRequestHeaders().getFirst("X-CMS-SPAUTH") == null) {
			send(ex, 401, "text/plain", "");
			return;
		}
		String query = ex.getRequestURI().getQuery();
		String since = query == null ? "" : query.replaceFirst("^.*timestamp=([0-9]*).*$", "$1");
		String[] names = {"hn", "provider_id", "provider_name", "hotspot_id", "hotspot_name", "address", "multissid", "lon", "lat"};
		String next = since;
		StringBuilder rows = new StringBuilder();
		List<String> lines = Files.readAllLines(STUBS.resolve("hotspots.txt"));
		for (String line : lines) {
			String[] f = line.split("\t");
			if (f.length != 11 || f[0].compareTo(since) <= 0) {
				continue;
			}
			rows.append("<hotspot status=\"").append(f[1]).append('"');
			for (int i = 0; i < names.length; i++) {
				rows.append(' ').append(names[i]).append("=\"").append(attr(f[i + 2])).append('"');
			}
			rows.append("/>\n");
			if (f[0].compareTo(next) > 0) {
				next = f[0];
			}
		}
		send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hotspots next=\"" + next + "\">\n" + rows + "</hotspots>\n");
	}

	private static synchronized void feedback(HttpExchange ex) throws IOException {
		String row = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("wisper");
		// A row is eleven comma-separated fields; the receiver refuses anything else.
		if (!host(ex).equals("feedback.example") || !ex.getRequestMethod().equals("POST") || row == null
				|| row.split(",", -1).length != 11) {
			send(ex, 400, "text/plain", "");
			return;
		}
		Files.write(feedbackFile, (row + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		send(ex, 200, "text/plain", "OK");
	}
}
