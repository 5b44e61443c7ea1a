/*
 * Lets the user view and edit proxy settings in a window and saves them to a file.
 * setAndParseProxyFile loads the file into the shared ProxySettings object pSet, and setVisible
 * copies pSet into the input fields. The OK button validates the fields, copies them back into
 * pSet, and writes the file only when a value differed. The on/off box enables or disables all
 * other inputs. Back and closing the window leave pSet untouched, and the next setVisible refills
 * the fields from it, so unconfirmed edits are dropped.
 */
package de.alritia.ui;

import de.alritia.resources.Images;
import de.alritia.sshclient.Action;
import de.alritia.sshclient.ActionSink;
import de.alritia.sshclient.ProxySettings;
import de.alritia.util.ProxyFileIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.Proxy;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ProxyCfgFrame extends CfgFrame {
  private static final long serialVersionUID = 1L;

  private JLabel hostInputLab  = new JLabel();
  private JLabel portInputLab  = new JLabel();
  private JLabel userInputLab  = new JLabel();
  private JLabel passwdInputLab  = new JLabel();
  private JLabel proxyActiveLab = new JLabel();
  private JLabel proxyTypeLab = new JLabel();
  private final JPanel        panInput    = new JPanel();
  private final JTextField       hostInput = new JTextField();
  private final JTextField       portInput = new JTextField();
  private final JTextField       userInput = new JTextField();
  private final JPasswordField   passwdInput = new JPasswordField();

  /**
   * Single settings object shared by loading, the input fields, saving and getProxySettings; it is
   * updated in place and never replaced.
   */
  private final ProxySettings pSet = new ProxySettings();
  /**
   * Target for saving; it stays null until setAndParseProxyFile is called.
   */
  private       File           proxyFile;

  private final JComboBox     proxyActive;
  /**
   * Offers only HTTP and SOCKS; writeInputBoxes falls back to HTTP when the stored type is null.
   */
  private final JComboBox     proxyType = new JComboBox(new Proxy.Type[]{ Proxy.Type.HTTP, Proxy.Type.SOCKS });
  private final JButton       btnOk;
  private final JButton       btnAbort;
  private final JPanel        panBtns     = new JPanel();

  private final ActionSink globalActions;

  public ProxyCfgFrame(final ActionSink globalActions, final UiMessages messages) {
    super(messages);
    this.globalActions = globalActions;

    btnOk      = new JButton();
    btnAbort   = new JButton();
    proxyActive = new JComboBox();

    panInput.setOpaque(false);
    // Six rows of label and field pairs, filled in order by the addField calls below.
    panInput.setLayout(new GridLayout(6, 2, 5, uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_ROW_GAP)));
    getRootPanel().add(panInput, BorderLayout.CENTER);

    if (uiDefaults.getFlag(UIDefaults.FLAG_CONFIG_GRAFIK))
      getRootPanel().add(new JLabel(Images.getProxyIcon()), BorderLayout.WEST);

    getRootPanel().add(panBtns, BorderLayout.SOUTH);

    addField(proxyActiveLab,   proxyActive);
    addField(proxyTypeLab,     proxyType);
    addField(hostInputLab,     hostInput);
    addField(portInputLab,     portInput);
    addField(userInputLab,     userInput);
    addField(passwdInputLab,   passwdInput);
    passwdInput.setFont(uiDefaults.getFont(UIDefaults.FONTTYP_INPUTFIELD_FONT));
    passwdInput.setEchoChar(ClientFrame.CHAR_CIRCLE);

    panBtns.setLayout(new BorderLayout());
    panBtns.setOpaque(false);
    panBtns.add(btnAbort, BorderLayout.WEST);
    panBtns.add(btnOk,    BorderLayout.EAST);

    configureButton(btnOk,    "");
    configureButton(btnAbort, "");

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        endActivity();
      }
    });

    btnAbort.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        endActivity();
      }
    });

    btnOk.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // Invalid input keeps the window open with the values as typed, while an unchanged form
        // closes without touching the file.
        if (checkUserInput()) {
          if (readInputBoxes_returnTrueIfChanged())
            writeProxyCfgToDisk();
          endActivity();
        }
      }
    });

    proxyActive.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        toggleInputActiveState();
      }
    });

    // Enter in the user field moves focus to the port field, not to the password field that
    // follows it in the grid.
    userInput.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          portInput.grabFocus();
      }
    });

    initLabeling();
    // initLabeling has just rebuilt the on/off entries, leaving the first one (off) selected, so
    // the inputs start disabled.
    toggleInputActiveState();
  }

  public void initLabeling() {
    btnOk.setText(uiMessages.getString("ProxyCfgFrame.Confirm"));
    btnAbort.setText(uiMessages.getString("ProxyCfgFrame.Back"));

    setHeadlineText(uiMessages.getString("ProxyCfgFrame.html.ChangeProxySettings"));

    // Adding to an emptied combo box selects the first entry added, the off entry; setVisible
    // later restores the stored state.
    proxyActive.removeAllItems();
    proxyActive.addItem(uiMessages.getString("ProxyCfgFrame.ProxyOff"));
    proxyActive.addItem(uiMessages.getString("ProxyCfgFrame.ProxyOn"));
    proxyActiveLab.setText(uiMessages.getString("ProxyCfgFrame.Status"));

    proxyTypeLab.setText(uiMessages.getString("ProxyCfgFrame.ConnectionType"));
    hostInputLab.setText(uiMessages.getString("ProxyCfgFrame.HostName"));
    portInputLab.setText(uiMessages.getString("ProxyCfgFrame.Port"));
    userInputLab.setText(uiMessages.getString("ProxyCfgFrame.Username"));
    passwdInputLab.setText(uiMessages.getString("ProxyCfgFrame.Password"));
  }

  public void setAndParseProxyFile(final File proxyFile) throws Exception {
    this.proxyFile = proxyFile;
    // Fills pSet in place; a parse exception propagates to the caller, with proxyFile already set
    // by then.
    ProxyFileIO.parseProxyFile(pSet, proxyFile);
  }

  private boolean isEmpty(final JTextField field) {
    // Only a zero-length text counts as empty, so a field holding only spaces passes here; the
    // field is coloured as wrong or as default either way.
    if (field.getText().length() == 0) {
      field.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_WRONG));
      return true;
    }
    field.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
    return false;
  }

  private void toggleInputActiveState() {
    // Fields are editable only while the on entry is selected; focus then moves to the host field.
    final boolean enabled = proxyActive.getSelectedItem() == uiMessages.getString("ProxyCfgFrame.ProxyOn");
    portInput.setEnabled(enabled);
    hostInput.setEnabled(enabled);
    userInput.setEnabled(enabled);
    proxyType.setEnabled(enabled);
    passwdInput.setEnabled(enabled);
    if (enabled)
      hostInput.grabFocus();
  }

  private void writeInputBoxes() {
    // A changed selection fires the item listener, so the enabled state of the fields follows the
    // stored flag.
    proxyActive.setSelectedItem(pSet.isEnabled() ? uiMessages.getString("ProxyCfgFrame.ProxyOn") : uiMessages.getString("ProxyCfgFrame.ProxyOff"));
    userInput.setText(pSet.getUsername());
    passwdInput.setText(new String(pSet.getPassword()));
    hostInput.setText(pSet.getHostname());
    // The int port becomes its decimal text, so a stored 0 shows as "0" rather than as an empty
    // field.
    portInput.setText(pSet.getPort()+"");
    proxyType.setSelectedItem((pSet.getType()==null) ? Proxy.Type.HTTP : pSet.getType());
  }

  /**
   * Stores the field values in pSet and reports whether any of them differed. User and host are
   * trimmed, and a port text that is no valid port, as it may be with the proxy off, keeps the port.
   */
  private boolean readInputBoxes_returnTrueIfChanged() {
    final String    user     = userInput.getText().trim();
    final char[]    password = passwdInput.getPassword();
    final String    host     = hostInput.getText().trim();
    final String    portText = portInput.getText().trim();
    final int       port     = ProxySettings.isPortValueValid(portText) ? Integer.parseInt(portText) : pSet.getPort();
    final boolean   proxyOn  = proxyActive.getSelectedItem() == uiMessages.getString("ProxyCfgFrame.ProxyOn");
    final Proxy.Type type    = (Proxy.Type)proxyType.getSelectedItem();

    // A single difference is enough to make changed true; the password is compared by content and
    // the type by enum identity.
    final boolean changed = !(user.equals(pSet.getUsername())                                 &&
                              Arrays.equals(password, pSet.getPassword())                     &&
                              host.equals(pSet.getHostname())                                 &&
                              port==pSet.getPort()                                            &&
                              proxyOn==pSet.isEnabled()                                       &&
                              type == pSet.getType()                                           );

    // All values are stored even when nothing differed.
    pSet.setEnabled(proxyOn);
    pSet.setUser(user);
    pSet.setPasswd(password);
    pSet.setHost(host);
    pSet.setPort(port);
    pSet.setType(type);

    // Remove pwd from memory as far as possible
    Arrays.fill(password, '\0');

    return changed;
  }

  @Override
  public void setVisible(final boolean visible) {
    // Runs on hide as well as on show, so the fields are reset to pSet whenever visibility is set.
    writeInputBoxes();
    if (visible)
      hostInput.grabFocus();
    setMinimumSize(new Dimension(uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_WIDTH_MIN),
                                 uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_HEIGHT_MIN)));
    super.setVisible(visible);
  }

  private boolean checkUserInput() {
    // With the proxy off nothing is checked, so any leftover text in the fields is accepted.
    if (proxyActive.getSelectedItem() == uiMessages.getString("ProxyCfgFrame.ProxyOff"))
      return true;
    boolean invalidInput = false;
    // The non-short-circuit |= runs both calls, so host and port are each coloured even when the
    // port is already empty.
    invalidInput |= isEmpty(portInput);
    invalidInput |= isEmpty(hostInput);

    if (invalidInput) {
      JOptionPane.showMessageDialog(this, uiMessages.getString("ProxyCfgFrame.EnterAllFields"),
                                          uiMessages.getString("ProxyCfgFrame.Error"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Reached only when host and port are both non-empty.
    if (!ProxySettings.isPortValueValid(portInput.getText())) {
      JOptionPane.showMessageDialog(this, uiMessages.getString("ProxyCfgFrame.CheckPortnumber"),
                                          uiMessages.getString("ProxyCfgFrame.Error"),
                                          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  private Action.ActionState writeProxyCfgToDisk() {
    // The action is added to the sink before the write and is then marked SUCCESS or FAILED. A
    // failed write also shows an error dialog, and pSet keeps the new values.
    final Action a = new Action(uiMessages.getString("ProxyCfgFrame.ChangeProxySettings"));
    globalActions.addAction(a);
    try {
      ProxyFileIO.writeProxyFile(proxyFile, pSet);
      a.setState(Action.ActionState.SUCCESS);
    }
    catch (Exception e) {
      a.setState(Action.ActionState.FAILED);
      JOptionPane.showMessageDialog(this, uiMessages.getString("ProxyCfgFrame.Error.ProxySettingsSave"),
                                          uiMessages.getString("ProxyCfgFrame.Error"),
                                          JOptionPane.ERROR_MESSAGE);
    }
    return a.getState();
  }

  private void endActivity() {
    // Clears the wrong-input colouring set by isEmpty before the exit event, so the next opening
    // starts with default backgrounds.
    userInput.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
    portInput.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
    passwdInput.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
    hostInput.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
    fireExitEvent();
  }

  private void addField(final JLabel label, final JComponent field) {
    label.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFG_FONT));
    // Any alignment value other than left, ignoring case, aligns right.
    if (uiDefaults.getValue(UIDefaults.ALIGNMENT_H_CFG_LABEL).equalsIgnoreCase("left"))
      label.setHorizontalAlignment(SwingConstants.LEFT);
    else
      label.setHorizontalAlignment(SwingConstants.RIGHT);

    field.setForeground(Color.DARK_GRAY);
    // JPasswordField is a JTextField subclass, so it also gets the default background; the combo
    // boxes keep their own.
    if (field instanceof JTextField)
      field.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));

    panInput.add(label);
    panInput.add(field);
  }

  /**
   * Returns the live pSet, so later confirmations are visible through the same reference.
   */
  public ProxySettings getProxySettings() {
    return pSet;
  }
}
