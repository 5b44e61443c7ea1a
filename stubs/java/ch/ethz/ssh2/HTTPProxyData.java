/*
 * Stand-in for the SSH library's HTTP proxy settings (ch.ethz.ssh2), written for this project:
 * Connection tunnels through this proxy with CONNECT.
 */
package ch.ethz.ssh2;

public class HTTPProxyData implements ProxyData {
	final String host;
	final int port;
	final String user;
	final String password;

	public HTTPProxyData(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}
}
