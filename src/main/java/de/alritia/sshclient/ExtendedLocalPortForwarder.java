/*
 * Binds one PortFwdRule to a local port forwarder on an SSH connection. apply opens the forwarder
 * from the rule's local address and target host and port. close shuts it down and does nothing if
 * apply never succeeded.
 */
package de.alritia.sshclient;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.LocalPortForwarder;
import ch.ethz.ssh2.StreamForwardClosedListener;
import ch.ethz.ssh2.channel.StreamForwarder;

import java.io.IOException;

public class ExtendedLocalPortForwarder {
	
	private LocalPortForwarder lpf;
	
	private final PortFwdRule rule;
	
	final StreamForwardClosedListener fwClosedListener = new StreamForwardClosedListener() {
		
		@Override
		public void streamClosed(StreamForwarder sf) {
			if (sf.getMode() == "LocalToRemote") {
			}
		}
	};
	
	public ExtendedLocalPortForwarder(PortFwdRule rule)
	{
		this.rule = rule;
	}
	
	public void apply(Connection conn) throws IOException {
		lpf = conn.createLocalPortForwarder(rule.getLocal(),rule.getForwardedNameOrIP(),rule.getForwarded().getPort(),fwClosedListener);
	}
	
	public PortFwdRule getRule()
	{
		return rule;
	}
	public void close() throws IOException
	{
		if (lpf != null)
			lpf.close();
	}

}
