/*
 * Stand-in for the SSH library's forwarder description (ch.ethz.ssh2.channel), written for this
 * project: names the direction of a closed forwarding.
 */
package ch.ethz.ssh2.channel;

public class StreamForwarder {
	private final String mode;

	public StreamForwarder(String mode) {
		this.mode = mode;
	}

	public String getMode() {
		return mode;
	}
}
