/*
 * Starts the full client as BuildStarter does, from a folder provisioned in the working directory,
 * and drives its window through TestSite's Swing helpers against the inherited SSH server. The
 * tests run in a fixed order because the file path can be set once per JVM: the first checks that
 * -V leaves it unset, so the first real start goes through BuildStarter.main and later ones
 * through Starter.startup. Refused starts are run in the background and their dialog answered;
 * successful starts wait for a new ClientFrame, connect with the password and check the
 * application table. Gateway tests run a separate gateway process on port 80 and stop it in
 * finally.
 */
package de.alritia.sshclient;

import static de.alritia.TestSite.*;
import static org.junit.jupiter.api.Assertions.*;

import de.alritia.TestSite;
import de.alritia.jni.UsbSerialReader.DevInfo;
import de.alritia.ui.ApplicationTableItem;
import de.alritia.ui.ClientFrame;
import de.alritia.util.FileBucket;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.concurrent.Future;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Starts the client the way BuildStarter does, from the folder provisioned in the working directory. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StarterTest extends TestSite {
	/**
	 * Four applications, each forwarding port 18080 on its own loopback address; the gateway tests
	 * give the addresses of Archive, Backup and Legacy different states in the device table.
	 */
	static final String SITE_APPS = "[app]\nname=Intranet\ndescription=Ready\nexec=curl -s -o intranet.html http://%IPADDR%:%PORT%/cgi-bin/version.cgi\nrule=127.0.0.2 18080 127.0.0.1 80\n"
			+ "[app]\nname=Archive\ndescription=Sleeping\nexec=curl -s http://%IPADDR%:%PORT%/\nrule=127.0.0.3 18080 127.0.0.3 80\n"
			+ "[app]\nname=Backup\ndescription=Unknown\nexec=curl -s http://%IPADDR%:%PORT%/\nrule=127.0.0.4 18080 127.0.0.4 80\n"
			+ "[app]\nname=Legacy\ndescription=Wrong address\nexec=curl -s http://%IPADDR%:%PORT%/\nrule=127.0.0.5 18080 127.0.0.5 80\n";
	static String msg(String key) {
		return ClientContext.getInstance().getUiMessages().getString(key);
	}

	/**
	 * What BuildStarter.main does; the path can be set once a JVM. It runs on the event thread, where
	 * no window left open by an earlier test paints while the look and feel is set again.
	 */
	static void start() throws Exception {
		onEdt(() -> {
			if (FileBucket.isPathSet())
				Starter.startup(new String[0], false);
			else
				BuildStarter.main(new String[0]);
		});
	}

	/** Starts and answers the error dialog that stops the start. */
	static String startRefused() throws Exception {
		// Run in the background because start blocks on the modal error dialog until answerDialog
		// clicks its first button; f.get then passes on any failure of start.
		Future<?> f = background(() -> {
			start();
			return null;
		});
		String message = answerDialog(null);
		f.get();
		assertEquals(0, clientFrames().length, "no window");
		return message;
	}

	@Test
	@Order(1)
	void versionOptionPrintsVersionAndStartsNothing() throws Exception {
		provision(sshd.getPort(), APPS, CODE, "");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Starter.startup(new String[] { "-V" }, false);
		} finally {
			System.setOut(out);
		}
		// -V prints one version line and starts nothing.
		assertEquals("SiteClient V2.33 v" + Version.get() + "(c) 2010-2013 Example Software GmbH", buf.toString().trim());
		assertEquals(0, clientFrames().length);
		// Still unset, so the next start goes through BuildStarter.main.
		assertFalse(FileBucket.isPathSet());
	}

	@Test
	@Order(2)
	void refusesNoStickTwoSticksAndBrokenApplicationFile() throws Exception {
		// No stick file gives the not-found error; a file with two serials gives the duplicate
		// error.
		STICK.delete();
		assertEquals(new MessageFormat(msg("Starter.Error.SecureStickNotFound")).format(new Object[] { "SiteClient" }), startRefused());
		write(STICK, "1234\n5678\n");
		assertEquals(new MessageFormat(msg("Starter.Error.DublicateSecureStick")).format(new Object[] { "SiteClient", "SiteClient" }),
				startRefused());

		// The first application has no rule line; the expected message is built from "A" and 5.
		provision(sshd.getPort(), "[app]\nname=A\ndescription=d\nexec=e\n[app]\nname=B\ndescription=d\nexec=e\nrule=127.0.0.2 1 127.0.0.1 2\n", CODE, "");
		assertEquals(msg("Starter.PortForwardFile") + new MessageFormat(msg("ApplicationFileParser.Error.AppRulesNotFound")).format(new Object[] { "A", 5 }),
				startRefused());
		// A rule with three fields instead of four.
		provision(sshd.getPort(), "[app]\nname=A\ndescription=d\nexec=e\nrule=127.0.0.2 1 127.0.0.1\n", CODE, "");
		assertEquals(msg("Starter.PortForwardFile") + new MessageFormat(msg("ApplicationFileParser.Error.RuleNotAllFields")).format(new Object[] { 5 }),
				startRefused());
	}

	static ClientFrame[] clientFrames() {
		return java.util.Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ClientFrame).toArray(ClientFrame[]::new);
	}

	/**
	 * Counts frames before starting and returns the one at that index, the first beyond those that
	 * already existed.
	 */
	static ClientFrame startWindow() throws Exception {
		int before = clientFrames().length;
		start();
		waitFor(() -> clientFrames().length > before, 20000);
		return clientFrames()[before];
	}

	/**
	 * The serial field is the first text field that is not the password field.
	 */
	static String serialShown(ClientFrame frame) {
		return find(frame.getContentPane(), JTextField.class, t -> !(t instanceof JPasswordField)).getText();
	}

	static void connect(ClientFrame frame) throws Exception {
		JPasswordField pwd = find(frame.getContentPane(), JPasswordField.class, p -> true);
		onEdt(() -> {
			pwd.setText(PASSWORD);
			button(frame.getContentPane(), msg("ClientFrame.Connect")).doClick();
		});
		waitFor(() -> frame.getSsh().isConnected(), 20000);
	}

	static void disconnect(ClientFrame frame) throws Exception {
		onEdt(() -> button(frame.getContentPane(), msg("ClientFrame.Disconnect")).doClick());
		waitFor(() -> !frame.getSsh().isConnected(), 10000);
	}

	/**
	 * -1 when no item of the table has that name.
	 */
	static int rowOf(ClientFrame frame, String name) {
		for (int i = 0; i < frame.getApplicationTable().getNumItems(); i++)
			if (frame.getApplicationTable().getItem(i).getApplication().getName().equals(name))
				return i;
		return -1;
	}

	static ApplicationTableItem item(ClientFrame frame, String name) {
		int row = rowOf(frame, name);
		return row < 0 ? null : frame.getApplicationTable().getItem(row);
	}

	/** Repaints the table, which refreshes its items, until the item shows the text. */
	static void shows(ClientFrame frame, String name, String key) throws Exception {
		waitFor(() -> {
			frame.repaint();
			return find(item(frame, name), JLabel.class, l -> l.isVisible() && msg(key).equals(l.getText())) != null;
		}, 5000);
	}

	static void clickRow(ClientFrame frame, String name) throws Exception {
		// The table is the one with row height 70; y aims 10 pixels into the row, e.g. row 2 gives
		// 2 × 70 + 10 = 150.
		JTable table = find(frame.getContentPane(), JTable.class, t -> t.getRowHeight() == 70);
		int y = rowOf(frame, name) * table.getRowHeight() + 10;
		onEdt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 10, y, 1, false)));
	}

	@Test
	@Order(3)
	void startsWithOneStickAndListsApplicationsWithoutGateway() throws Exception {
		provision(sshd.getPort(), SITE_APPS, CODE, "");
		ClientFrame frame = startWindow();
		assertEquals(msg("ClientFrame.USBVerificationOK") + SERIAL + ")", serialShown(frame));
		// createNoLoad reads back the same serial the window shows.
		assertEquals(SERIAL, new String(DevInfo.createNoLoad().getSerialNo()));
		connect(frame);
		// Without a gateway all four applications are listed and all their servers count as up.
		assertEquals(4, frame.getApplicationTable().getNumItems());
		waitFor(() -> frame.getApplications().getApps().stream().allMatch(Application::isServerUp), 10000);
		shows(frame, "Intranet", "ApplicationTableItem.Ready");
		disconnect(frame);
	}

	/** Starts the WOL gateway stand-in on port 80 with the device table and waits until it answers. */
	static Process gateway(String devices) throws Exception {
		File table = new File(DIR, "devices.txt");
		write(table, devices);
		Process gateway = new ProcessBuilder("java", "-cp", BASEDIR + "/target/classes", "de.alritia.stubs.WolGateway", "80", table.getPath())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		waitFor(() -> {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", 80)) {
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000);
		return gateway;
	}

	@Test
	@Order(4)
	void singleApplicationStartsByItselfOnceGatewaySaysServerIsUp() throws Exception {
		// indexOf from 1 skips the first "[app]", so only the Intranet application is kept.
		provision(sshd.getPort(), SITE_APPS.substring(0, SITE_APPS.indexOf("[app]", 1)), CODE, "");
		Process gateway = gateway("");
		try {
			File page = new File(DIR, "intranet.html");
			page.delete();
			ClientFrame frame = startWindow();
			connect(frame);
			// The page written by the curl command shows the application was started without a
			// click.
			waitFor(() -> page.length() > 0, 10000);
			disconnect(frame);
		} finally {
			// Destroyed and awaited in finally, so port 80 is free for the next test.
			gateway.destroy();
			gateway.waitFor();
		}
	}

	@Test
	@Order(5)
	void showsGatewayStatesStartsReadyApplicationAndWakesSleepingServer() throws Exception {
		provision(sshd.getPort(), SITE_APPS, CODE, "");
		Process gateway = gateway("127.0.0.3=WOL\n127.0.0.4=FALSE\n127.0.0.5=WRONGIP\n");
		try {
			ClientFrame frame = startWindow();
			connect(frame);
			// Only three items remain, since Legacy, marked WRONGIP in the device table, is left
			// out.
			waitFor(() -> frame.getApplicationTable().getNumItems() == 3, 20000);
			assertNull(item(frame, "Legacy"));
			shows(frame, "Intranet", "ApplicationTableItem.Ready");
			shows(frame, "Backup", "ApplicationTableItem.StateUnknown");
			// Archive, marked WOL, offers a wake-up button; Backup, marked FALSE, shows state
			// unknown.
			assertTrue(button(item(frame, "Archive"), msg("ApplicationTableItem.WakeUp")).isVisible());

			File page = new File(DIR, "intranet.html");
			page.delete();
			clickRow(frame, "Intranet");
			waitFor(() -> page.length() > 0, 10000);
			assertEquals("<HTML><BODY>1.0</BODY></HTML>", new String(Files.readAllBytes(page.toPath())));

			// A click on Archive wakes it up until it shows ready; a second click starts it,
			// checked through a SUCCESS action in the history.
			clickRow(frame, "Archive");
			shows(frame, "Archive", "ApplicationTableItem.StateWakingUp");
			shows(frame, "Archive", "ApplicationTableItem.Ready");
			clickRow(frame, "Archive");
			ActionHistory history = (ActionHistory) frame.getActionSink();
			// Iterates over a copy, since actions can be added while the test waits.
			waitFor(() -> new java.util.ArrayList<Action>(history.getVector()).stream().anyMatch(a -> a.getDescription().equals(msg("ClientFrame.Add.Startup") + "Archive")
					&& a.getState() == Action.ActionState.SUCCESS), 10000);

			// Index 3 is Legacy in file order; an item for it stays hidden until its server is
			// marked up.
			Application legacy = frame.getApplications().getApps().get(3);
			ApplicationTableItem hidden = new ApplicationTableItem(legacy, ClientContext.getInstance().getUiMessages());
			hidden.update();
			assertFalse(hidden.isVisible());
			legacy.setServerUp(true);
			hidden.update();
			assertTrue(hidden.isVisible(), "shown again once the server is up");
		} finally {
			gateway.destroy();
			gateway.waitFor();
		}
	}

	@Test
	@Order(6)
	void mirroredSerialWithXnetDirective() throws Exception {
		// With the xnet serial directive the window shows 8765 instead of SERIAL.
		provision(sshd.getPort(), APPS, "code.xnet_serial_number=true\n", "");
		ClientFrame frame = startWindow();
		assertEquals(msg("ClientFrame.USBVerificationOK") + "8765)", serialShown(frame));
	}
}
