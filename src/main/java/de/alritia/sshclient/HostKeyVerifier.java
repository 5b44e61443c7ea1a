/*
 * Checks SSH server host keys against a known-hosts store, kept as a plain file or, when a
 * password is given, as an encrypted HostList. verifyServerHostKey accepts known keys, records and
 * saves new ones, and refuses changed ones while remembering the host, algorithm and key.
 * isHostKeyChanged, getChangedServerHostKeyHex and addChangedHost or addChangedHostTemp then let
 * the caller show and accept that change. The remembered change is shared state, so those calls
 * must follow the refused verify for the same host.
 */
package de.alritia.sshclient;

import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.ServerHostKeyVerifier;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class HostKeyVerifier implements ServerHostKeyVerifier
{
	private KnownHosts database;
	private String fileName = "./known_hosts";
	/**
	 * Result of the last verifyHostkey call, and isHostKeyChanged requires it to still be
	 * HOSTKEY_HAS_CHANGED.
	 */
	private int hostKeyState;
	private String changedHostname;
	private String changedServerHostKeyAlgorithm;
	private byte[] changedServerHostKey;
	private boolean encrypted = false;
	private String password;

	private HostList hostList;
	/**
	 * Set only by the password constructor when the encrypted list cannot be read, and every later
	 * verify throws it.
	 */
	private Exception loadError;
	
	public HostKeyVerifier(KnownHosts database)
	{
		if (database == null)
			throw new IllegalArgumentException();

		this.database = database;
	}

	public HostKeyVerifier(String knownHostsDatabaseFilename)
	{
		if (knownHostsDatabaseFilename == null)
			throw new IllegalArgumentException();

		fileName = knownHostsDatabaseFilename;
		File f = new File(knownHostsDatabaseFilename);
		database = new KnownHosts();

		// A missing file leaves the database empty, so every server counts as new and is appended
		// on first connect.
		if (f.exists())
		{
			try {
				database.addHostkeys(f);
			} catch (IOException e) {
				// Without the stored keys every server would count as new.
				throw new UncheckedIOException(e);
			}


		}
	}
	
	public HostKeyVerifier(String knownHostsDatabaseFilename, char[] password)
	{
		this(knownHostsDatabaseFilename, new String(password));
	}

	public HostKeyVerifier(String knownHostsDatabaseFilename, String password)
	{
		if (knownHostsDatabaseFilename == null)
			throw new IllegalArgumentException();
		
		encrypted = true;
		this.password = password;
		
		fileName = knownHostsDatabaseFilename;
		File f = new File(knownHostsDatabaseFilename);
		database = new KnownHosts();

		try {
			hostList=HostList.load(knownHostsDatabaseFilename, password);
		} catch (Exception e) {
			// An empty list in its place would overwrite the stored keys with the next new host, so the connect is refused with this error.
			loadError = new IllegalStateException(knownHostsDatabaseFilename + ": " + e.getMessage(), e);
			return;
		}
		
		// Entries reach the in-memory database only while the file exists. HostList.load returns
		// an empty list for a missing file anyway.
		for (HostListEntry entry: hostList.getHosts())
			if (f.exists())
			{
				try {
					database.addHostkey(new String[]{entry.getName()},entry.getKeyAlgorithm(),entry.getKey());
				} catch (IOException e) {
					e.printStackTrace();
				}
	
	
			}
		
	
	}

	@Override
	public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm,
			byte[] serverHostKey) throws Exception
	{
		if (loadError != null)
			throw loadError;
		hostKeyState = database.verifyHostkey(hostname, serverHostKeyAlgorithm, serverHostKey);

		switch (hostKeyState)
		{
		case KnownHosts.HOSTKEY_IS_OK:
			return true;
		case KnownHosts.HOSTKEY_IS_NEW:
			// The key goes into memory first so later checks in this run pass, and is then saved
			// to the encrypted list or appended to the plain file. A write failure propagates to
			// the connect call.
			database.addHostkey(new String[]{hostname}, serverHostKeyAlgorithm, serverHostKey);
			//try to add new host key to the file
			if (encrypted) 
			{
				hostList.addHost(hostname, serverHostKeyAlgorithm, serverHostKey);
				hostList.write(fileName, password);
			}
			else
			{
				KnownHosts.addHostkeyToFile((new File(fileName)), new String[]{hostname},serverHostKeyAlgorithm, serverHostKey);
			}
			
			return true;
		case KnownHosts.HOSTKEY_HAS_CHANGED:
			changedHostname = hostname;
			changedServerHostKeyAlgorithm = serverHostKeyAlgorithm;
			changedServerHostKey = serverHostKey;
			return false;
		}
		throw new IllegalStateException();
	}

	/**
	 * Trusts the changed key for this run only, without writing it to disk, and clears the
	 * remembered change in every case.
	 */
	public void addChangedHostTemp() throws Exception{
		if (changedHostname != null) 
		{
			database.addHostkey(new String[]{changedHostname}, changedServerHostKeyAlgorithm, changedServerHostKey);
		}
		changedHostname = null;
	}
	public void addChangedHost() throws Exception{
		if (changedHostname != null) 
		{
			database.addHostkey(new String[]{changedHostname}, changedServerHostKeyAlgorithm, changedServerHostKey);
		}
		if (encrypted)
		{
			hostList.addHost(changedHostname, changedServerHostKeyAlgorithm, changedServerHostKey);
			hostList.write(fileName, password);
		}
		else
		{
			KnownHosts.addHostkeyToFile((new File(fileName)), new String[]{changedHostname},changedServerHostKeyAlgorithm, changedServerHostKey);
		}
		changedHostname = null;
	}
	public boolean isHostKeyChanged(String host)
	{
		return (changedHostname != null && changedHostname.equals(host) && hostKeyState == KnownHosts.HOSTKEY_HAS_CHANGED);
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getChangedServerHostKeyHex()
	{
		try
		{
			if (changedServerHostKey == null)
				return "";
			return KnownHosts.createHexFingerprint(changedServerHostKeyAlgorithm, changedServerHostKey);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}
}
