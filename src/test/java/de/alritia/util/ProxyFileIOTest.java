/*
 * Writes ProxySettings with ProxyFileIO and parses the file back, checking that the password is
 * not stored as plain text yet reads back unchanged. It also checks the port rule of
 * ProxySettings.isPortValueValid.
 */
package de.alritia.util;

import static org.junit.jupiter.api.Assertions.*;

import de.alritia.sshclient.ProxySettings;

import java.io.File;
import java.net.Proxy;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ProxyFileIOTest {

	@Test
	void writtenSettingsReadBackWithoutPlainPassword() throws Exception {
		File f = File.createTempFile("proxy", ".txt");
		ProxySettings written = new ProxySettings();
		written.setEnabled(true);
		written.setType(Proxy.Type.SOCKS);
		written.setHost("proxy.example");
		written.setPort(1080);
		written.setUser("alice");
		written.setPasswd("Pr0xyPass".toCharArray());
		ProxyFileIO.writeProxyFile(f, written);
		assertFalse(new String(Files.readAllBytes(f.toPath())).contains("Pr0xyPass"));

		ProxySettings read = new ProxySettings();
		ProxyFileIO.parseProxyFile(read, f);
		assertTrue(read.isEnabled());
		assertEquals(Proxy.Type.SOCKS, read.getType());
		assertEquals("proxy.example", read.getHostname());
		assertEquals(1080, read.getPort());
		assertEquals("alice", read.getUsername());
		assertEquals("Pr0xyPass", new String(read.getPassword()));

		// Parsing a file of default settings into the already filled object shows which fields a
		// file overwrites: the enabled flag is cleared.
		ProxyFileIO.writeProxyFile(f, new ProxySettings());
		ProxyFileIO.parseProxyFile(read, f);
		assertFalse(read.isEnabled());
		assertEquals(1080, read.getPort(), "a file without a valid port keeps the port");
		f.delete();
	}

	@Test
	void portMustBeDecimalFrom1To65535() {
		assertTrue(ProxySettings.isPortValueValid("1"));
		assertTrue(ProxySettings.isPortValueValid("65535"));
		// Refused: null, empty, 0 and 65536 outside the range, letters, surrounding spaces and a
		// sign.
		for (String bad : new String[] { null, "", "0", "65536", "x", " 80", "80 ", "-1", "8o" })
			assertFalse(ProxySettings.isPortValueValid(bad), bad);
	}
}
