/*
 * One serializable known-hosts record holding the host name, key algorithm and raw key bytes,
 * created within the package and read through getters.
 */
package de.alritia.sshclient;

import java.io.Serializable;

public class HostListEntry implements Serializable{

	private static final long serialVersionUID = 1L;
	private String name,keyAlgorithm;
	private byte[] key;
	
	HostListEntry(String name, String keyAlgorithm, byte[] key)
	{
		this.name = name;
		this.keyAlgorithm = keyAlgorithm;
		this.key = key;
	}
	public String getName() {
		return name;
	}

	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public byte[] getKey() {
		return key;
	}
}
