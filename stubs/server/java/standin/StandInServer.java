/*
 * Serves an HTTP API on the loopback address that handle routes by path. It offers song and video
 * XML feeds and thumbnails built from catalogue.txt and thumbs/, MD5-signed song stream URLs, user
 * registrations kept in a list, and an OAuth-style Twitter sign-in with status updates. While
 * failing is set every request gets 500. reset reloads the catalogue and salt but keeps
 * registrations, tweets and tokens.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the content server behind Constant's URLs and StreamDataHelper, and for Twitter's
 * API, which can't be had here. It runs on this machine (127.0.0.1) with the JDK's HTTP server:
 * the song and video feeds and thumbnails from catalogue.txt and thumbs/, the signed stream URLs,
 * the users' registrations, and Twitter's sign-in (request token, authorize page, access token) and
 * status updates.
 */
public class StandInServer {
	static final String STORE_FRONT = "46";
	static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	HttpServer server;
	int port;
	/** Catalogue rows: type, content id, track, album, year, thumbnail. */
	public final List<String[]> catalogue = Collections.synchronizedList(new ArrayList<String[]>());
	/** Each registration received: name, email, city, regId. */
	public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Every status posted to Twitter, as "screen name: text". */
	public final List<String> tweets = Collections.synchronizedList(new ArrayList<String>());
	/** The salt of the stream requests' auth, the same as the app's unless set otherwise. */
	public volatile String salt;
	/** While set, every request gets a 500 answer. */
	public volatile boolean failing;
	final Map<String, String> requestTokens = Collections.synchronizedMap(new HashMap<String, String>());
	final Map<String, String> verifiers = Collections.synchronizedMap(new HashMap<String, String>());
	final Map<String, String> accessTokens = Collections.synchronizedMap(new HashMap<String, String>());
	int issued;

	public StandInServer() throws IOException {
		reset();
	}

	/** Back to its first state: answering, the catalogue loaded, the salt from its setting. */
	public void reset() throws IOException {
		failing = false;
		salt = System.getProperty("juniorbzone.salt", "SALT_PLACEHOLDER");
		catalogue.clear();
		for (String line : new String(resource("catalogue.txt"), StandardCharsets.UTF_8).split("\n")) {
			if (!line.startsWith("#") && line.trim().length() > 0)
				catalogue.add(line.trim().split("\\|"));
		}
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		this.port = server.getAddress().getPort();
	}

	/** Stops answering; start(port) opens the same address again. */
	public void stop() {
		server.stop(0);
	}

	public int port() {
		return port;
	}

	public String url() {
		return "http://127.0.0.1:" + port;
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (failing) {
				send(exchange, 500, "text/plain", "Internal error");
			} else if (path.equals("/feeds/songs.php")) {
				send(exchange, 200, "text/xml", feed("song"));
			} else if (path.equals("/feeds/videos.php")) {
				send(exchange, 200, "text/xml", feed("video"));
			} else if (path.startsWith("/thumbs/")) {
				byte[] image = resource("thumbs/" + path.substring(8).replace("/", ""));
				if (image == null)
					send(exchange, 404, "text/plain", "No such image");
				else
					send(exchange, 200, "image/png", image);
			} else if (path.equals("/streaming/stream.php")) {
				send(exchange, 200, "text/xml", songStream(query));
			} else if (path.equals("/streaming/video.php")) {
				String[] video = find("video", query.get("content_id"));
				if (video == null)
					send(exchange, 404, "text/xml", "<stream><status>error</status><message>Unknown content</message></stream>");
				else
					send(exchange, 200, "text/xml", "<stream><status>ok</status><url>" + url() + "/media/" + video[1] + ".mp4</url></stream>");
			} else if (path.equals("/register.php")) {
				register(exchange, form(body(exchange)));
			} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
				twitter(exchange, path, query);
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", "" + e);
		}
	}

	String feed(String type) {
		StringBuilder xml = new StringBuilder("<" + type + "s>");
		synchronized (catalogue) {
			for (String[] row : catalogue) {
				if (!row[0].equals(type))
					continue;
				xml.append("<").append(type).append(">")
						.append("<id>").append(row[1]).append("</id>")
						.append("<track>").append(escape(row[2])).append("</track>")
						.append("<album>").append(escape(row[3])).append("</album>")
						.append("<year>").append(row[4]).append("</year>")
						.append("<thumb>").append(url()).append("/thumbs/").append(row[5]).append("</thumb>")
						.append("<url>").append(url()).append("/media/").append(row[1]).append(type.equals("song") ? "-preview.mp3" : "-preview.mp4").append("</url>")
						.append("</").append(type).append(">");
			}
		}
		return xml.append("</").append(type).append("s>").toString();
	}

	/** The song's stream URL, when its content id is in the catalogue and auth is signed right. */
	String songStream(Map<String, String> query) {
		String contentId = query.get("content_id");
		if (find("song", contentId) == null)
			return "<stream><status>error</status><message>Unknown content</message></stream>";
		if (!md5(contentId + "|" + STORE_FRONT + "|" + salt).equals(query.get("auth")))
			return "<stream><status>error</status><message>Invalid auth</message></stream>";
		return "<stream><status>ok</status><url>" + url() + "/media/" + contentId + ".mp3</url></stream>";
	}

	void register(HttpExchange exchange, Map<String, String> data) throws IOException {
		if (isEmpty(data.get("email")) || isEmpty(data.get("regId"))) {
			send(exchange, 400, "text/plain", "email and regId are required");
			return;
		}
		registrations.add(data);
		send(exchange, 200, "text/plain", "OK");
	}

	void twitter(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		Map<String, String> data = form(body(exchange));
		Map<String, String> oauth = oauthParameters(exchange);
		oauth.putAll(data);
		// Twitter checks each request's OAuth signature against the consumer and token secrets and
		// answers 401 when it does not match. No signature is verified here: the named parameters
		// only have to be present, and the same holds for access_token and statuses/update below.
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_consumer_key") && oauth.containsKey("oauth_callback")) {
			String token = "request-" + next();
			requestTokens.put(token, oauth.get("oauth_callback"));
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && exchange.getRequestMethod().equals("GET") && requestTokens.containsKey(query.get("oauth_token"))) {
			send(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + query.get("oauth_token") + "\"/>"
					+ "Screen name <input name=\"screen_name\"/> <input type=\"submit\" value=\"Authorize app\"/></form></body></html>");
		} else if (path.equals("/oauth/authorize") && exchange.getRequestMethod().equals("POST")) {
			String token = data.get("oauth_token");
			String callback = requestTokens.get(token);
			if (callback == null || isEmpty(data.get("screen_name"))) {
				send(exchange, 401, "text/plain", "Sign-in refused");
				return;
			}
			String verifier = "verifier-" + next();
			verifiers.put(token, verifier + "|" + data.get("screen_name"));
			exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(exchange, 302, "text/plain", "");
		} else if (path.equals("/oauth/access_token")) {
			String signedIn = verifiers.remove("" + oauth.get("oauth_token"));
			if (signedIn == null || !signedIn.startsWith(oauth.get("oauth_verifier") + "|")) {
				send(exchange, 401, "text/plain", "Invalid request token or verifier");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String screenName = signedIn.substring(signedIn.indexOf('|') + 1);
			String token = next() + "-access";
			accessTokens.put(token, screenName);
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=secret-" + token
					+ "&user_id=" + screenName.hashCode() + "&screen_name=" + screenName);
		} else if (path.equals("/1.1/statuses/update.json") && accessTokens.containsKey(oauth.get("oauth_token"))) {
			String screenName = accessTokens.get(oauth.get("oauth_token"));
			String text = data.get("status");
			String tweet = screenName + ": " + text;
			synchronized (tweets) {
				if (tweets.contains(tweet)) {
					send(exchange, 403, "application/json", "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
					return;
				}
				tweets.add(tweet);
			}
			// created_at is the same fixed value for every status, where Twitter gives the posting
			// time. The id is the running count of stored tweets.
			send(exchange, 200, "application/json", "{\"id\":" + tweets.size() + ",\"text\":\"" + json(text)
					+ "\",\"created_at\":\"Fri Dec 18 12:00:00 +0000 2026\",\"user\":{\"id\":" + screenName.hashCode()
					+ ",\"screen_name\":\"" + json(screenName) + "\",\"name\":\"" + json(screenName) + "\"}}");
		} else {
			send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	synchronized int next() {
		return ++issued;
	}

	String[] find(String type, String contentId) {
		synchronized (catalogue) {
			for (String[] row : catalogue) {
				if (row[0].equals(type) && row[1].equals(contentId))
					return row;
			}
		}
		return null;
	}

	/** MD5 as the app writes it: each byte in hex without a leading zero. */
	static String md5(String input) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8)))
				hex.append(Integer.toHexString(0xFF & b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> oauthParameters(HttpExchange exchange) {
		Map<String, String> parameters = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher matcher = OAUTH_PARAM.matcher(header);
			while (matcher.find())
				parameters.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
		}
		return parameters;
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<String, String>();
		if (encoded == null)
			return values;
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}
}
