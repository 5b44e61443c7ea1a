/*
 * Stand-in for the SSH library's local port forwarder (ch.ethz.ssh2), written for this project:
 * listens on a local address and forwards each accepted connection through an sshj direct-tcpip
 * channel. A connection whose channel the server refuses is closed, and listening goes on.
 */
package ch.ethz.ssh2;

import ch.ethz.ssh2.channel.StreamForwarder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.DirectConnection;

public class LocalPortForwarder {
	private final ServerSocket socket;
	private final StreamForwardClosedListener listener;
	private final Thread acceptor;

	LocalPortForwarder(final SSHClient client, final ServerSocket socket, final String host, final int port,
			StreamForwardClosedListener listener) {
		this.socket = socket;
		this.listener = listener;
		acceptor = start(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Socket s;
					try {
						s = socket.accept();
					} catch (IOException e) {
						return; // closed
					}
					try {
						DirectConnection ch = client.newDirectConnection(host, port);
						pipe(s.getInputStream(), ch.getOutputStream(), ch.getOutputStream());
						pipe(ch.getInputStream(), s.getOutputStream(), s, ch);
					} catch (IOException e) {
						close(s);
					}
				}
			}
		});
	}

	private static Thread start(Runnable r) {
		Thread t = new Thread(r, "LocalPortForwarder");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Copies in to out as it comes, then closes what is given. */
	private static void pipe(final InputStream in, final OutputStream out, final Closeable... then) {
		start(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				try {
					for (int n; (n = in.read(buf)) >= 0;) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// one side went away
				}
				for (Closeable c : then)
					close(c);
			}
		});
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Returns once the port is free: the JDK releases it when the accepting thread has left. */
	public void close() throws IOException {
		socket.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (listener != null)
			listener.streamClosed(new StreamForwarder("LocalToRemote"));
	}
}
