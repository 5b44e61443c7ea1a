/*
 * Immutable description of one local port forward: the local address to listen on, the remote
 * socket address, and the host name or IP passed to the SSH server as the target.
 */
package de.alritia.sshclient;

import java.net.InetSocketAddress;

/**
 * Wrapper for a Local Port Forwarding Rule
 */
public class PortFwdRule {
	private final InetSocketAddress local;
	private final InetSocketAddress forwarded;
	private final String forwardedNameOrIP;
	
	public PortFwdRule(final InetSocketAddress local,final InetSocketAddress forwarded, final String forwardedNameOrIP)
	{
		this.local = local;
		this.forwarded = forwarded;
		this.forwardedNameOrIP = forwardedNameOrIP;
	}
	
	/**
	 * Without an explicit name, the target is the textual IP of the forwarded address. That
	 * address must be resolved, because getAddress is null otherwise.
	 */
	public PortFwdRule(final InetSocketAddress local,final InetSocketAddress forwarded)
	{
		this.local = local;
		this.forwarded = forwarded;
		this.forwardedNameOrIP = this.forwarded.getAddress().getHostAddress();
	}
	
	public InetSocketAddress getLocal() {
		return local;
	}

	@Override
	public String toString() {
		return "Local: "+this.local.toString()+", Remote: "+this.forwarded.toString();
	}

	public InetSocketAddress getForwarded() {
		return forwarded;
	}

	public String getForwardedNameOrIP() {
		return forwardedNameOrIP;
	}

}
