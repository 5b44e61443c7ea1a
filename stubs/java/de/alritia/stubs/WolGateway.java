/*
 * Stand-in for the site's wake-on-LAN gateway (a server that wakes other machines can't be had
 * here), written for this project: a small HTTP server on 127.0.0.1 that answers the requests of
 * CheckApplicationServer. /cgi-bin/version.cgi gives its version; /cgi-bin/device_service.cgi
 * with cmd=alive&ip=X gives the device's state (TRUE, FALSE, WOL or WRONGIP) from the device
 * table, or for an unlisted ip TRUE when the address answers, else FALSE; cmd=wol&ip=X wakes the
 * device, which is TRUE from then on. The device table file has one "ip=STATE" line a device.
 *
 * Usage: WolGateway [port (80)] [device table file]
 */
package de.alritia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WolGateway implements HttpHandler {
	static final String VERSION = "1.0";

	private final Map<String, String> devices = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		WolGateway gateway = new WolGateway();
		if (args.length > 1) {
			Properties table = new Properties();
			FileInputStream in = new FileInputStream(args[1]);
			table.load(in);
			in.close();
			for (String ip : table.stringPropertyNames())
				gateway.devices.put(ip, table.getProperty(ip).trim());
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cgi-bin/", gateway);
		server.start();
		System.out.println("WOL gateway listening on 127.0.0.1:" + port);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String q = ex.getRequestURI().getQuery();
		if (q != null)
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		String body;
		int status = 200;
		if (path.equals("/cgi-bin/version.cgi")) {
			body = "<HTML><BODY>" + VERSION + "</BODY></HTML>";
		} else if (path.equals("/cgi-bin/device_service.cgi") && query.containsKey("ip")) {
			body = answer(query.get("cmd"), query.get("ip"));
		} else {
			status = 404;
			body = "not found";
		}
		byte[] data = body.getBytes(StandardCharsets.US_ASCII);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private synchronized String answer(String cmd, String ip) {
		if ("wol".equals(cmd)) {
			devices.put(ip, "TRUE");
			return "TRUE";
		}
		String state = devices.get(ip);
		if (state != null)
			return state;
		try {
			return InetAddress.getByName(ip).isReachable(1000) ? "TRUE" : "FALSE";
		} catch (IOException e) {
			return "FALSE";
		}
	}
}
