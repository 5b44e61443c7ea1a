/*
 * Stand-in for the SSH library's known-hosts database (ch.ethz.ssh2), written for this project.
 * Reads and appends OpenSSH known_hosts lines: "host[,host...] algorithm base64-key".
 */
package ch.ethz.ssh2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class KnownHosts {
	public static final int HOSTKEY_IS_OK = 0;
	public static final int HOSTKEY_IS_NEW = 1;
	public static final int HOSTKEY_HAS_CHANGED = 2;

	private static class Entry {
		final List<String> hostnames;
		final String algorithm;
		final byte[] key;

		Entry(String[] hostnames, String algorithm, byte[] key) {
			this.hostnames = Arrays.asList(hostnames);
			this.algorithm = algorithm;
			this.key = key;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public void addHostkeys(File knownHosts) throws IOException {
		BufferedReader r = new BufferedReader(new FileReader(knownHosts));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				if (f.length >= 3 && !f[0].startsWith("#"))
					addHostkey(f[0].split(","), f[1], Base64.getDecoder().decode(f[2]));
			}
		} finally {
			r.close();
		}
	}

	public synchronized void addHostkey(String[] hostnames, String algorithm, byte[] key) throws IOException {
		entries.add(new Entry(hostnames, algorithm, key));
	}

	public synchronized int verifyHostkey(String hostname, String algorithm, byte[] key) {
		int result = HOSTKEY_IS_NEW;
		for (Entry e : entries) {
			// Hostnames match only by exact string in this stub, so hashed "|1|salt|hash" entries
			// never match, unlike the real class, which checks hashed entries.
			if (!e.hostnames.contains(hostname) || !e.algorithm.equals(algorithm))
				continue;
			if (Arrays.equals(e.key, key))
				return HOSTKEY_IS_OK;
			result = HOSTKEY_HAS_CHANGED;
		}
		return result;
	}

	public static void addHostkeyToFile(File knownHosts, String[] hostnames, String algorithm, byte[] key) throws IOException {
		FileWriter w = new FileWriter(knownHosts, true);
		try {
			w.write(String.join(",", hostnames) + " " + algorithm + " " + Base64.getEncoder().encodeToString(key) + "\n");
		} finally {
			w.close();
		}
	}

	/**
	 * This stub ignores the algorithm argument, while the real class rejects key types it does not
	 * know.
	 */
	public static String createHexFingerprint(String algorithm, byte[] key) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(key)) {
			if (sb.length() > 0)
				sb.append(':');
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
