/*
 * Stand-in for the SSH library's local port forwarder (ch.ethz.ssh2), written for this project:
 * listens on a local address and forwards each connection through sshj.
 */
package ch.ethz.ssh2;

import ch.ethz.ssh2.channel.StreamForwarder;

import java.io.IOException;
import java.net.ServerSocket;

public class LocalPortForwarder {
	/** The mode name interned, since callers compare it with ==. */
	static final String MODE = "LocalToRemote";

	private final net.schmizz.sshj.connection.channel.direct.LocalPortForwarder forwarder;
	private final ServerSocket socket;
	private final StreamForwardClosedListener listener;

	LocalPortForwarder(net.schmizz.sshj.connection.channel.direct.LocalPortForwarder forwarder, ServerSocket socket,
			StreamForwardClosedListener listener) {
		this.forwarder = forwarder;
		this.socket = socket;
		this.listener = listener;
		Thread t = new Thread("LocalPortForwarder " + socket.getLocalSocketAddress()) {
			@Override
			public void run() {
				try {
					LocalPortForwarder.this.forwarder.listen();
				} catch (IOException e) {
					// the socket was closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		forwarder.close();
		socket.close();
		if (listener != null)
			listener.streamClosed(new StreamForwarder(MODE));
	}
}
