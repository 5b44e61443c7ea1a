/*
 * Starts the client through EclipseStarter.main with no stick present and checks that it still
 * opens its window. The provisioned cfg folder is copied into a ClientConfig folder beside the
 * working directory, with a fresh known_hosts written there, and standard output is captured
 * during the start. The test then expects the verification-failed text in the serial field, the
 * startup-complete message in the captured output and no thread named "USB watchdog".
 */
package de.alritia.sshclient;

import static de.alritia.TestSite.*;
import static org.junit.jupiter.api.Assertions.*;

import de.alritia.ui.ClientFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EclipseStarterTest {

	@Test
	void debugStartWithoutStickLogsToStandardOutput() throws Exception {
		// Port 22 is only written into the host file; this test never connects.
		provision(22, APPS, CODE, "");
		File clientConfig = new File(DIR.getParentFile(), "ClientConfig");
		clientConfig.mkdirs();
		for (File f : new File(DIR, "cfg").listFiles())
			Files.copy(f.toPath(), new File(clientConfig, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		new HostList().write(new File(clientConfig, "known_hosts").getPath(), SERIAL);
		STICK.delete();

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush, so every println lands in buf at once.
		System.setOut(new PrintStream(buf, true));
		ClientFrame frame;
		try {
			SwingUtilities.invokeLater(() -> EclipseStarter.main(new String[0]));
			frame = window(ClientFrame.class, f -> true);
			// Waits until events queued on the event thread so far have run, so startup output is
			// in buf before System.out is restored.
			onEdt(() -> {});
		} finally {
			System.setOut(out);
		}
		String failed = ClientContext.getInstance().getUiMessages().getString("ClientFrame.USBVerificationFailed");
		assertEquals(failed, find(frame.getContentPane(), JTextField.class, t -> !(t instanceof JPasswordField)).getText());
		assertTrue(buf.toString().contains(ClientContext.getInstance().getUiMessages().getString("Starter.StartupComplete")), buf.toString());
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("USB watchdog")));
	}
}
