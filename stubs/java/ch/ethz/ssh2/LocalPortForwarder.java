/*
 * Stand-in for the SSH library's local port forwarder (ch.ethz.ssh2), written for this project:
 * listens on a local address and forwards each connection through sshj.
 */
package ch.ethz.ssh2;

import ch.ethz.ssh2.channel.StreamForwarder;

import java.io.IOException;
import java.net.ServerSocket;

public class LocalPortForwarder {
	private final ServerSocket socket;
	private final StreamForwardClosedListener listener;

	LocalPortForwarder(final net.schmizz.sshj.connection.channel.direct.LocalPortForwarder forwarder,
			ServerSocket socket, StreamForwardClosedListener listener) {
		this.socket = socket;
		this.listener = listener;
		Thread t = new Thread("LocalPortForwarder " + socket.getLocalSocketAddress()) {
			@Override
			public void run() {
				try {
					forwarder.listen();
				} catch (IOException e) {
					// the socket was closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Closing the socket ends the listening thread of sshj's forwarder. */
	public void close() throws IOException {
		socket.close();
		if (listener != null)
			listener.streamClosed(new StreamForwarder("LocalToRemote"));
	}
}
