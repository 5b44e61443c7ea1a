package de.alritia.ui;

import ch.ethz.ssh2.HTTPProxyData;
import ch.ethz.ssh2.util.ClientProxy;
import ch.ethz.ssh2.util.IOExceptionHandler;

import de.alritia.resources.Images;
import de.alritia.sshclient.Action;
import de.alritia.sshclient.Action.ActionState;
import de.alritia.sshclient.ActionHistory;
import de.alritia.sshclient.ActionSink;
import de.alritia.sshclient.Application;
import de.alritia.sshclient.Applications;
import de.alritia.sshclient.CheckApplicationServer;
import de.alritia.sshclient.ClientContext;
import de.alritia.sshclient.HostKeyVerifier;
import de.alritia.sshclient.ProxySettings;
import de.alritia.sshclient.SSHConnectionInterface;
import de.alritia.sshclient.Watchdog;
import de.alritia.sshclient.WindowAdapterPrivate;
import de.alritia.util.FileBucket;
import de.alritia.util.Logger;
import de.alritia.util.StringObfuscator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ClientFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	private SSHConnectionInterface ssh;
	private ClientContext clientContext;
	private UiMessages uiMessages;
	private UIDefaults uiDefaults;
	private Applications applications;
	private CheckApplicationServer checkApplicationServer;
	private Thread checkApplicationServerThread;
	private JButton btnConnect;
	private JButton btnChangePwd;
	private JButton btnProxyCfg;
	private JButton btnRdesktCfg;
	private JButton btnLanguageDe;
	private JButton btnLanguageEn;
	/**
	 * Componente: Seriennummer.
	 */
	private final JTextField labSerialNo = new JTextField();
	/**
	 * Componente: Verbindungsstatus.
	 */
	private final JLabel labConnStat = new JLabel();
	private JLabel labLanguage;

	/**
	 * Text-Label für das Passwort-Feld.
	 */
	private JLabel labPwd;

	/**
	 * Toggle-Button für die Anzeige des Protokolls.
	 */
	private final JToggleButton btnProtEnable = new JToggleButton();

	/**
	 * Toggle-Button für die Anzeige der Konfiguration.
	 */
	private final JToggleButton btnCfgEnable = new JToggleButton();

	/**
	 * Password-Feld.
	 */
	private final JPasswordField txtInPwdInput = new JPasswordField();

	/**
	 * ScrollPanel für das Protokollfenster.
	 */
	private final JScrollPane panScroll = new JScrollPane();

	/**
	 * Panel für Passwort-Eingabe.
	 */
	private final GradientPanel panInput;

	/**
	 * Statusbereich = Alles unterhalb der Hauptinputbereich.
	 */
	private final JPanel panStatus = new JPanel();

	/**
	 * Konfigurationsbereich mit den Konfigurations-Buttons.
	 */
	private final GradientPanel panCfgPane;

	/**
	 * Container für den Inhalt des Clients. Wird der ContentPane hinzugefügt
	 * und mit Komponenten gefüllt.
	 */
	private final JPanel panRoot = new JPanel();

	/**
	 * Panel im unteren Bereich des ClientFrame. Beholtet das Verbindungslabel.
	 */
	private final GradientPanel panConnStat;

	/**
	 * Oberster Bereich des ClientFrame. Beholtet das Seriennummer-Label.
	 */
	private final GradientPanel panSerialNo;

	/**
	 * Tabelle für das Aktionsprotokoll.
	 */
	private final ActionTable tabActions = new ActionTable();

	/**
	 * Applikationsbereich
	 */
	private ApplicationStartPanel panAppStart;

	/**
	 * Hält alle {@link Action}en. {@link Action}s werden in ClientFrame in
	 * {@link ActionTable} dargestellt von dem eine Referenz gehalten wird.
	 */
	private final ActionHistory actHist = new ActionHistory();

	/**
	 * PwdChangeFrame hält die Logik über das Passwort anspassen.
	 */
	private PasswordCfgFrame frmPwdChange;

	/**
	 * RDPCfgFrame hält die Logik über die Remote Desktop Einstellungen.
	 */
	private final RDPCfgFrame frmRDPSettings;

	/**
	 * ProxyCfgFrame hält die Logik über die Proxy Einstellungen.
	 */
	private final ProxyCfgFrame frmProxyChange;

	/**
	 * Default-Zeichen für Password-Hiding.
	 */
	public static final char CHAR_CIRCLE = '\u25CF';

	/**
	 * Seriennummer.
	 */
	private String serialNumber = "";
	private String serialCode = "";

	final JPopupMenu cutpasteMenu = new JPopupMenu();
	private JMenuItem copyMenuItem;
	private JMenuItem copySerNumMenuItem;

	/**
	 * Ein Adapter für das Schließen des ClientFrames.
	 */
	private WindowAdapterPrivate closeAdapter;

	/**
	 * The default logger discards all messages until setLogger is called.
	 */
	private Logger logger = new Logger() {
		@Override
		public void log(Object message) {
		}
	};

	/**
	 * Every I/O error reported by the SSH layer is turned into a disconnect with the "login again"
	 * message.
	 */
	private final IOExceptionHandler ioExHandle = new IOExceptionHandler() {
		@Override
		public void handleException(IOException e) {
			fireDisconnectInEventThread(uiMessages
					.getString("ClientFrame.LoginAgain"));
		}
	};

	/**
	 * Trennt im Event-Thread die Verbindung, falls sie besteht, und zeigt den
	 * Grund in einer Dialog-Box an.
	 * 
	 * @param msg
	 *            Grund des Disconnects. Anzeige in Dialog-Box.
	 */
	public void fireDisconnectInEventThread(final String msg) {
		// The caller may be an SSH library thread, so all UI work is moved to the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The isConnected check runs on the event thread. Several I/O errors in a row
				// therefore cause only one disconnect and one dialog, and errors after a user
				// disconnect show nothing.
				if (ssh.isConnected()) {
					// fireConnectAction disconnects here, because the connection is known to be
					// up.
					fireConnectAction();
					actHist.addAction(new Action(uiMessages
							.getString("ClientFrame.Error.ConnectionLost"),
							ActionState.FAILED));
					JOptionPane.showMessageDialog(null, uiMessages
							.getString("ClientFrame.Error.ConnectionAborded")
							+ msg, uiMessages
							.getString("ClientFrame.Error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	private void configureCfgBtns(JButton b, String toolTipText) {
		b.setBorderPainted(false);
		b.setToolTipText(toolTipText);
		b.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_FONT));
		b.setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_BG));
		b.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		b.setFont(uiDefaults.getFont(UIDefaults.FONTTYP_BUTTON_FONT));
	}

	/**
	 * Konfiguriert einen Toggle-Button nach den UI-Einstellungen.
	 * 
	 * @param tgl
	 *            Toggle-Button
	 */
	private void configureToggleBtn(JToggleButton tgl) {
		tgl.setHorizontalAlignment(SwingConstants.LEFT);
		tgl.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		tgl.setForeground(uiDefaults.getColor(UIDefaults.COLOR_MENUSW_FONT));
		tgl.setBackground(uiDefaults.getColor(UIDefaults.COLOR_MENUSW_BG));
		tgl.setFont(uiDefaults.getFont(UIDefaults.FONTTYP_BUTTON_FONT));
		tgl.setPreferredSize(new Dimension(400, 22));
		tgl.setOpaque(false);
	}

	/**
	 * Setzt entweder Komponentenhintergrundfarbe oder es wird Boolean-Flag in
	 * UiDefaults geprüft und wenn TRUE wird HG ignoriert.
	 * 
	 * @param com
	 *            zu setzende Komponente/Label/TextField etc.
	 * @param c
	 *            Farbe die gesetzt werden soll
	 */
	private void setLabelBackgroundDepending(JTextField com, Color c) {
		// When FLAG_OPAQUE_GRADIENT is true, the component is left untouched.
		boolean useTransparentLabelBG = uiDefaults
				.getFlag(UIDefaults.FLAG_OPAQUE_GRADIENT);
		if (!useTransparentLabelBG) {
			com.setBackground(c);
			com.setOpaque(false);
		}
	}

	/**
	 * Konstruktor & Komponenten-Erzeuger. Erzeugt und konfiguriert die
	 * Komponenten und setzt danach die Listener.
	 * 
	 * @param cont
	 *            {@link ClientContext}
	 */
	public ClientFrame(ClientContext cont) {
		clientContext = cont;
		uiMessages = clientContext.getUiMessages();
		// The UI defaults are taken from the messages, so the two are replaced together when the
		// language changes.
		uiDefaults = uiMessages.getUiDefaults();
		panInput = new GradientPanel(uiMessages);
		panCfgPane = new GradientPanel(uiMessages);
		panConnStat = new GradientPanel(uiMessages);
		panSerialNo = new GradientPanel(uiMessages);

		// Buttons
		btnConnect = new JButton(uiMessages.getString("ClientFrame.Connect"));
		btnChangePwd = new JButton(uiMessages
				.getString("ClientFrame.html.ChangePassword"), Images
				.getKeyIconSmall());
		btnProxyCfg = new JButton(uiMessages
				.getString("ClientFrame.html.ProxySettings"), Images
				.getProxyIconSmall());
		btnRdesktCfg = new JButton(uiMessages
				.getString("ClientFrame.html.RemoteDesctopSettings"), Images
				.getRdpIconSmall());

		labPwd = new JLabel(uiMessages.getString("ClientFrame.Password")
				+ " :", SwingConstants.RIGHT);

		labLanguage = new JLabel(uiMessages
				.getString("ClientFrame.Label.LanguageSelect"),
				SwingConstants.LEFT);
		labLanguage.setAlignmentX(20f);
		labLanguage
				.setForeground(uiDefaults.getColor(UIDefaults.COLOR_LNGBTN_FONT));
		labLanguage.setBackground(uiDefaults
				.getColor(UIDefaults.COLOR_LNGBTN_BG));
		labLanguage.setFont(new Font("Arial", Font.PLAIN, 10));

		btnLanguageDe = new JButton(uiMessages
				.getString("ClientFrame.Button.Language.De"), Images
				.getLangDeIcon());
		btnLanguageEn = new JButton(uiMessages
				.getString("ClientFrame.Button.Language.En"), Images
				.getLangEnIcon());

		copyMenuItem = new JMenuItem(uiMessages.getString("ClientFrame.MenuItem.Copy"));
		copySerNumMenuItem = new JMenuItem(uiMessages.getString("ClientFrame.MenuItem.CopySerialNum"));
		
		// OverViewPanel
		panAppStart = new ApplicationStartPanel(uiMessages);
		panAppStart.setToolTipText(uiMessages
				.getString("ApplicationStartPanel.html.SelectApplication"));
		
		// Sub-Frame
		frmPwdChange = new PasswordCfgFrame(actHist, uiMessages);

		// The password frame is given the proxy frame, so the proxy frame must be built before
		// this call.
		frmProxyChange = new ProxyCfgFrame(actHist, uiMessages);
		frmPwdChange.setFrmProxyChange(frmProxyChange);

		frmRDPSettings = new RDPCfgFrame(actHist, uiMessages);

		// "<Passwort ändern> <Proxy Settings> <Remote-Desktop>"
		configureCfgBtns(btnChangePwd, uiMessages
				.getString("ClientFrame.ChangeLoginPassword"));
		configureCfgBtns(btnRdesktCfg, uiMessages
				.getString("ClientFrame.ChangeRemoteDesktopSettings"));
		configureCfgBtns(btnProxyCfg, uiMessages
				.getString("ClientFrame.ChangeProxySettings"));
		// Landesflaggen "<DE> <EN>"
		configureCfgBtns(btnLanguageDe, uiMessages
				.getString("ClientFrame.Tooltip.Language.De"));
		configureCfgBtns(btnLanguageEn, uiMessages
				.getString("ClientFrame.Tooltip.Language.En"));
		
		// Connect-Button
		configureCfgBtns(btnConnect, uiMessages
				.getString("ClientFrame.html.ClickToConnect"));

		// Password Feld - Input Field
		txtInPwdInput.setFont(uiDefaults
				.getFont(UIDefaults.FONTTYP_INPUTFIELD_FONT));
		txtInPwdInput.setForeground(uiDefaults
				.getColor(UIDefaults.COLOR_INPUTFIELD_FONT));
		txtInPwdInput.setEchoChar(CHAR_CIRCLE);
		txtInPwdInput.setText(null);

		// Panels
		// Protokoll-Anzeige-Panel
		panScroll.setBackground(uiDefaults
				.getColor(UIDefaults.COLOR_PALETTE_BRIGHT));
		panScroll.setOpaque(true);
		panScroll.setPreferredSize(new Dimension(400, 120));
		panScroll.setViewportView(tabActions);
		// Rand um die ActionTable
		panScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createLineBorder(uiDefaults
						.getColor(UIDefaults.COLOR_PALETTE_MEDIUM)),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		// Both sections start with the state of their toggle buttons, which are unselected after
		// construction, so both start hidden.
		panScroll.setVisible(btnProtEnable.isSelected());
		panCfgPane.setVisible(btnCfgEnable.isSelected());
		panCfgPane.setColor(uiDefaults.getColor(UIDefaults.COLOR_CFG_BG));
		panCfgPane.setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFG_BG));
		panCfgPane.setScale(0f);
		panCfgPane.add(btnChangePwd);
		panCfgPane.add(btnRdesktCfg);
		panCfgPane.add(btnProxyCfg);

		panStatus.setBackground(Color.DARK_GRAY);
		panStatus.setOpaque(uiDefaults.getFlag(UIDefaults.FLAG_OPAQUE));
		panStatus.setLayout(new GridBagLayout());

		panAppStart.setVisible(false);
		
		// gridWidth = 3 makes each row span the three columns of the language row. With language
		// selection shown the rows run 0 to 5; with a fixed language they run 0 to 4.
		int row=0;
		int gridWidth=3;
        // With a fixed language the language row is left out and the remaining rows move up by
        // one.
        if (!uiMessages.isFixLanguage()) {
			panStatus.add(labLanguage, new GridBagConstraints(0, row, 1, 1, 1, 1,
					GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			panStatus.add(btnLanguageDe, new GridBagConstraints(1, row, 1, 1, 1,
					1, GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			panStatus.add(btnLanguageEn, new GridBagConstraints(2, row, 1, 1, 1,
					1, GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
        	row++;
        }
		
		panStatus.add(btnCfgEnable, new GridBagConstraints(0, row, gridWidth, 1, 1, 1,
				GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		row++;
		panStatus.add(panCfgPane, new GridBagConstraints(0, row, gridWidth, 1, 1, 1,
				GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		row++;
		panStatus.add(btnProtEnable, new GridBagConstraints(0, row, gridWidth, 1, 1, 1,
				GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		
		row++;
		panStatus
				.add(panScroll, new GridBagConstraints(0, row, gridWidth, 1, 1, 1,
						GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		row++;
		panStatus.add(panAppStart, new GridBagConstraints(0, row, gridWidth, 1, 1, 1,
				GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		panStatus.setBackground(uiDefaults
				.getColor(UIDefaults.COLOR_BORDER_BG_CENTER));
		configureToggleBtn(btnProtEnable);
		configureToggleBtn(btnCfgEnable);

		// pan, der die Passwort Eingabe hält.
		panInput.setLayout(new BorderLayout(3, 3));
		panInput.setOpaque(false);
		panInput.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panInput.setPreferredSize(new Dimension(400, 55));
		panInput.add(labPwd, BorderLayout.WEST);
		panInput.add(txtInPwdInput, BorderLayout.CENTER);
		panInput.add(btnConnect, BorderLayout.EAST);
		panInput.setColor(uiDefaults.getColor(UIDefaults.COLOR_PWD_BG));
		panInput.setBackground(uiDefaults.getColor(UIDefaults.COLOR_PWD_BG));
		panInput.setScale(0f);
		labConnStat.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		labConnStat.setHorizontalAlignment(SwingConstants.CENTER);

		labPwd.setForeground(uiDefaults.getColor(UIDefaults.COLOR_PWD_FONT));

		cutpasteMenu.add(copySerNumMenuItem);
		copyMenuItem.setEnabled(true);
		copySerNumMenuItem.setEnabled(true);
		copyMenuItem.addActionListener(this);
		copySerNumMenuItem.addActionListener(this);

		labSerialNo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				String msg = labSerialNo.getSelectedText();
				// Any click re-packs the frame. A double click copies the current selection, which
				// may be null if nothing is selected.
				if (e.getClickCount() != 0) {
					pack();
					repaint();
				}
				if (e.getClickCount() == 2 && !e.isConsumed()) {
					e.consume();
					StringSelection stringSelection = new StringSelection(msg);
					Clipboard clpbrd = Toolkit.getDefaultToolkit()
					.getSystemClipboard();
					clpbrd.setContents(stringSelection, stringSelection);
				}
			// getModifiers() is compared for equality. The menu therefore opens only for a plain
			// right button release; holding Shift or Ctrl, for example, does not open it.
			switch (e.getModifiers()) {
			case InputEvent.BUTTON1_MASK: 
				break;
			case InputEvent.BUTTON2_MASK:
				break;
			case InputEvent.BUTTON3_MASK:
				cutpasteMenu.show(e.getComponent(), e.getX(), e.getY());
				break;
			default:
				break;
			}

			}
		});
		labSerialNo.setBorder(null);
		labSerialNo.setBackground(new Color(0, 0, 0, 0));
		labSerialNo.setEditable(false);
		labSerialNo
				.setForeground(uiDefaults.getColor(UIDefaults.COLOR_SERIALNR_FONT));
		labSerialNo.setFont(new Font("Arial", Font.PLAIN, 10));
		labSerialNo.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		labSerialNo.setHorizontalAlignment(JTextField.CENTER);

		panConnStat.setLayout(new BorderLayout());
		panConnStat.add(labConnStat, BorderLayout.CENTER);

		panSerialNo.setColor(uiDefaults
				.getColor(UIDefaults.COLOR_SERIALNR_BG_WRONG));
		panSerialNo.setLayout(new BorderLayout());
		panSerialNo.add(labSerialNo);

		// Schritt 1: Layoutstruktur definieren (oben und unten feste Bereiche).
		panRoot.setLayout(new BorderLayout());
		// Scritt 2: Die Layout-Hierarchie aufbauen.
		panRoot.add(panInput, BorderLayout.NORTH);
		panRoot.add(panStatus, BorderLayout.CENTER);
		panRoot.add(panConnStat, BorderLayout.SOUTH);

		// Schritt 3: Zuweisungen zu den Komponenten.
		tabActions.setActionHistory(actHist);

		// The table is refreshed on every history change, including actions added from background
		// threads.
		actHist.addHistoryChangedListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				tabActions.update();
			}
		});

		getContentPane().add(panSerialNo, BorderLayout.NORTH);
		getContentPane().add(panRoot, BorderLayout.CENTER);

		panRoot.setBackground(uiDefaults.getColor(UIDefaults.COLOR_ROOT_BG));

		// KONFIGURATION ANZEIGEN
		
		// Konfiguration: "Change Password" button.
		btnChangePwd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setFrameVisible(frmPwdChange, true);
			}
		});

		// Konfiguration: "Proxy" button.
		btnProxyCfg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setFrameVisible(frmProxyChange, true);
			}
		});

		// Konfiguration: "Remote Desktop" button.
		btnRdesktCfg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setFrameVisible(frmRDPSettings, true);
			}
		});



		// Protokoll anzeigen "Hide/Show Protocol" button
		btnProtEnable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireProtAction();
			}
		});

		// Konfiguration "Show/Hide" button.
		btnCfgEnable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireCfgAction();
			}
		});

		btnLanguageDe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setLanguage("de");
			}
		});

		btnLanguageEn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setLanguage("en");
			}
		});
		// Enter-Taste zum Verbinden.
		txtInPwdInput.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					fireConnectAction();
				}
			}
		});

		// Login Button "Connect".
		btnConnect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireConnectAction();
			}
		});

		// Füge dem Passwort-Change-Frame einen Listener hinzu, der das Frame
		// beim Verlassen ausblendet.
		frmPwdChange.setExitActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setFrameVisible(frmPwdChange, false);
			}
		});

		// Füge dem Proxy-Change-Frame einen Listener hinzu, der das Frame
		// beim Verlassen ausblendet.
		frmProxyChange.setExitActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setFrameVisible(frmProxyChange, false);
			}
		});

		// Füge dem RDP-Frame einen Listener hinzu, der das Frame beim
		// Verlassen ausblendet.
		frmRDPSettings.setExitActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setFrameVisible(frmRDPSettings, false);
			}
		});

		// Eine Applikation wurde in der Liste ausgewählt
		panAppStart.setAppSelectedListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				spawnNewProcess(panAppStart.getSelected());
			}
		});

		checkApplicationServer = new CheckApplicationServer(this, uiMessages);

		updateCfgBtnText();
		updateProtBtnText();

		initLabeling();

		// Startmeldung ins Protokoll.
		actHist.addAction(new Action(uiMessages
				.getString("ClientFrame.ApplicationStartup"),
				ActionState.SUCCESS));
	}

	public void initLabeling() {
		btnConnect.setText(uiMessages.getString("ClientFrame.Connect"));
		btnChangePwd.setText(uiMessages.getString("ClientFrame.html.ChangePassword"));
		btnProxyCfg.setText(uiMessages.getString("ClientFrame.html.ProxySettings"));
		btnRdesktCfg.setText(uiMessages.getString("ClientFrame.html.RemoteDesctopSettings"));
		
		labPwd.setText(uiMessages.getString("ClientFrame.Password") + " :");
		labLanguage.setText(uiMessages.getString("ClientFrame.Label.LanguageSelect"));
		
		btnLanguageDe.setText(uiMessages.getString("ClientFrame.Button.Language.De"));
		btnLanguageEn.setText(uiMessages.getString("ClientFrame.Button.Language.En"));
		
		copyMenuItem.setText(uiMessages.getString("ClientFrame.MenuItem.Copy"));
		copySerNumMenuItem.setText(uiMessages.getString("ClientFrame.MenuItem.CopySerialNum"));
		
		btnChangePwd.setToolTipText(uiMessages.getString("ClientFrame.ChangeLoginPassword"));
		btnRdesktCfg.setToolTipText(uiMessages.getString("ClientFrame.ChangeRemoteDesktopSettings"));
		btnProxyCfg.setToolTipText(uiMessages.getString("ClientFrame.ChangeProxySettings"));
		
		btnLanguageDe.setToolTipText(uiMessages.getString("ClientFrame.Tooltip.Language.De"));
		btnLanguageEn.setToolTipText(uiMessages.getString("ClientFrame.Tooltip.Language.En"));
		btnConnect.setToolTipText(uiMessages.getString("ClientFrame.html.ClickToConnect"));
		// update labeling
		frmPwdChange.setUiMessages(uiMessages);
		frmPwdChange.initLabeling();
		frmProxyChange.setUiMessages(uiMessages);
		frmProxyChange.initLabeling();
		frmRDPSettings.setUiMessages(uiMessages);
		frmRDPSettings.initLabeling();
		
		updateCfgBtnText();
		updateProtBtnText();
	}
	
	public void changeActualLanguage(){
		File f = FileBucket.getStartPropertiesFile();
		Properties prop = new Properties();
		if (f.canRead()) {
			try (BufferedInputStream bin = new BufferedInputStream(
						new FileInputStream(f.getAbsolutePath()))) {
				prop.load(bin);
			} catch (Exception e) {
				;
			}
		}
		// Without a Language key in the file the current messages are kept, but all labels are
		// still refreshed.
		if(prop.containsKey("Language")){
			uiMessages = new UiMessages(prop.getProperty("Language"));
			uiMessages.initBrandingScrambled(FileBucket
					.getBrandingFile().getAbsolutePath());
		}
		// Requires setSSHConnectionInterface and setCloseAdapter to have been called before. The
		// new messages are passed to every holder, because each of them keeps its own reference.
		ssh.setUiMessages(uiMessages);
		closeAdapter.setUiMessages(uiMessages);
		panAppStart.setUiMessages(uiMessages);
		

		initLabeling();
		
		// The serial label and the title embed translated text, so they are rebuilt with the new
		// messages.
		setSerialNoText(serialNumber);
		statUpdate();
	}
	
	/**
	 * Konfiguriert das aktuelle ClientFrame.
	 * 
	 * @param s
	 *            SSHConnectionInterface
	 */
	public void setSSHConnectionInterface(SSHConnectionInterface s) {
		ssh = s;
		frmPwdChange.setSSHConnectionInterface(ssh);
		statUpdate();
	}

	public SSHConnectionInterface getSsh() {
		return ssh;
	}

	public void setCloseAdapter(WindowAdapterPrivate closeAdapter) {
		this.closeAdapter = closeAdapter;
	}

	/**
	 * Setzt beim Anzeigen den Fokus auf das Passwort-Feld und ruft danach die
	 * Methode der Elternklasse auf.
	 * 
	 * @param bln
	 *            Flag
	 */
	@Override
	public void setVisible(boolean bln) {
		if (bln) {
			// Focus is requested later on the event thread, so it is taken only after
			// super.setVisible has shown the frame.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					txtInPwdInput.grabFocus();
				}
			});
		}
		super.setVisible(bln);
	}

	/**
	 * Schaltet das Protokoll an/aus.
	 */
	private void fireProtAction() {
		panScroll.setVisible(btnProtEnable.isSelected());
		updateProtBtnText();
		pack();
	}

	/**
	 * Schaltet die Konfiguration an/aus.
	 */
	private void fireCfgAction() {
		panCfgPane.setVisible(btnCfgEnable.isSelected());
		updateCfgBtnText();
		pack();
	}

	/**
	 * Liefert die History für Aktionen.
	 * 
	 * @return ActionSink
	 */
	public ActionSink getActionSink() {
		return actHist;
	}

	/**
	 * Setzt den Aktuellen Seriennummer.
	 * 
	 * @param txt
	 *            Seriennummer
	 */
	public void setSerialNoText(String txt) {
		serialNumber = txt;
		// txt must not be null. An empty string means verification failed. In that case only the
		// label text changes: panel colour, serialCode and the password suffix keep their earlier
		// values.
		if (serialNumber.length() > 0) {
			// Seriennummer wird ggf. kodiert angezeigt
			serialCode = serialNumber;
			if (clientContext.isCodeDirective(ClientContext.CODE_DIRECTIVE_XNET_SERIAL_NUMBER)) {
				// Each digit d is replaced by 9 - d, so "1234" is shown as "8765". Any other
				// non-zero char is shifted by the same formula. The loop stops at the first NUL
				// char, and chars after it are kept unchanged.
				char sc[] = serialCode.toCharArray();
				for (int i = 0; i < serialCode.length(); i++) {
					if (sc[i] > 0)
						sc[i] = (char) (('9' - sc[i]) + '0');
					if (sc[i] == 0)
						break;
				}
				serialCode = String.valueOf(sc);
			}
			labSerialNo.setText(uiMessages.getString("ClientFrame.USBVerificationOK")+serialCode+")");
			
			panSerialNo.setColor(uiDefaults
					.getColor(UIDefaults.COLOR_SERIALNR_BG_RIGHT));
			setLabelBackgroundDepending(labSerialNo, (uiDefaults
					.getColor(UIDefaults.COLOR_SERIALNR_BG_RIGHT)));
			// The password suffix is built from the raw serialNumber, not from the displayed
			// serialCode. Changing the display rule therefore does not change the suffix that
			// createPWDString appends.
			frmPwdChange.setPasswdSuffix(StringObfuscator
					.obfuscate(serialNumber));
		} else {
			// The USB failure text is shown without a number.
			labSerialNo.setText(uiMessages.getString("ClientFrame.USBVerificationFailed"));
		}
	}

	/**
	 * Liefert die aktuelle Seriennummer.
	 * 
	 * @return String
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setAndParseRDPFile(File f) throws Exception{
		frmRDPSettings.setAndParseRDPFile(f);
	}
	
	/**
	 * Lädt eine Proxy-Konfiguration über ProxyCfgFrame.
	 * 
	 * @param f
	 *            File
	 * @throws Exception
	 *             Exception
	 */
	public void setAndParseProxyFile(File f) throws Exception {
		frmProxyChange.setAndParseProxyFile(f);
	}

	/**
	 * Setzt Text und Pfeil-Icon des Protokoll-Buttons.
	 */
	private void updateProtBtnText() {
		btnProtEnable
				.setText(btnProtEnable.isSelected() ? uiMessages
						.getString("ClientFrame.ProtocolHide") : uiMessages
						.getString("ClientFrame.ProtocolShow"));
		btnProtEnable.setIcon(btnProtEnable.isSelected() ? Images
				.getExpandIcon() : Images.getCollapseIcon());
	}

	/**
	 * Setzt Text und Pfeil-Icon des Konfigurations-Buttons.
	 */
	private void updateCfgBtnText() {
		btnCfgEnable
				.setText(btnCfgEnable.isSelected() ? uiMessages
						.getString("ClientFrame.ConfigurationHide") : uiMessages
						.getString("ClientFrame.ConfigurationShow"));
		btnCfgEnable.setIcon(btnCfgEnable.isSelected() ? Images
				.getExpandIcon() : Images.getCollapseIcon());
	}

	/**
	 * Baut die Verbindung auf bzw. ab, je nach aktuellem Verbindungszustand.
	 */
	private void fireConnectAction() {
		if (ssh.isConnected()) {
			// Only the connect button is disabled while disconnecting. It is enabled again by
			// statUpdate in done().
			btnConnect.setEnabled(false);
			SwingWorker<?, ?> w = createDisconnectWorker();
			w.execute();
		} else {
			// With an empty password no worker is started. The field is coloured as wrong and all
			// buttons keep their state.
			if (txtInPwdInput.getPassword() == null
					|| txtInPwdInput.getPassword().length == 0) {
				JOptionPane.showMessageDialog(panInput, uiMessages
						.getString("ClientFrame.EnterPassword"), uiMessages
						.getString("ClientFrame.Error"),
						JOptionPane.ERROR_MESSAGE);
				txtInPwdInput.setBackground(uiDefaults
						.getColor(UIDefaults.COLOR_INPUTFIELD_BG_WRONG));
				return;
			}

			// These buttons stay disabled until the worker's done() calls statUpdate. That
			// prevents a second connect while the first one is running. The RDP button stays
			// enabled.
			btnConnect.setEnabled(false);
			btnChangePwd.setEnabled(false);
			btnProxyCfg.setEnabled(false);
			// Remote desktop settings stay reachable while connecting.
			btnRdesktCfg.setEnabled(true);

			// Status auf "Verbindung wird aufgebaut" setzen.
			labConnStat.setForeground(uiDefaults
					.getColor(UIDefaults.COLOR_STATUS_FONT));
			labConnStat.setText(uiMessages.getString("ClientFrame.Connecting"));
			panConnStat.setColor(uiDefaults
					.getColor(UIDefaults.COLOR_STATUS_BG_CONNECTING));
			panConnStat.repaint();

			SwingWorker<?, ?> w = createConnectWorker();
			w.execute();
		}
	}

	/**
	 * Setzt das Frame f sichtbar an der Position dieses Frames bzw. blendet es
	 * wieder aus.
	 * 
	 * @param f
	 *            JFrame
	 * @param visible
	 *            true wird das Frame anzgezeigt und dieses Frame versteckt;
	 *            false umgekehrt.
	 */
	private void setFrameVisible(JFrame f, boolean visible) {
		if (visible) {
			// getLocationOnScreen requires this frame to be showing. The sub-frame opens at this
			// frame's screen position, and this frame is hidden while the sub-frame is shown.
			f.setLocation(getLocationOnScreen());
			f.pack();
			f.setVisible(true);
			setVisible(false);
		} else {
			setVisible(true);
			f.setVisible(false);
		}
	}

	/**
	 * Ruft die disconnect-Methode auf und setzt die UI-Komponenten mit dem fertigen
	 * Zustand. SWING-Thread free.
	 * 
	 * @return Swingworker
	 */
	private SwingWorker<?, ?> createDisconnectWorker() {
		return new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				disconnect();
				return null;
			}

			@Override
			public void done() {
				// The field itself is cleared by setText(null) on the next line.
				Arrays.fill(txtInPwdInput.getPassword(), '\0');
				txtInPwdInput.setText(null);
				// The application panel is hidden only if it is running, so pack() runs only when
				// the layout actually changes.
				if (panAppStart.isRunning()) {
					panAppStart.stop();
					panAppStart.setVisible(false);
					pack();
				}
				statUpdate();
			}
		};
	}

	/**
	 * Ruft connect im Hintergrund auf. SWING-Thread free.
	 * 
	 * @return SwingWorker
	 */
	private SwingWorker<?, ?> createConnectWorker() {
		return new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				connect();
				return null;
			}

			@Override
			public void done() {
				statUpdate();
				// a special hack to ensure the tooltop is shown
				ToolTipManager.sharedInstance().mouseMoved(
						new MouseEvent(panAppStart, 0, 0, 0, 30, 0, 0, false));

			}
		};
	}

	/**
	 * Aktualisiert die GUI.
	 */
	private void statUpdate() {
		MessageFormat msgf = new MessageFormat(uiMessages.getString("ClientFrame.TitleSecureClient"));
		Object[] args = { uiMessages.getProductName(), uiMessages.getVersion() };
		// Requires ssh to be set. Both branches reset the password field colour that a failed
		// empty-password check leaves behind.
		if (ssh.isConnected()) {
			// Textfeld in gutem Zustand.
			txtInPwdInput.setBackground(uiDefaults
					.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));

			labConnStat.setForeground(uiDefaults
					.getColor(UIDefaults.COLOR_STATUS_FONT));
			panConnStat.setColor(uiDefaults
					.getColor(UIDefaults.COLOR_STATUS_BG_CONNECTED));
			labConnStat.setBackground(uiDefaults
					.getColor(UIDefaults.COLOR_STATUS_BG_CONNECTED));
			labConnStat.setOpaque(false);
			labConnStat.setText(uiMessages.getString("ClientFrame.ConnectionOK"));

			btnConnect.setText(uiMessages.getString("ClientFrame.Disconnect"));
			panConnStat.repaint();
			setBtnEnabled(false);
			// The title pattern takes the product name as {0} and the version as {1}.
			setTitle(msgf.format(args) + ' ' + uiMessages.getString("ClientFrame.Add.Connected"));
			setIconImage(uiMessages.getAppIconConnected().getImage());
			// Trennen-Button aktiv lassen
			btnConnect.setEnabled(true);
		} else {
			// Textfeld in gutem Zustand.
			txtInPwdInput.setBackground(uiDefaults
					.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));

			labConnStat.setForeground(uiDefaults
					.getColor(UIDefaults.COLOR_STATUS_FONT));
			panConnStat.setColor(uiDefaults
					.getColor(UIDefaults.COLOR_STATUS_BG_NOTCONNECTED));
			labConnStat.setText(uiMessages.getString("ClientFrame.ConnectionNotFound"));
			btnConnect.setText(uiMessages.getString("ClientFrame.Connect"));
			panConnStat.repaint();
			setIconImage(uiMessages.getAppIcon().getImage());
			setTitle(msgf.format(args));
			
			// Unlike the connected branch, this re-enables the password field and the connect
			// button as well.
			setBtnEnabled(true);
		}
		
	}

	private void setBtnEnabled(boolean enable) {
		txtInPwdInput.setEnabled(enable);
		btnChangePwd.setEnabled(enable);
		// The RDP button is enabled in both states, whatever the value of enable.
		btnRdesktCfg.setEnabled(true);
		btnProxyCfg.setEnabled(enable);
		btnConnect.setEnabled(enable);
	}

	/**
	 * Verbindet mit dem Host und loggt sich ein. Fork wird gestartet.
	 */
	private void connect() {
		try {
			final ProxySettings pSet = frmProxyChange.getProxySettings();
			ClientProxy currentProxy = new ClientProxy();

			// A failed proxy setup marks only its own action FAILED. The connect attempt below
			// still runs, because the exception is caught here.
			if (pSet.isEnabled()) {
				Action act = new Action(uiMessages
						.getString("ClientFrame.ProxyConfig"));
				getActionSink().addAction(act);
				try {
					switch (pSet.getType()) {
					case HTTP:
							// HTTP proxies go through the SSH library's own HTTPProxyData. The
							// other types are wrapped as a java.net.Proxy of the same type.
							currentProxy.setGanyImpl(new HTTPProxyData(pSet
									.getHostname(), pSet.getPort(), pSet
									.getUsername(), new String(pSet
									.getPassword())));
						break;
					case DIRECT:
					case SOCKS:
						// Authenticator.setDefault is JVM-wide. Every later java.net
						// authentication request in the process gets these proxy credentials, not
						// only the SSH connection.
						Authenticator.setDefault(new Authenticator() {
							protected java.net.PasswordAuthentication getPasswordAuthentication() {
								return new java.net.PasswordAuthentication(pSet.getUsername(), pSet.getPassword());
							}
						});
						currentProxy.setJavaImpl(new java.net.Proxy(pSet.getType(), new InetSocketAddress(pSet
								.getHostname(), pSet.getPort())));
						break;
					}
					ssh.setProxy(currentProxy);
					act.setState(ActionState.SUCCESS);

				} catch (Exception e) {
					// The stack trace goes to standard error; the user sees only the FAILED state
					// in the protocol.
					act.setState(ActionState.FAILED);
					e.printStackTrace();
				}
				getActionSink().update();

			} else {
				// An empty ClientProxy is still set, so a proxy from an earlier connect is not
				// reused once proxying is switched off.
				ssh.setProxy(currentProxy);
			}

			// The handler must be in place before connecting, so that I/O errors during the
			// session reach fireDisconnectInEventThread.
			ssh.setIOExceptionHandler(ioExHandle);

			ssh.connectAndAuthenticate(frmPwdChange
					.createPWDString(txtInPwdInput.getPassword()), actHist);
			
			
			// connectAndAuthenticate can return without throwing and yet leave the connection
			// closed. Everything after this check assumes a live session.
			if (ssh.isConnected()) {
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						panAppStart.start();
						panAppStart.setVisible(true);
						ClientFrame.this.pack();
					}
				});				
				
				// Starte Prüfthread
				// A new checker and thread are created on every successful connect, once the
				// thread of the last connect has ended. disconnect() ends it through stopRequest.
				if (checkApplicationServerThread != null)
					checkApplicationServerThread.join();
				checkApplicationServer = new CheckApplicationServer(this, uiMessages);
				checkApplicationServerThread = new Thread(checkApplicationServer, "CheckApplicationServer");
				checkApplicationServerThread.start();
				
				// spawn new process, if only one app exists
				if (panAppStart.getApplicationTable().getNumItems() == 1) {
					// The application is started automatically only when exactly one is listed,
					// and only if its server is up or it is flagged to start anyway. That is
					// decided once the check thread has given it its first state after this
					// connect, while still connected. The watchdog is forked at once.
					final ApplicationTableItem item = panAppStart
							.getApplicationTable().getItem(0);
					new Thread() {
						@Override
						public void run() {
							try {
								while (ssh.isConnected()
										&& (item.getApplication().getConnectionState() == Application.STATE_DETECTING_AFTER_START
										|| item.getApplication().getConnectionState() == Application.STATE_DISCONNECTED))
									sleep(100);
							} catch (InterruptedException e) {
								return;
							}
							// when server is up, or its configured
							if (ssh.isConnected() && (item.isServerUp() || item.forceStartApplication()))
								spawnNewProcess(item);
						}
					}.start();
				}
				// Starte Watchdog
				Watchdog.forkConnectionWatchdog(ssh, this, uiMessages);
			}
		} catch (Exception e) {

			String postScript = "";

			try {
				// The host-key check runs only after connectAndAuthenticate has thrown. Answering
				// YES stores the new key and returns without an error dialog. The user must then
				// connect again, because this method does not retry.
				if (ssh.isHostKeyChanged()) {
					// Host-Key hat sich geändert: Fingerprint anzeigen und bei
					// Zustimmung übernehmen.
					HostKeyVerifier hkv = ssh.getHostKeyVerifier();

					MessageFormat msgf = new MessageFormat(uiMessages
							.getString("hostKeyVerifier.MsgIdentificationChanged"));
					Object[] args = { hkv.getChangedServerHostKeyHex() };

					JOptionPane pane = new JOptionPane(msgf.format(args));
					pane.setMessageType(JOptionPane.WARNING_MESSAGE);
					pane.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
					JDialog dialog = pane.createDialog(panInput, uiMessages
							.getString("hostKeyVerifier.BoxTitle"));
					dialog.setVisible(true);

					// Teste ob "Ja" ausgewählt war
					Object selectedValue = pane.getValue();
					// getValue() is null when the dialog is closed without a choice. NO and CANCEL
					// both fall through to the error dialog below.
					if (selectedValue != null
							&& ((Integer) selectedValue).intValue() == JOptionPane.YES_OPTION) {
						try {
							hkv.addChangedHost();
							// The return also skips the error dialog below.
							return;
						} catch (Exception ee) {
							ee.printStackTrace();
							// The save error is appended to the original exception message, which
							// is shown below after this block.
							postScript = uiMessages
									.getString("ClientFrame.Error.SaveIdentification")
									+ ee.getMessage();
						}
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
				postScript = uiMessages
						.getString("ClientFrame.ErrorCheckIdentification")
						+ ee.getMessage();
			}

			e.printStackTrace();
			JOptionPane.showMessageDialog(panInput, e.getMessage()
					+ postScript, uiMessages.getString("ClientFrame.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Starte einen neuen Prozess in einem getrennten Thread.
	 * 
	 * @param item
	 *            - Die Applikation, die gestartet werden soll.
	 */
	private void spawnNewProcess(final ApplicationTableItem item) {
		new Thread() {
			@Override
			public void run() {
				Action act = new Action(uiMessages
						.getString("ClientFrame.Add.Startup")
						+ item.getApplication().getName());
				getActionSink().addAction(act);
				try {
					// Port forwarding is applied before the command is executed, so the forwarded
					// ports exist when the application starts. A failure in either step marks the
					// action FAILED and shows a dialog naming the application.
					ssh.applyPortFwdRulesToConnection(item.getApplication(),
							actHist);
					String line = item.getApplication()
							.getApplicationConsoleCommandFirstRule();
					Runtime.getRuntime().exec(line);
					// The item state is changed on the event thread, because this method runs on
					// its own thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The item is marked inactive only after exec has returned without an
							// exception.
							item.setActive(false);
						}
					});
					act.setState(ActionState.SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					act.setState(ActionState.FAILED);
					MessageFormat msgf = new MessageFormat(uiMessages
							.getString("ClientFrame.Error.StartupFailed"));
					Object[] args = { item.getApplication().getName(),
							e.getMessage() };
					JOptionPane.showMessageDialog(panInput, msgf.format(args),
							uiMessages.getString("ClientFrame.Error"),
							JOptionPane.ERROR_MESSAGE);
				}
				getActionSink().update();
			}
		}.start();
	}

	/**
	 * Gegenstück zu {@link #fireConnectAction()}. Baut die Verbindung ab. VIA
	 * SSH eigenes disconnect.
	 */
	private void disconnect() {
		try {
			// stopRequest is sent before ssh.disconnect, so the check thread is told to stop
			// before the session goes away.
			logger.log("CheckApplicationServer stopped");
			// Stoppe Prüfthread, at once if it sleeps
			checkApplicationServer.stopRequest();
			if (checkApplicationServerThread != null)
				checkApplicationServerThread.interrupt();

			ssh.disconnect(actHist);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(panInput, e.getMessage(), uiMessages
					.getString("ClientFrame.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public ApplicationTable getApplicationTable() {
		return panAppStart.getApplicationTable();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String msg = "";
		Object o = e.getSource();
		if (o == copyMenuItem) {
			// getInvoker() is cast to JTextField, so this item may only be shown from a popup
			// opened on a text field.
			msg = ((JTextField) cutpasteMenu.getInvoker()).getSelectedText();
			StringSelection stringSelection = new StringSelection(msg);
			Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
			clpbrd.setContents(stringSelection, stringSelection);
		}
		if (o == copySerNumMenuItem) {
			// serialCode is the displayed, possibly transformed number, not the raw serialNumber.
			msg = serialCode;
			StringSelection stringSelection = new StringSelection(msg);
			Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
			clpbrd.setContents(stringSelection, stringSelection);
		}
	}

	public void setLanguage(String str) {
		File f = FileBucket.getStartPropertiesFile();
		Properties prop = new Properties();
		if (f.canRead()) {
			try (BufferedInputStream bin = new BufferedInputStream(
						new FileInputStream(f.getAbsolutePath()))) {
				prop.load(bin);
			} catch (Exception e) {
				// A file that fails to load is not rewritten from what was read of it.
				JOptionPane.showMessageDialog(panInput, e.getMessage(), uiMessages
						.getString("ClientFrame.Error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Existing keys are loaded first, so rewriting the file keeps them. If the file is missing
		// or unreadable, the rewrite holds only the Language key.
		prop.setProperty("Language", str);
		try (BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(f.getAbsolutePath()))) {
			// "auto" becomes the comment line at the top of the properties file.
			prop.store(bout, "auto");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(panInput, e.getMessage(), uiMessages
					.getString("ClientFrame.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
		changeActualLanguage();
	}

	/**
	 * @return the logger
	 */
	public Logger getLogger() {
		return logger;
	}

	/**
	 * @param logger
	 *            the logger to set
	 */
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * @param applications
	 *            the applications to set
	 */
	public void setApplications(Applications applications) {
		this.applications = applications;
	}

	/**
	 * @return the applications
	 */
	public Applications getApplications() {
		return applications;
	}

	/**
	 * @return the panInput
	 */
	public GradientPanel getPanInput() {
		return panInput;
	}

}
