package de.alritia.sshclient;

import java.net.Proxy;

/**
 * Proxy settings edited in ProxyCfgFrame and stored by ProxyFileIO. A new object is switched off,
 * of type HTTP, with empty texts and password.
 */
public class ProxySettings {
	private boolean enabled = false;
	private Proxy.Type type = Proxy.Type.HTTP;
	private String hostname = "";
	private int port;
	private String username = "";
	private char[] password = new char[0];

	/**
	 * Only a decimal number from 1 to 65535 is a valid port; null, empty, padded or other text is
	 * not.
	 */
	public static boolean isPortValueValid(String port) {
		if (port == null || !port.matches("[0-9]{1,5}"))
			return false;
		int p = Integer.parseInt(port);
		return p >= 1 && p <= 65535;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Proxy.Type getType() {
		return type;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public char[] getPassword() {
		return password;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setType(Proxy.Type type) {
		this.type = type;
	}

	public void setHost(String hostname) {
		this.hostname = hostname;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String username) {
		this.username = username;
	}

	/** Keeps a copy, since ProxyCfgFrame clears the array it passes in. */
	public void setPasswd(char[] password) {
		this.password = password.clone();
	}
}
