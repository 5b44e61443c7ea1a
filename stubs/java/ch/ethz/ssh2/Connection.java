/*
 * Stand-in for the SSH library's client connection (ch.ethz.ssh2), written for this project with
 * only the members its callers use. The SSH work is handed on to sshj; this class adds the proxy
 * choice of ClientProxy, the ServerHostKeyVerifier callback and the IOExceptionHandler report.
 */
package ch.ethz.ssh2;

import ch.ethz.ssh2.util.ClientProxy;
import ch.ethz.ssh2.util.IOExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.transport.DisconnectListener;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;

public class Connection {
	private final String host;
	private final int port;
	private final SSHClient client = new SSHClient();
	private volatile boolean connected = false;
	private volatile boolean closed = false;

	public Connection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void connect(final ServerHostKeyVerifier verifier, int connectTimeout, int kexTimeout, ClientProxy proxy,
			final IOExceptionHandler handler) throws IOException {
		client.addHostKeyVerifier(new HostKeyVerifier() {
			@Override
			public boolean verify(String hostname, int p, PublicKey key) {
				try {
					byte[] blob = new Buffer.PlainBuffer().putPublicKey(key).getCompactData();
					return verifier.verifyServerHostKey(host, port, KeyType.fromKey(key).toString(), blob);
				} catch (Exception e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
			}

			@Override
			public List<String> findExistingAlgorithms(String hostname, int p) {
				return Collections.emptyList();
			}
		});
		client.setConnectTimeout(connectTimeout);
		// A kexTimeout of zero or less leaves sshj's own transport timeout in place here, whereas
		// Ganymed SSH-2 takes zero as no timeout.
		if (kexTimeout > 0)
			client.getTransport().setTimeoutMs(kexTimeout);
		client.getTransport().setDisconnectListener(new DisconnectListener() {
			@Override
			public void notifyDisconnect(DisconnectReason reason, String message) {
				if (connected && !closed && handler != null)
					handler.handleException(new IOException(reason + ": " + message));
			}
		});
		if (proxy != null && proxy.usesGanyImpl()) {
			Socket s = openHttpTunnel((HTTPProxyData) proxy.getGanyImpl(), connectTimeout);
			client.connectVia(s.getInputStream(), s.getOutputStream());
		} else {
			if (proxy != null && proxy.usesJavaImpl())
				client.setSocketFactory(new ProxySocketFactory(proxy.getJavaImpl()));
			client.connect(host, port);
		}
		connected = true;
	}

	/** Opens every socket through the given java.net.Proxy. */
	private static class ProxySocketFactory extends SocketFactory {
		private final java.net.Proxy proxy;

		ProxySocketFactory(java.net.Proxy proxy) {
			this.proxy = proxy;
		}

		@Override
		public Socket createSocket() {
			return new Socket(proxy);
		}

		@Override
		public Socket createSocket(String h, int p) throws IOException {
			Socket s = createSocket();
			s.connect(new InetSocketAddress(h, p));
			return s;
		}

		@Override
		public Socket createSocket(String h, int p, java.net.InetAddress la, int lp) throws IOException {
			return createSocket(h, p);
		}

		@Override
		public Socket createSocket(java.net.InetAddress h, int p) throws IOException {
			return createSocket(h.getHostAddress(), p);
		}

		@Override
		public Socket createSocket(java.net.InetAddress h, int p, java.net.InetAddress la, int lp) throws IOException {
			return createSocket(h.getHostAddress(), p);
		}
	}

	/** Opens a socket to the proxy and asks it with CONNECT for a tunnel to host:port. */
	private Socket openHttpTunnel(HTTPProxyData pd, int timeout) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(pd.host, pd.port), timeout);
		String req = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n";
		if (pd.user != null && pd.user.length() > 0) {
			String credentials = pd.user + ":" + (pd.password == null ? "" : pd.password);
			req += "Proxy-Authorization: Basic "
					+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1)) + "\r\n";
		}
		OutputStream out = s.getOutputStream();
		out.write((req + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		// Read the answer byte by byte, so that nothing after the header is taken from the stream.
		StringBuilder status = new StringBuilder();
		String line;
		while ((line = readLine(s)) != null && line.length() > 0)
			if (status.length() == 0)
				status.append(line);
		String[] f = status.toString().split(" ");
		if (f.length < 2 || !f[1].equals("200")) {
			s.close();
			throw new IOException("HTTP proxy refused the tunnel: " + status);
		}
		return s;
	}

	private static String readLine(Socket s) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = s.getInputStream().read()) != '\n') {
			if (c < 0)
				return sb.length() == 0 ? null : sb.toString();
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	public boolean authenticateWithPublicKey(String user, File pemFile, String password) throws IOException {
		KeyProvider keys = client.loadKeys(pemFile.getPath(), password);
		// Decrypting here makes a wrong password throw instead of only failing the authentication.
		keys.getPrivate();
		try {
			client.authPublickey(user, keys);
		} catch (net.schmizz.sshj.userauth.UserAuthException e) {
			return false;
		}
		return client.isAuthenticated();
	}

	public boolean isAuthenticationComplete() {
		return client.isAuthenticated();
	}

	public LocalPortForwarder createLocalPortForwarder(InetSocketAddress local, String remoteHost, int remotePort,
			StreamForwardClosedListener listener) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		try {
			ss.bind(local);
		} catch (IOException e) {
			ss.close();
			throw e;
		}
		return new LocalPortForwarder(client, ss, remoteHost, remotePort, listener);
	}

	public void close() {
		closed = true;
		try {
			client.disconnect();
		} catch (IOException e) {
			// already gone
		}
	}
}
