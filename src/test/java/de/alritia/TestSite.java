package de.alritia;

import de.alritia.stubs.ProvisionClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * The site of the tests: a client folder provisioned into the working directory (target/test-site,
 * where SECURE_STICK points at stick.txt), an in-process SSH server on 127.0.0.1 and Swing helpers.
 * A test class that extends it gets its own SSH server, sshd, for all its tests.
 */
public class TestSite {
	public static final String SERIAL = "1234";
	public static final String PASSWORD = "secret";
	public static final File DIR = new File(System.getProperty("user.dir"));
	public static final File STICK = new File(DIR, "stick.txt");
	public static final File KEY = new File(DIR, "cfg/key.pem");
	public static final String BASEDIR = System.getProperty("basedir", DIR.getParentFile().getParent());

	public static final String APPS = "[app]\nname=Intranet\ndescription=Web page\nexec=echo %IPADDR% %PORT%\nrule=127.0.0.2 8080 127.0.0.1 80\n";
	public static final String CODE = "code.log_to_file=false\n";
	public static SshServer sshd;

	@BeforeAll
	public static void site() throws Exception {
		sshd = startSshServer("host1.ser", 0);
	}

	@AfterAll
	public static void stop() throws Exception {
		sshd.stop(true);
	}

	/** Writes the sample files and provisions the client folder into the working directory. */
	public static void provision(int sshPort, String apps, String code, String branding) throws Exception {
		File samples = new File(DIR, "sample");
		samples.mkdirs();
		write(new File(samples, "cfg_host.txt"), "127.0.0.1 " + sshPort + "\n");
		write(new File(samples, "cfg_apps.txt"), apps);
		write(new File(samples, "code.properties"), code);
		write(new File(samples, "branding.properties"), "ProductName=SiteClient\nCompnayName=Example\n" + branding);
		new File(DIR, "cfg/known_hosts").delete();
		new File(DIR, "cfg/config.txt").delete();
		ProvisionClient.main(new String[] { samples.getPath(), DIR.getPath(), SERIAL, PASSWORD });
	}

	public static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** An SSH server on 127.0.0.1 that accepts the provisioned key and forwards TCP. */
	public static SshServer startSshServer(String hostKeyName, int port) throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(DIR, hostKeyName).toPath()));
		sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(new File(DIR, "authorized_keys").toPath()));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();
		return sshd;
	}

	public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test((T) c))
				return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type, p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static <T extends Window> T window(Class<T> type, Predicate<T> p) throws Exception {
		final Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w)))
					found[0] = w;
			return found[0] != null;
		}, 20000);
		return type.cast(found[0]);
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	});

	/** Runs the action off the test thread, so that a modal dialog it opens does not block. */
	public static Future<?> background(Callable<?> action) {
		return BACKGROUND.submit(action);
	}

	/**
	 * Waits for the next option pane dialog, answers it with the button of the given text (null:
	 * the first button) and returns its message.
	 */
	public static String answerDialog(String buttonText) throws Exception {
		JDialog d = window(JDialog.class, w -> find(w.getContentPane(), JOptionPane.class, o -> true) != null);
		JOptionPane pane = find(d.getContentPane(), JOptionPane.class, o -> true);
		String message = String.valueOf(pane.getMessage());
		onEdt(() -> {
			AbstractButton b = buttonText == null ? find(pane, AbstractButton.class, x -> true) : button(pane, buttonText);
			b.doClick();
		});
		waitFor(() -> !d.isShowing(), 5000);
		return message;
	}
}
