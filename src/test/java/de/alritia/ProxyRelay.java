/*
 * Relays test connections through a loopback server socket on a free port; the constructor starts
 * a daemon thread that serves one client at a time. The first byte picks the protocol: 5 starts a
 * SOCKS5 handshake, anything else is read as an HTTP CONNECT request. Either way the relay opens a
 * socket to the named target, sends a success reply, records "SOCKS" or "HTTP" in used, then pipes
 * both directions on two more daemon threads. Any IOException in accept or a handshake ends the
 * loop, so later clients are not served.
 */
package de.alritia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A proxy for the tests that speaks HTTP CONNECT and SOCKS5 and records which one was used. */
public class ProxyRelay implements Runnable {
	public final ServerSocket server;
	/**
	 * Copy-on-write, since the relay thread adds to it while a test thread reads it.
	 */
	public final List<String> used = new CopyOnWriteArrayList<String>();

	public ProxyRelay() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "proxy relay");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket client = server.accept();
				DataInputStream in = new DataInputStream(client.getInputStream());
				OutputStream out = client.getOutputStream();
				Socket target;
				// SOCKS5 greeting: the next byte counts the offered methods, which are skipped,
				// and the reply 5, 0 selects no authentication.
				if (in.read() == 5) {
					in.readFully(new byte[in.read()]);
					out.write(new byte[] { 5, 0 });
					byte[] head = new byte[4];
					in.readFully(head);
					// head[3] is the address type: 1 is IPv4 (4 bytes), 4 is IPv6 (16 bytes),
					// otherwise a length byte precedes a domain name; the two-byte port follows
					// the address.
					byte[] addr = new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.read()];
					in.readFully(addr);
					String host = head[3] == 3 ? new String(addr, StandardCharsets.US_ASCII) : InetAddress.getByAddress(addr).getHostAddress();
					target = new Socket(host, in.readUnsignedShort());
					out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
					used.add("SOCKS");
				} else {
					// Starts with "C" because the first byte of "CONNECT" was already consumed by
					// the protocol check; bytes are then appended until the blank line ending the
					// header.
					StringBuilder header = new StringBuilder("C");
					while (!header.toString().endsWith("\r\n\r\n"))
						header.append((char) in.read());
					String[] hostPort = header.toString().split(" ")[1].split(":");
					target = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
					out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					used.add("HTTP");
				}
				pipe(in, target.getOutputStream());
				pipe(target.getInputStream(), out);
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Copies until the input ends, then closes the output so the far side sees end of stream; an
	 * IOException only ends this one thread.
	 */
	private static void pipe(InputStream in, OutputStream out) {
		Thread t = new Thread(() -> {
			try {
				in.transferTo(out);
				out.close();
			} catch (IOException e) {
				// one side closed
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
