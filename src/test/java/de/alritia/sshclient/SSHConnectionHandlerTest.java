/*
 * Tests SSHConnectionHandler against an in-process SSH server of its own, started and provisioned
 * once for the class with TestSite's helpers. Each test builds handlers through handler() and a
 * password through pwd(), and reads results from an ActionHistory and thrown messages. The tests
 * cover key-and-password login, failures on a wrong password or closed port, the host key store
 * and its serial, port forwarding and its release on disconnect, reporting a server that stops,
 * and changing the key file's password. Tests that need a changed host key or a stopping server
 * start extra servers and stop them in the same test.
 */
package de.alritia.sshclient;

import static de.alritia.TestSite.*;
import static org.junit.jupiter.api.Assertions.*;

import ch.ethz.ssh2.util.IOExceptionHandler;

import de.alritia.ui.UiMessages;
import de.alritia.util.StringObfuscator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SSHConnectionHandlerTest {
	static final UiMessages MSG = new UiMessages("en");
	static SshServer sshd;

	@BeforeAll
	static void site() throws Exception {
		// Port 0 lets the server take a free port.
		sshd = startSshServer("host1.ser", 0);
		provision(sshd.getPort(), APPS, CODE, "");
		// Each run starts without a known_hosts file in the working directory.
		new File(DIR, "known_hosts").delete();
	}

	@AfterAll
	static void stop() throws Exception {
		sshd.stop(true);
	}

	static String pwd(String password) {
		return password + StringObfuscator.obfuscate(SERIAL);
	}

	static SSHConnectionHandler handler(int port, File key, HostKeyVerifier verifier) {
		SSHConnectionHandler h = new SSHConnectionHandler();
		h.setUiMessages(MSG);
		h.setConnectionHost("127.0.0.1");
		h.setConnectionPort(port);
		h.setUsername(System.getProperty("user.name"));
		h.setAuthKeyFile(key);
		h.setHostKeyVerifier(verifier);
		return h;
	}

	/**
	 * The action recorded most recently, whose state tells how the last step ended.
	 */
	static Action last(ActionHistory history) {
		return history.getVector().lastElement();
	}

	@Test
	void connectsWithKeyAndPasswordAndRefusesWrongPasswordOrClosedPort() throws Exception {
		ActionHistory history = new ActionHistory();
		SSHConnectionHandler h = handler(sshd.getPort(), KEY, null);
		h.connectAndAuthenticate(pwd(PASSWORD), history);
		assertTrue(h.isConnected());
		assertEquals(Action.ActionState.SUCCESS, last(history).getState());
		h.disconnect(history);
		assertFalse(h.isConnected());

		// After a wrong password the message starts with the authentication-failed text, the last
		// action is FAILED and the handler stays disconnected.
		Exception e = assertThrows(Exception.class, () -> h.connectAndAuthenticate(pwd("wrong"), history));
		assertTrue(e.getMessage().startsWith(MSG.getString("SSHConnectionHandler.Error.AuthenticationFailed1")), e.getMessage());
		assertEquals(Action.ActionState.FAILED, last(history).getState());
		assertFalse(h.isConnected());

		// Opening and closing a server socket yields a port where nothing listens, so connecting
		// must fail with the connecting error.
		ServerSocket s = new ServerSocket(0);
		int closedPort = s.getLocalPort();
		s.close();
		e = assertThrows(Exception.class, () -> handler(closedPort, KEY, null).connectAndAuthenticate(pwd(PASSWORD), history));
		assertTrue(e.getMessage().startsWith(MSG.getString("SSHConnectionHandler.Error.Connecting")), e.getMessage());
	}

	@Test
	void storesHostKeyAndRefusesChangedKeyUntilAccepted() throws Exception {
		// Its own host list file, deleted first, so the first connect stores the key of sshd.
		File knownHosts = new File(DIR, "cfg/known_hosts_test");
		knownHosts.delete();
		ActionHistory history = new ActionHistory();
		SSHConnectionHandler h = handler(sshd.getPort(), KEY, new HostKeyVerifier(knownHosts.getPath(), SERIAL.toCharArray()));
		h.connectAndAuthenticate(pwd(PASSWORD), history);
		h.disconnect(history);

		// host2.ser gives this server a different host key than sshd.
		SshServer other = startSshServer("host2.ser", 0);
		try {
			HostKeyVerifier verifier = new HostKeyVerifier(knownHosts.getPath(), SERIAL.toCharArray());
			SSHConnectionHandler h2 = handler(other.getPort(), KEY, verifier);
			Exception e = assertThrows(Exception.class, () -> h2.connectAndAuthenticate(pwd(PASSWORD), history));
			assertTrue(e.getMessage().contains(MSG.getString("SSHConnectionHandlerHostChanged")), e.getMessage());
			assertTrue(h2.isHostKeyChanged());
			// getFingerPrint yields "MD5:" and hex pairs; without the prefix it must equal the
			// verifier's hex of the changed key.
			String md5 = KeyUtils.getFingerPrint(BuiltinDigests.md5,
					other.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
			assertEquals(md5.substring("MD5:".length()), verifier.getChangedServerHostKeyHex());

			// Stores the changed key; the file bytes are kept to compare later.
			verifier.addChangedHost();
			byte[] accepted = Files.readAllBytes(knownHosts.toPath());
			// A verifier built with another serial fails on the same file, naming its path, and
			// leaves the file unchanged.
			SSHConnectionHandler wrongSerial = handler(other.getPort(), KEY, new HostKeyVerifier(knownHosts.getPath(), "5678".toCharArray()));
			e = assertThrows(Exception.class, () -> wrongSerial.connectAndAuthenticate(pwd(PASSWORD), history));
			assertTrue(e.getMessage().contains(knownHosts.getPath() + ": "), e.getMessage());
			assertArrayEquals(accepted, Files.readAllBytes(knownHosts.toPath()));
			// With the right serial the accepted key passes and nothing is written again.
			SSHConnectionHandler h3 = handler(other.getPort(), KEY, new HostKeyVerifier(knownHosts.getPath(), SERIAL.toCharArray()));
			h3.connectAndAuthenticate(pwd(PASSWORD), history);
			h3.disconnect(history);
			assertArrayEquals(accepted, Files.readAllBytes(knownHosts.toPath()), "the accepted key is known, not stored again");
		} finally {
			other.stop(true);
		}
	}

	@Test
	void checksHostKeyWithoutVerifierSetAndRefusesUnreadableHostList() throws Exception {
		// A handler without a set verifier still checks host keys: after sshd, the server with
		// another key is refused as changed.
		ActionHistory history = new ActionHistory();
		SSHConnectionHandler h = handler(sshd.getPort(), KEY, null);
		h.connectAndAuthenticate(pwd(PASSWORD), history);
		h.disconnect(history);
		SshServer other = startSshServer("host2.ser", 0);
		try {
			Exception e = assertThrows(Exception.class, () -> handler(other.getPort(), KEY, null).connectAndAuthenticate(pwd(PASSWORD), history));
			assertTrue(e.getMessage().contains(MSG.getString("SSHConnectionHandlerHostChanged")), e.getMessage());
		} finally {
			other.stop(true);
		}
		// A directory is given as host list path, which must fail with UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> new HostKeyVerifier(DIR.getPath()));
	}

	@Test
	void forwardsRulePortsAndFreesThemOnDisconnect() throws Exception {
		// A loopback service that sends "hello" to its first client, run in the background so
		// accept does not block the test.
		ServerSocket service = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		background(() -> {
			try (Socket c = service.accept()) {
				new PrintWriter(c.getOutputStream(), true).println("hello");
			}
			return null;
		});
		ServerSocket probe = new ServerSocket(0);
		int localPort = probe.getLocalPort();
		probe.close();
		InetSocketAddress local = new InetSocketAddress("127.0.0.3", localPort);
		Application app = new Application("Service", "echo", "d");
		app.addPortFwdRule(new PortFwdRule(local, new InetSocketAddress("127.0.0.1", service.getLocalPort())));

		ActionHistory history = new ActionHistory();
		SSHConnectionHandler h = handler(sshd.getPort(), KEY, null);
		// Applying rules before connecting must throw.
		assertThrows(Exception.class, () -> h.applyPortFwdRulesToConnection(app, history));
		h.connectAndAuthenticate(pwd(PASSWORD), history);
		h.applyPortFwdRulesToConnection(app, history);
		// Reading "hello" on the local address proves the tunnel reaches the service.
		try (Socket s = new Socket(local.getAddress(), localPort)) {
			assertEquals("hello", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
		}
		h.disconnect(history);
		// Binding the same address and port succeeds only once disconnect has freed the forward;
		// otherwise this throws.
		new ServerSocket(localPort, 5, local.getAddress()).close();
		service.close();
	}

	@Test
	void reportsServerThatGoesAway() throws Exception {
		// A server of its own, so stopping it leaves sshd up for the other tests.
		SshServer temporary = startSshServer("host1.ser", 0);
		CompletableFuture<IOException> reported = new CompletableFuture<IOException>();
		SSHConnectionHandler h = handler(temporary.getPort(), KEY, null);
		h.setIOExceptionHandler(new IOExceptionHandler() {
			@Override
			public void handleException(IOException ioe) {
				// Called when the connection fails; the test waits up to 10 seconds for it.
				reported.complete(ioe);
			}
		});
		h.connectAndAuthenticate(pwd(PASSWORD), new ActionHistory());
		temporary.stop(true);
		assertNotNull(reported.get(10, TimeUnit.SECONDS));
	}

	@Test
	void changesPasswordOfKeyFile() throws Exception {
		// Works on a copy, so KEY keeps its password for the other tests.
		File key = new File(DIR, "cfg/key_change.pem");
		Files.copy(KEY.toPath(), key.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ActionHistory history = new ActionHistory();
		SSHConnectionHandler h = handler(sshd.getPort(), key, null);
		// Without a connection changePassword fails with the must-be-connected text.
		Exception e = assertThrows(Exception.class, () -> h.changePassword(pwd(PASSWORD), pwd("changed1")));
		assertEquals(MSG.getString("SSHConnectionHandler.Error.MustBeConnected"), e.getMessage());
		h.connectAndAuthenticate(pwd(PASSWORD), history);
		h.changePassword(pwd(PASSWORD), pwd("changed1"));
		h.disconnect(history);

		// Afterwards the old password is refused and only the new one connects.
		assertThrows(Exception.class, () -> handler(sshd.getPort(), key, null).connectAndAuthenticate(pwd(PASSWORD), history));
		SSHConnectionHandler again = handler(sshd.getPort(), key, null);
		again.connectAndAuthenticate(pwd("changed1"), history);
		assertTrue(again.isConnected());
		again.disconnect(history);
	}
}
