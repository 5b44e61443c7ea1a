/*
 * Drives the Swing client window end to end against an SSH server started once for the whole
 * class. The tests cover connecting with a password, the proxy, remote-desktop and password
 * dialogs, language switching, the show and hide toggles with the serial copy menu, the close
 * confirmation, and a start with a fixed language. They run in the order of their Order numbers
 * and share one ClientFrame and the files under cfg/, so each test starts from what the test
 * before it left: the proxy file saved in test 2, the password changed to newpass1 in test 4 and
 * used again in test 7, and the settings frames opened by tests 2 to 4 that test 5 looks up. Swing
 * components are changed through onEdt. Clicks that open an option pane go through clickAndAnswer,
 * so the test thread can answer the pane.
 */
package de.alritia.ui;

import static de.alritia.TestSite.*;
import static org.junit.jupiter.api.Assertions.*;

import de.alritia.ProxyRelay;
import de.alritia.sshclient.ActionHistory;
import de.alritia.sshclient.ClientContext;
import de.alritia.sshclient.ProxySettings;
import de.alritia.sshclient.Starter;
import de.alritia.util.FileBucket;
import de.alritia.util.ProxyFileIO;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientFrameTest {
	/**
	 * Started once for the class; getPort gives the port that provision is handed, so the client's
	 * setup points at this server.
	 */
	static SshServer sshd;
	/**
	 * The main window shared by tests 1 to 7; test 8 starts a second one and picks it out by
	 * comparing against this reference.
	 */
	static ClientFrame frame;

	@BeforeAll
	static void start() throws Exception {
		sshd = startSshServer("host1.ser", 0);
		provision(sshd.getPort(), APPS, CODE, "");
		// Set before Starter.startup runs, so the client started next uses the same FileBucket
		// path that the tests later read the proxy, RDP and start files through.
		FileBucket.setFilePath("cfg/");
		onEdt(() -> Starter.startup(new String[0], false));
		// The filter accepts any window, so this takes the ClientFrame that the startup above
		// opened.
		frame = window(ClientFrame.class, f -> true);
	}

	@AfterAll
	static void stop() throws Exception {
		sshd.stop(true);
	}

	/**
	 * Expected texts come from the running client's own bundle, so the asserts hold in whatever
	 * language it has loaded.
	 */
	static String msg(String key) {
		return ClientContext.getInstance().getUiMessages().getString(key);
	}

	static void click(java.awt.Container root, String text) throws Exception {
		onEdt(() -> button(root, text).doClick());
	}

	/** Clicks in the background and answers the option pane that the click opens. */
	static String clickAndAnswer(java.awt.Container root, String text, String answer) throws Exception {
		// An option pane blocks the thread that opened it until it is answered, so the click waits
		// in the background while this thread answers the pane and then waits for the click to
		// finish.
		Future<?> f = background(() -> {
			click(root, text);
			return null;
		});
		String message = answerDialog(answer);
		f.get();
		return message;
	}

	static JLabel status() {
		// Matching any of the three connection texts finds the status label whatever state it
		// currently shows.
		return find(frame.getContentPane(), JLabel.class,
				l -> msg("ClientFrame.ConnectionOK").equals(l.getText()) || msg("ClientFrame.ConnectionNotFound").equals(l.getText())
						|| msg("ClientFrame.Connecting").equals(l.getText()));
	}

	static void connect(String password) throws Exception {
		JPasswordField pwd = find(frame.getContentPane(), JPasswordField.class, p -> true);
		onEdt(() -> pwd.setText(password));
		click(frame.getContentPane(), msg("ClientFrame.Connect"));
		// Both the session flag and the label text are awaited, since the label is updated apart
		// from the connection itself; the limit is 20000 ms.
		waitFor(() -> frame.getSsh().isConnected() && msg("ClientFrame.ConnectionOK").equals(status().getText()), 20000);
		onEdt(() -> {}); // the rest of that status update, title and buttons, has run
	}

	static void disconnect() throws Exception {
		click(frame.getContentPane(), msg("ClientFrame.Disconnect"));
		waitFor(() -> !frame.getSsh().isConnected() && msg("ClientFrame.ConnectionNotFound").equals(status().getText()), 20000);
		onEdt(() -> {});
	}

	/**
	 * The filter takes the first open window of that type. Tests 2 and 3 ignore the result of a
	 * second open and keep using components from the first, which relies on the button showing the
	 * same window instance again.
	 */
	static <T extends CfgFrame> T open(Class<T> type, String buttonKey) throws Exception {
		click(frame.getContentPane(), msg(buttonKey));
		return window(type, f -> true);
	}

	@Test
	@Order(1)
	void connectsWithPasswordAndDisconnects() throws Exception {
		JPasswordField pwd = find(frame.getContentPane(), JPasswordField.class, p -> true);
		// With the password field empty, Connect shows the EnterPassword message, colours the
		// field as wrong input and does not connect.
		assertEquals(msg("ClientFrame.EnterPassword"), clickAndAnswer(frame.getContentPane(), msg("ClientFrame.Connect"), null));
		assertEquals(ClientContext.getInstance().getUiDefaults().getColor(UIDefaults.COLOR_INPUTFIELD_BG_WRONG), pwd.getBackground());
		assertFalse(frame.getSsh().isConnected());

		connect(PASSWORD);
		assertTrue(frame.getTitle().endsWith(msg("ClientFrame.Add.Connected")), frame.getTitle());
		// After connecting, the application start panel only has to become visible within 5000 ms.
		waitFor(() -> find(frame.getContentPane(), ApplicationStartPanel.class, p -> true).isVisible(), 5000);
		disconnect();
		assertFalse(frame.getTitle().endsWith(msg("ClientFrame.Add.Connected")));
	}

	@Test
	@Order(2)
	void proxyDialogChecksSavesAndIsUsedByNextConnect() throws Exception {
		ProxyCfgFrame pf = open(ProxyCfgFrame.class, "ClientFrame.html.ProxySettings");
		// The on/off combo is told apart from the type combo by holding exactly two String items,
		// while the type combo starts with Proxy.Type.HTTP.
		JComboBox<?> active = find(pf.getContentPane(), JComboBox.class, c -> c.getItemCount() == 2 && c.getItemAt(1) instanceof String);
		JComboBox<?> type = find(pf.getContentPane(), JComboBox.class, c -> c.getItemAt(0) == Proxy.Type.HTTP);
		List<JTextField> fields = new java.util.ArrayList<JTextField>();
		// add returns true, so the predicate never matches; it only serves to collect every plain
		// text field in the order find visits them, and the first two are taken as host and port.
		find(pf.getContentPane(), JTextField.class, t -> !(t instanceof JPasswordField) && !fields.add(t));
		JTextField host = fields.get(0), port = fields.get(1);
		onEdt(() -> {
			active.setSelectedItem(msg("ProxyCfgFrame.ProxyOn"));
			host.setText("");
			port.setText("");
		});
		// With the proxy switched on, OK refuses empty host and port and marks both fields.
		assertEquals(msg("ProxyCfgFrame.EnterAllFields"), clickAndAnswer(pf.getContentPane(), "OK", null));
		assertEquals(pf.uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_WRONG), host.getBackground());
		assertEquals(pf.uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_WRONG), port.getBackground());
		onEdt(() -> host.setText("127.0.0.1"));
		// Port 0, port 70000 (above 65535) and a non-number are each refused with the same
		// message.
		for (String bad : new String[] { "0", "70000", "x" }) {
			onEdt(() -> port.setText(bad));
			assertEquals(msg("ProxyCfgFrame.CheckPortnumber"), clickAndAnswer(pf.getContentPane(), "OK", null));
		}
		// The refused attempts wrote nothing, so the file still reads as disabled.
		assertFalse(savedProxy().isEnabled());

		ProxyRelay relay = new ProxyRelay();
		onEdt(() -> {
			port.setText("" + relay.server.getLocalPort());
			find(pf.getContentPane(), JPasswordField.class, p -> true).setText("proxypw");
		});
		click(pf.getContentPane(), "OK");
		// Valid input closes the dialog and saves at once, as the file read just after shows.
		assertFalse(pf.isShowing());
		ProxySettings saved = savedProxy();
		assertTrue(saved.isEnabled());
		assertEquals(relay.server.getLocalPort(), saved.getPort());
		assertEquals("proxypw", new String(saved.getPassword()));
		connect(PASSWORD);
		disconnect();
		// Each connection through the relay adds one entry naming the protocol used, so one HTTP
		// connect leaves exactly one entry.
		assertEquals(List.of("HTTP"), relay.used);

		open(ProxyCfgFrame.class, "ClientFrame.html.ProxySettings");
		// Only the type changes; host, port and password kept from before, so the second connect
		// goes through the same relay as SOCKS.
		onEdt(() -> type.setSelectedItem(Proxy.Type.SOCKS));
		click(pf.getContentPane(), "OK");
		connect(PASSWORD);
		disconnect();
		assertEquals(List.of("HTTP", "SOCKS"), relay.used);

		open(ProxyCfgFrame.class, "ClientFrame.html.ProxySettings");
		onEdt(() -> {
			// With the proxy off, empty host and port are accepted, unlike the refusal at the
			// start of this test.
			active.setSelectedItem(msg("ProxyCfgFrame.ProxyOff"));
			host.setText("");
			port.setText("");
		});
		click(pf.getContentPane(), "OK");
		assertFalse(pf.isShowing());
		saved = savedProxy();
		assertFalse(saved.isEnabled());
		assertEquals("", saved.getHostname());
		assertEquals(relay.server.getLocalPort(), saved.getPort(), "an empty port keeps the port");
	}

	static ProxySettings savedProxy() throws Exception {
		// A new object is filled from the file each time, so the asserts check what is on disk and
		// not the dialog's in-memory state.
		ProxySettings p = new ProxySettings();
		ProxyFileIO.parseProxyFile(p, FileBucket.getProxyCfgFile());
		return p;
	}

	@Test
	@Order(3)
	void rdpDialogWritesChangesOnlyAndResetsToDefaults() throws Exception {
		File rdp = FileBucket.getRDPSettingsFile();
		RDPCfgFrame rf = open(RDPCfgFrame.class, "ClientFrame.html.RemoteDesctopSettings");
		// The resolution combo is recognised by its first item.
		JComboBox<?> res = find(rf.getContentPane(), JComboBox.class, c -> "1920x1080".equals(c.getItemAt(0)));
		onEdt(() -> res.setSelectedItem("1280x800"));
		click(rf.getContentPane(), "OK");
		byte[] data = Files.readAllBytes(rdp.toPath());
		// The file starts with the UTF-16 little-endian byte order mark, FF FE, and the text after
		// those two bytes is decoded as UTF-16LE.
		assertEquals((byte) 0xFF, data[0]);
		assertEquals((byte) 0xFE, data[1]);
		String text = new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
		assertTrue(text.contains("desktopwidth:i:1280"));
		assertTrue(text.contains("desktopheight:i:800"));
		// Choosing 1280x800 writes the width, the height and a window position string that ends
		// with the same size.
		assertTrue(text.contains("winposstr:s:0,3,0,0,1280,800"));
		// The save is also recorded as the newest entry of the frame's action history.
		assertEquals(msg("RDPCfgFrame.SaveRDPSettings"), ((ActionHistory) frame.getActionSink()).getVector().lastElement().getDescription());

		// With the file deleted and nothing changed, OK must not write it again, so only changes
		// cause a write.
		assertTrue(rdp.delete());
		open(RDPCfgFrame.class, "ClientFrame.html.RemoteDesctopSettings");
		click(rf.getContentPane(), "OK");
		assertFalse(rdp.exists());

		open(RDPCfgFrame.class, "ClientFrame.html.RemoteDesctopSettings");
		JComboBox<?> shown = find(rf.getContentPane(), JComboBox.class, c -> "1920x1080".equals(c.getItemAt(0)));
		// The dialog still shows 1280x800 although the file was deleted, so the value shown does
		// not come from that file; resetting after a Yes answer gives 1024x768.
		assertEquals("1280x800", shown.getSelectedItem());
		clickAndAnswer(rf.getContentPane(), msg("RDPCfgFrame.ResetToDefault"), "Yes");
		assertEquals("1024x768", shown.getSelectedItem());
		click(rf.getContentPane(), msg("RDPCfgFrame.Back"));
	}

	@Test
	@Order(4)
	void passwordDialogChecksInputAndChangesPassword() throws Exception {
		PasswordCfgFrame pf = open(PasswordCfgFrame.class, "ClientFrame.html.ChangePassword");
		List<JPasswordField> f = new java.util.ArrayList<JPasswordField>();
		// Same collecting trick as in the proxy test: the three password fields end up in visiting
		// order, taken as old, new and repeated password.
		find(pf.getContentPane(), JPasswordField.class, p -> !f.add(p));
		assertEquals(msg("PasswordCfgFrame.EnterAllPasswords"), clickAndAnswer(pf.getContentPane(), "OK", null));
		// Each row holds old, new and repeated password plus the expected message: differing
		// repeats, a new password shorter than the length 6 named in the message, and a wrong old
		// password, which the server refuses.
		String[][] refused = { { PASSWORD, "abcdef1", "abcdef2", msg("PasswordCfgFrame.Error.PasswordsDiffers") },
				{ PASSWORD, "abc", "abc", new java.text.MessageFormat(msg("PasswordCfgFrame.Error.PasswordLength")).format(new Object[] { 6 }) },
				{ "wrong!", "newpass1", "newpass1", msg("PasswordCfgFrame.html.PasswordChangedFailedAndHelp") } };
		for (String[] r : refused) {
			onEdt(() -> {
				for (int i = 0; i < 3; i++)
					f.get(i).setText(r[i]);
			});
			assertEquals(r[3], clickAndAnswer(pf.getContentPane(), "OK", null));
		}
		onEdt(() -> {
			f.get(0).setText(PASSWORD);
			f.get(1).setText("newpass1");
			f.get(2).setText("newpass1");
		});
		assertEquals(msg("PasswordCfgFrame.PasswordChangedOK"), clickAndAnswer(pf.getContentPane(), "OK", null));
		// After the success message the dialog closes and the main window is shown again.
		waitFor(() -> !pf.isShowing() && frame.isShowing(), 5000);
		// The changed password now works; test 7 connects with it again.
		connect("newpass1");
		disconnect();
	}

	@Test
	@Order(5)
	void languageButtonsRewriteConfigAndRelabelAllScreens() throws Exception {
		File config = FileBucket.getStartPropertiesFile();
		// An extra key is written first to show that the language buttons rewrite only Language
		// and keep the other entries.
		write(config, "Other=kept\n");
		click(frame.getContentPane(), "DE");
		Properties p = new Properties();
		p.load(new FileInputStream(config));
		assertEquals("de", p.getProperty("Language"));
		assertEquals("kept", p.getProperty("Other"));
		assertNotNull(button(frame.getContentPane(), "Verbinden"));
		// The three settings frames opened in tests 2 to 4 are relabelled as well; frameOf returns
		// null for a frame that was never opened, so this step needs those tests to have run
		// first.
		for (Class<? extends CfgFrame> type : List.of(ProxyCfgFrame.class, RDPCfgFrame.class, PasswordCfgFrame.class))
			assertNotNull(button(frameOf(type).getContentPane(), "Zurück"), type.getName());
		// Switching back restores the English labels, checked on the main window and the proxy
		// frame.
		click(frame.getContentPane(), "EN");
		assertNotNull(button(frame.getContentPane(), "Connect"));
		assertNotNull(button(frameOf(ProxyCfgFrame.class).getContentPane(), "Back"));
	}

	static CfgFrame frameOf(Class<? extends CfgFrame> type) {
		// Frame.getFrames also lists frames that are hidden, so closed settings frames are found
		// too.
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (type.isInstance(f))
				return (CfgFrame) f;
		return null;
	}

	@Test
	@Order(6)
	void togglesShowPanelsAndMenuCopiesSerial() throws Exception {
		AbstractButton cfg = button(frame.getContentPane(), msg("ClientFrame.ConfigurationShow"));
		AbstractButton pwdButton = button(frame.getContentPane(), msg("ClientFrame.html.ChangePassword"));
		// The password-change button is hidden until the configuration toggle is clicked, and the
		// toggle's label switches to the hide text while it is shown.
		assertFalse(pwdButton.isShowing());
		onEdt(cfg::doClick);
		assertTrue(pwdButton.isShowing());
		assertEquals(msg("ClientFrame.ConfigurationHide"), cfg.getText());
		onEdt(cfg::doClick);
		assertFalse(pwdButton.isShowing());

		AbstractButton prot = button(frame.getContentPane(), msg("ClientFrame.ProtocolShow"));
		// The protocol pane is recognised by the ActionTable inside its viewport.
		JScrollPane log = find(frame.getContentPane(), JScrollPane.class, s -> s.getViewport().getView() instanceof ActionTable);
		assertFalse(log.isVisible());
		onEdt(prot::doClick);
		assertTrue(log.isVisible());
		onEdt(prot::doClick);
		assertFalse(log.isVisible());

		JTextField serial = find(frame.getContentPane(), JTextField.class, t -> t.getText().contains(SERIAL));
		// The arguments are time 0, right-button modifier, position 5,5, one click and
		// popupTrigger true, so the release opens the field's context menu.
		onEdt(() -> serial.dispatchEvent(new MouseEvent(serial, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_MASK, 5, 5, 1, true)));
		// Once the menu is open, the first element of the selected path is that popup menu.
		waitFor(() -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0, 5000);
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		JMenuItem copy = find(menu, JMenuItem.class, m -> msg("ClientFrame.MenuItem.CopySerialNum").equals(m.getText()));
		onEdt(copy::doClick);
		assertEquals(SERIAL, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	@Order(7)
	void closingWhileConnectedAsksFirst() throws Exception {
		// Uses the password set in test 4.
		connect("newpass1");
		// The close request is dispatched in the background because the confirmation it opens
		// blocks until this thread answers it.
		Future<?> f = background(() -> {
			onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			return null;
		});
		assertEquals(msg("Starter.Que.DisconnectAppl"), answerDialog("No"));
		f.get();
		// Answering No keeps the window open and the session connected.
		assertTrue(frame.isShowing());
		assertTrue(frame.getSsh().isConnected());
		disconnect();
	}

	@Test
	@Order(8)
	void fixedLanguageLeavesOutLanguageRow() throws Exception {
		// Provisioning again with FixLanguage=de and starting once more opens a second
		// ClientFrame, which the filter picks by excluding the shared one.
		provision(sshd.getPort(), APPS, CODE, "FixLanguage=de\n");
		onEdt(() -> Starter.startup(new String[0], false));
		ClientFrame fixed = window(ClientFrame.class, f -> f != frame);
		// With the language fixed, the DE button is missing and the labels are German.
		assertNull(button(fixed.getContentPane(), "DE"));
		assertNotNull(button(fixed.getContentPane(), "Verbinden"));
	}
}
