/*
 * Stand-in for the SSH library's forwarding callback (ch.ethz.ssh2), written for this project:
 * told when a LocalPortForwarder stops.
 */
package ch.ethz.ssh2;

import ch.ethz.ssh2.channel.StreamForwarder;

public interface StreamForwardClosedListener {
	void streamClosed(StreamForwarder sf);
}
