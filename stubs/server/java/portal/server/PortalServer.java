/*
 * Stand-in for the portal's server (webapp.example/pb-admin), which can't be had here: a small
 * working replacement that answers the app's SOAP calls from data held in memory, loaded from a
 * seed file (seed.json beside it). It also stands in for the Tencent Weibo posting API and the
 * Youku video-file API that the app calls, and serves the update file and the pictures that the
 * seed's addresses name. Tests start it in-process; main() starts it on 8765 with the shipped seed.
 */
package portal.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * HTTP front of the replacement server: SOAP envelopes in and out on /pb-admin/service, the
 * update file on /apk/..., pictures on /img/..., the Weibo posting API on /weibo/t/add_pic and the
 * video-file API on /v2/videos/files.json (its streams on /video/...).
 */
public class PortalServer {

	public static final int DEFAULT_PORT = 8765;
	public static final String SERVICE_PATH = "/pb-admin/service";
	private static final String NS = "http://tempuri.org/";

	/** A weibo posted to the Weibo stand-in. */
	public static final class Weibo {
		public final String content;
		public final byte[] pic;

		Weibo(String content, byte[] pic) {
			this.content = content;
			this.pic = pic;
		}
	}

	private final Portal portal;
	private final List<Weibo> weibos = Collections.synchronizedList(new ArrayList<Weibo>());
	private HttpServer http;
	private ExecutorService executor;

	private PortalServer(Portal portal) {
		this.portal = portal;
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with the shipped seed. */
	public static PortalServer start(int port) throws IOException {
		InputStream seed = PortalServer.class.getResourceAsStream("/seed.json");
		if (seed == null) {
			throw new IOException("seed.json not on the class path");
		}
		try {
			return start(port, seed);
		} finally {
			seed.close();
		}
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with the given seed JSON. */
	public static PortalServer start(int port, InputStream seedJson) throws IOException {
		PortalServer server = new PortalServer(new Portal(new String(readAll(seedJson), StandardCharsets.UTF_8)));
		server.listen(port);
		return server;
	}

	public static void main(String[] args) throws Exception {
		PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("portal server on " + server.baseUrl() + SERVICE_PATH);
		new java.util.concurrent.CountDownLatch(1).await(); // serve until the process is ended
	}

	private void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		portal.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort());
		http.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "portal-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The data and the methods behind the SOAP calls, for tests that look at the state. */
	public Portal portal() {
		return portal;
	}

	/** Weibos posted so far, oldest first. */
	public List<Weibo> getWeibos() {
		synchronized (weibos) {
			return new ArrayList<Weibo>(weibos);
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.equals(SERVICE_PATH) && method.equals("POST")) {
				soap(ex);
			} else if (path.startsWith("/img/")) {
				boolean wide = path.startsWith("/img/banner/") || path.startsWith("/img/ad/");
				send(ex, 200, "image/png", Png.forPath(path, wide ? 320 : 96, wide ? 120 : 72));
			} else if (path.startsWith("/apk/") && portal.apkPath().equals(path)) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (path.equals("/weibo/t/add_pic") && method.equals("POST")) {
				weibo(ex);
			} else if (path.equals("/v2/videos/files.json")) {
				String id = query(ex.getRequestURI().getRawQuery(), "video_id");
				String reply = portal.videoFiles(id);
				send(ex, reply == null ? 404 : 200, "application/json",
						(reply == null ? "{\"error\":{\"code\":120020101,\"type\":\"NotFound\",\"description\":\"Video not found\"}}"
								: reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/video/") && path.endsWith(".mp4")
					&& portal.hasVideo(path.substring(7, path.length() - 4))) {
				send(ex, 200, "video/mp4", mp4());
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static final Pattern JSON_ELEMENT = Pattern.compile("<json>(.*?)</json>", Pattern.DOTALL);

	private void soap(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		String method = ex.getRequestHeaders().getFirst("SOAPAction");
		if (method != null) {
			method = method.replace("\"", "").trim();
			method = method.substring(method.lastIndexOf('/') + 1);
		}
		Matcher m = JSON_ELEMENT.matcher(body);
		String json = m.find() ? unescape(m.group(1)).trim() : "";
		String reply;
		try {
			reply = portal.call(method, json.isEmpty() ? new JSONObject() : new JSONObject(json));
		} catch (Exception e) {
			String fault = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
			send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
			return;
		}
		String xml = envelope("<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + escape(reply)
				+ "</" + method + "Result></" + method + "Response>");
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String envelope(String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + inner + "</soap:Body></soap:Envelope>";
	}

	/** Weibo posting API: multipart form with content and an optional pic. */
	private void weibo(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = readAll(ex.getRequestBody());
		String content = null;
		byte[] pic = null;
		int b = type.indexOf("boundary=");
		if (type.startsWith("multipart/") && b >= 0) {
			String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			for (Multipart.Part part : Multipart.parse(body, boundary)) {
				if ("content".equals(part.name)) {
					content = new String(part.data, StandardCharsets.UTF_8);
				} else if ("pic".equals(part.name) && part.data.length > 0) {
					pic = part.data;
				}
			}
		}
		String reply;
		if (content == null || content.trim().isEmpty()) {
			reply = "{\"ret\":1,\"msg\":\"content is empty\"}";
		} else {
			weibos.add(new Weibo(content, pic));
			reply = "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + weibos.size() + "\"}}";
		}
		send(ex, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
	}

	/** The update file: a small zip named like the app's package for the offered version. */
	private byte[] apk() throws IOException {
		// Unlike a real Android package, the update file here is only a zip with one version.txt
		// entry holding the offered version. It has no manifest or compiled code, so a client can
		// read the version back from it but cannot install it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(portal.version().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** A stream for the video player: an mp4 file-type box, enough for a type check. */
	private static byte[] mp4() {
		// Unlike a real video stream, this is only a 24-byte mp4 file-type box with no movie or
		// media boxes. A player can recognise the type from it but has nothing to play.
		return new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p',
				'4', '1' };
	}

	private static String query(String raw, String key) {
		if (raw == null) {
			return null;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			if (k.equals(key)) {
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static final Pattern ENTITY = Pattern.compile("&(lt|gt|amp);");

	static String unescape(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : "&";
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		m.appendTail(out);
		return out.toString();
	}
}
