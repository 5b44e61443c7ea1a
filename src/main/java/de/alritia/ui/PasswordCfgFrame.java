/*
 * A configuration window for changing the user's password over SSH. Three password fields collect
 * the old password, the new one and its confirmation. OK, or Enter in the confirmation field, runs
 * fireOkBtnPressed, which checks that no field is empty, that both new entries match and that the
 * new one is long enough. It then swaps the window to a log view and starts a SwingWorker. In the
 * background the worker builds the proxy from the ProxyCfgFrame, logs in with the old password,
 * changes it and disconnects. The SSH interface and the proxy frame must both be set before OK is
 * confirmed, because executePwdChange uses them without a null check.
 */
package de.alritia.ui;

import ch.ethz.ssh2.HTTPProxyData;
import ch.ethz.ssh2.util.ClientProxy;

import de.alritia.resources.Images;
import de.alritia.sshclient.Action;
import de.alritia.sshclient.ActionHistory;
import de.alritia.sshclient.ActionSink;
import de.alritia.sshclient.ProxySettings;
import de.alritia.sshclient.SSHConnectionInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.text.MessageFormat;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Komponente zum Ändern des Benutzerpassworts.
 * 
 */
public class PasswordCfgFrame extends CfgFrame{

    /**
     * Das Eingabepanel mit dem Eingabefeldern.
     */
    private final JPanel panInput = new JPanel();
    /**
     * initLabeling fills in these label texts, and it can be called again to refresh them.
     */
    private JLabel labOldPwdIn = new JLabel();
    private JLabel labNewPwdIn = new JLabel();
    private JLabel labNewPwdInConfirm = new JLabel();
    
    /**
     * executePwdChange reads the old and new fields from the worker thread while the log view
     * replaces the input panel.
     */
    private final JPasswordField oldPwdIn = new JPasswordField();
    private final JPasswordField newPwdIn = new JPasswordField();
    private final JPasswordField newPwdInConfirm = new JPasswordField();
    
    private JButton btnOk, btnAbort;
    /**
     * Suffix, das an die Passwörter angehängt wird.
     */
    private String pwdSuffix = "";

    private final JPanel  panBtns      = new JPanel();
    private final JPanel  panBtnsEmpty = new JPanel();
    /**
     * Only newPwdIn is checked against this minimum; by then the confirmation already matches it.
     * For example, "abc12" has 5 characters and is rejected, with 6 inserted into the message.
     */
    private static final int MIN_NUM_CHARS_PWD = 6;

    /**
     * The table shows the local history "actions" while the worker runs. The listener registered
     * in the constructor refreshes it on every history change.
     */
    private final ActionTable pwdChangeActionTable = new ActionTable();
    private final ActionHistory actions = new ActionHistory();
    /**
     * Only the overall change action is posted here; the old-password check stays in the local
     * history.
     */
    private final ActionSink globalActions;
    /**
     * ssh stays null until setSSHConnectionInterface is called.
     */
    private SSHConnectionInterface ssh;
    //zur direkten Kopplung an die Proxy-Einstellungen
    private ProxyCfgFrame frmProxyChange = null;

    
    private static final long serialVersionUID = 1L;


    public PasswordCfgFrame(ActionSink globalActions,UiMessages uiMessages) {
        super(uiMessages);
        this.globalActions = globalActions;

        // The same texts are set again by initLabeling at the end of the constructor.
        btnOk = new JButton(uiMessages.getString("PasswordCfgFrame.Confirm"));
        btnAbort = new JButton(uiMessages.getString("PasswordCfgFrame.Back"));


        panInput.setOpaque(false);
        // The grid has 3 rows and 2 columns, and each addField call fills one row with a label and
        // its field. The order of the addField calls therefore fixes the order on screen.
        panInput.setLayout(new GridLayout(3, 2, 5, uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_ROW_GAP)));
        // The input view is built first and the fields are added to panInput afterwards.
        // createRootPanel is called again after every password change run.
        createRootPanel();

        pwdChangeActionTable.setTextColor(uiDefaults.getColor(UIDefaults.COLOR_CFG_LOG_FONT));
        pwdChangeActionTable.setOpaque(false);
        pwdChangeActionTable.setActionHistory(actions);
        actions.addHistoryChangedListener(new ChangeListener(){
            public void stateChanged(ChangeEvent evt) {
                pwdChangeActionTable.update();
            }
        });

        addField(labOldPwdIn, oldPwdIn);
        addField(labNewPwdIn, newPwdIn);
        addField(labNewPwdInConfirm, newPwdInConfirm);


        panBtns.setLayout(new BorderLayout());
        panBtns.setOpaque(false);
        panBtns.add(btnAbort, BorderLayout.WEST);
        panBtns.add(btnOk, BorderLayout.EAST);

        panBtnsEmpty.setLayout(new BorderLayout());
        panBtnsEmpty.setOpaque(false);
        panBtnsEmpty.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));

        configureButton(btnOk, "");
        configureButton(btnAbort, "");



        // Closing the window and Abort both go through endActivity, so the fields are emptied
        // either way.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                endActivity();
            }
        });

        btnAbort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                endActivity();
            }
        });

        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireOkBtnPressed();
            }
        });
        // Enter moves the focus from the old field to the new one and then to the confirmation
        // field. Only the confirmation field submits.
        oldPwdIn.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    newPwdIn.grabFocus();
                }
            }
        });
        newPwdIn.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    newPwdInConfirm.grabFocus();
                }
            }
        });
        newPwdInConfirm.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Same path as the OK button; the boolean result is ignored here.
                    fireOkBtnPressed();
                }
            }
        });
        
        initLabeling();
    }

    /**
     * Beschriftet alle Komponenten mit sprachabhängigen Strings.
     */
    public void initLabeling() {
        // Buttons
        btnOk.setText(uiMessages.getString("PasswordCfgFrame.Confirm"));
        btnAbort.setText(uiMessages.getString("PasswordCfgFrame.Back"));
        // Texte
        setHeadlineText(uiMessages.getString("PasswordCfgFrame.html.EnterOldPassword"));

        labOldPwdIn.setText(uiMessages.getString("PasswordCfgFrame.OldPassword"));
        labNewPwdIn.setText(uiMessages.getString("PasswordCfgFrame.newPassword"));
        labNewPwdInConfirm.setText(uiMessages.getString("PasswordCfgFrame.newPasswordAgain"));
    }

    /**
     * Setzt den Hintergrund eines JPasswordField rot, wenn das Feld leer ist.
     * @param pwdField zu pruefendes Password-Feld
     * @return true, wenn das Feld durch Leerheit zu markieren ist, sonst false
     */
    private boolean isEmpty(JPasswordField pwdField) {
        // An empty field is marked with the error background, and a filled one is reset to the
        // default colour. A field fixed on a later try therefore loses its red mark.
        if (pwdField.getPassword() == null || pwdField.getPassword().length == 0) {
            pwdField.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_WRONG));
            return true;
        } else {
            pwdField.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
            return false;
        }
    }
    /**
     * Speichert ein SSHConnectionInterface das zum testen des eingegebenen Passworts verwendet wird.
     * @param ssh Interface das zum SSHtesten benutzt wird.
     */
    public void setSSHConnectionInterface(SSHConnectionInterface ssh){
        this.ssh = ssh;
    }
    /**
     * Speichert das Frame zum Einstellen der Proxy/Verbindungsinformationen, die beim Passwortändern verwendet werden.
     * @param frmProxyChange Einstellungsframe für Proxy/Verbindung
     */
     public void setFrmProxyChange(ProxyCfgFrame frmProxyChange) {
        this.frmProxyChange = frmProxyChange;
     }
    
    /**
     * Prueft, ob die Eingabe im Passwort Feld 1 sich von der im Passwort Feld 2 unterscheidet.
     * @return true, wenn sich die angegebenen Passwörter unterscheiden, sonst false 
     */
    private boolean newPwdNotIdentical() {
        // The arrays are compared character by character without building Strings. "secret1"
        // against "secret12" already differs at the length check.
        char[] x = newPwdIn.getPassword();
        char[] y = newPwdInConfirm.getPassword();
        if (x.length != y.length) {
            return true;
        }
        for (int i = 0; i < x.length; i++) {
            if (x[i] != y[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Speichert den übergebenen String als Passwortsuffix. Das Passwortsuffix wird an das Passwort
     * angehängt.
     * 
     * @param suffix Das Passwortsuffix, d.h. dieser String wird an das Passwort angehängt.
     */
    public void setPasswdSuffix(String suffix) {
        this.pwdSuffix = suffix;
    }

    public void setVisible(boolean aFlag) {
        if (aFlag) {
            // Focus is requested before the window is shown. The minimum size below is applied on
            // every call, including when the window is hidden.
            oldPwdIn.grabFocus();
        }
        
        this.setMinimumSize(new Dimension(uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_WIDTH_MIN), uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_HEIGHT_MIN)));

        super.setVisible(aFlag);
    }
    
    
    /**
     *
     * Ueberprüft ob es leere Felder gibt wenn ok gedrückt wird. Wenn es leere Felder gibt dann wird eine
     * Fehlermeldung angezeigt.
     * @return Wenn alle Felder korrekt sind, dann wird true zurueckgegeben
     */
    private boolean fireOkBtnPressed() {
        // The non-short-circuit | runs isEmpty on all three fields, so every empty field gets
        // marked, not just the first one found.
        if ((isEmpty(oldPwdIn) | isEmpty(newPwdIn) | isEmpty(newPwdInConfirm))){
            JOptionPane.showMessageDialog(this, 
                    uiMessages.getString("PasswordCfgFrame.EnterAllPasswords"),
                    uiMessages.getString("PasswordCfgFrame.Error"), JOptionPane.ERROR_MESSAGE);           
            return false;
        }
        else if(newPwdNotIdentical()) {
            // On a mismatch only the two new-password fields are cleared; the old password stays
            // for the retry.
            newPwdIn.setText(null);
            newPwdInConfirm.setText(null);
            JOptionPane.showMessageDialog(this,
                    uiMessages.getString("PasswordCfgFrame.Error.PasswordsDiffers"), 
                    uiMessages.getString("PasswordCfgFrame.Error"), JOptionPane.ERROR_MESSAGE);
            newPwdIn.grabFocus();
            return false;
        }
        else if (newPwdIn.getPassword().length < MIN_NUM_CHARS_PWD){
            // MessageFormat puts MIN_NUM_CHARS_PWD into the localized text's {0} placeholder.
            JOptionPane.showMessageDialog(this, 
                    (new MessageFormat(uiMessages.getString("PasswordCfgFrame.Error.PasswordLength"))).format(new Object[]{MIN_NUM_CHARS_PWD}),
                    uiMessages.getString("PasswordCfgFrame.Error"), JOptionPane.ERROR_MESSAGE);
            newPwdIn.grabFocus();
            return false;
        }
        else{
            // The log view is installed before the worker starts so the table is visible while it
            // runs. true means the change was started, not that it succeeded.
            createRootPanelLog();
            createPwdChangeWorker().execute();

            return true;
        }
    }
    
    private void showUserMsg(Action.ActionState state){
        String strMsg;
        // Any state other than SUCCESS, FAILED included, shows the failure message with help text.
        if(state == Action.ActionState.SUCCESS){
            strMsg = uiMessages.getString("PasswordCfgFrame.PasswordChangedOK");
            JOptionPane.showMessageDialog(this, strMsg, uiMessages.getString("PasswordCfgFrame.Confirm"), JOptionPane.INFORMATION_MESSAGE);
        }else{
            strMsg = uiMessages.getString("PasswordCfgFrame.html.PasswordChangedFailedAndHelp");
            JOptionPane.showMessageDialog(this, strMsg, uiMessages.getString("PasswordCfgFrame.Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Erzeugt einen worker zum Passwort ändern
     * @return Worker zum Passwortändern.
     */
    private SwingWorker<Action.ActionState,Action.ActionState> createPwdChangeWorker(){
        return new SwingWorker<Action.ActionState,Action.ActionState>(){
            // done runs on the event thread. If the background step threw, get() throws in both
            // try blocks: no message is shown, but the input view is still restored and the
            // history cleared.
            public void done(){
                try{
                    showUserMsg(get());
                }catch(Exception e){
                    e.printStackTrace();
                }

                // The table is removed first. createRootPanel then clears the rest and rebuilds
                // the input view.
                getRootPanel().remove(pwdChangeActionTable);
                createRootPanel(); //bereinigt auch e.g. layout 
                try{ 
                    actions.clear();
                    // The window closes only on success. After a failure the input view returns
                    // with the entered passwords still in place.
                    if (get() == Action.ActionState.SUCCESS) 
                        endActivity();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            public Action.ActionState doInBackground(){
                return executePwdChange();
            }
        };
    }

    /**
     * Appends the suffix to the typed characters. For example, "abcdef" with suffix "X" becomes
     * "abcdefX", and with the default empty suffix it stays "abcdef".
     */
    public String createPWDString(char[] pwd){
        return new String(pwd) + pwdSuffix;
    }
    
    /**
     * Führt die Änderung  des Passwortes durch
     * @return den Status der Passwortänderung
     */
    private Action.ActionState executePwdChange(){
        // checkAction goes only into the local history, while changeAction is also posted to
        // globalActions. The outer history therefore sees just the overall change.
        Action checkAction = new Action(uiMessages.getString("PasswordCfgFrame.CheckingOldPassword"));
        Action changeAction = new Action(uiMessages.getString("PasswordCfgFrame.ChangingUserPassword"));
        globalActions.addAction(changeAction);    
        
        final ProxySettings pSet = frmProxyChange.getProxySettings();
        ClientProxy clientProxy = new ClientProxy();
        // HTTP proxies use the library's HTTPProxyData with the stored credentials. Every other
        // type installs a JVM-wide default Authenticator and a java.net.Proxy. If building the
        // proxy throws, setProxy is skipped on this path.
        if(pSet.isEnabled()){   
            try {
                switch(pSet.getType()){
                    case HTTP:
                        clientProxy.setGanyImpl(new HTTPProxyData(
                                pSet.getHostname(), pSet.getPort(),
                                pSet.getUsername(),
                                new String(pSet.getPassword())));

                        break;
                    default:
                        Authenticator.setDefault(new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication(
                                        pSet.getUsername(),
                                        pSet.getPassword());
                            }
                        });
                        
                        clientProxy.setJavaImpl(new Proxy(pSet.getType(), new InetSocketAddress(pSet.getHostname(), pSet.getPort())));
                        break;
                }
                
                ssh.setProxy(clientProxy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            // With the proxy disabled, a ClientProxy with no implementation set is passed.
            ssh.setProxy(clientProxy);
        }

        try{
            // checkAction is added before connecting so it shows while the connection is made. The
            // same history is handed to connectAndAuthenticate.
            actions.addAction(checkAction); //immer beim verbinden
            ssh.connectAndAuthenticate(createPWDString(oldPwdIn.getPassword()), actions);

            checkAction.setState(Action.ActionState.SUCCESS);
            actions.update();
        } catch (Exception e) {
            checkAction.setState(Action.ActionState.FAILED);
            actions.update();
        }
        // The change is only attempted after the old password authenticated. Otherwise
        // changeAction is marked FAILED without being added to the local history.
        if (checkAction.getState() == Action.ActionState.SUCCESS) {        
            try {
                actions.addAction(changeAction);
                // Both the old and the new password are sent with the suffix appended.
                ssh.changePassword(createPWDString(oldPwdIn.getPassword()), createPWDString(newPwdIn.getPassword()));

                changeAction.setState(Action.ActionState.SUCCESS);
                actions.update();
            } catch (Exception e) {
                changeAction.setState(Action.ActionState.FAILED);
                actions.update();
            }
        }else{
            changeAction.setState(Action.ActionState.FAILED);
        }
        // Disconnect is attempted whatever the outcome, and its exceptions are ignored.
        try {
            ssh.disconnect(actions);
        } catch (Exception e) {
        }    
        
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // The result is changeAction's state, so a failed check also makes the worker return
        // FAILED.
        return changeAction.getState();
    }

    /**
     * Verwaltet die Beendigung dieser <code>Activity</code>.
     */
    private void endActivity() {
        Arrays.fill(oldPwdIn.getPassword(), (char)0);
        Arrays.fill(newPwdIn.getPassword(), (char)0);
        Arrays.fill(newPwdInConfirm.getPassword(), (char)0);

        // Setting null empties the fields, and the default backgrounds clear any error marks
        // before fireExitEvent ends the activity.
        oldPwdIn.setText(null);
        newPwdIn.setText(null);
        newPwdInConfirm.setText(null);
        
        oldPwdIn.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
        newPwdIn.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
        newPwdInConfirm.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));

        this.fireExitEvent();

    }

    /**
     * Baut neu in das Gesamtframe nur die Komponenten, die zum Eintragen der Activityumgebungs-Eigenschaften
     * gebraucht werden, ein und packt die Activity zusammen.
     */
    private void createRootPanel() {
        // removeAll makes the rebuild repeatable after the log view. The key icon is added only
        // when FLAG_CONFIG_GRAFIK is set, and pack resizes the window to the new content.
        getRootPanel().removeAll();
        getRootPanel().add(panInput, BorderLayout.CENTER);
        getRootPanel().setBackground(Color.BLACK);
        if (uiDefaults.getFlag(UIDefaults.FLAG_CONFIG_GRAFIK)) {
            getRootPanel().add(new JLabel(Images.getKeyIcon()), BorderLayout.WEST);
        }
        getRootPanel().add(panBtns, BorderLayout.SOUTH);
        getRootPanel().repaint();
        pack();
    }

    /**
     * Same layout as createRootPanel, but with the action table in the centre and the empty padded
     * panel instead of the buttons.
     */
    private void createRootPanelLog() {
        getRootPanel().removeAll();
        getRootPanel().add(pwdChangeActionTable, BorderLayout.CENTER);
        getRootPanel().setBackground(Color.BLACK);
        if (uiDefaults.getFlag(UIDefaults.FLAG_CONFIG_GRAFIK)) {
            getRootPanel().add(new JLabel(Images.getKeyIcon()), BorderLayout.WEST);
        }
        getRootPanel().add(panBtnsEmpty, BorderLayout.SOUTH);
        getRootPanel().repaint();
        pack();
    }
    /**
     * Dieses Methode setzt Label und Eingabefeld in das Panel panInput ein.
     * 
     * @param labelfield Label, das vor dem Eingabefeld eingesetzt wird
     * @param textField Eingabefeld, das hinter das JLabel gesetzt wird
     */
    private void addField(JLabel labelfield, JPasswordField textField) {
        labelfield.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFG_FONT));
        // "left" in any letter case aligns the label to the left; any other value aligns it to the
        // right.
        if (uiDefaults.getValue(UIDefaults.ALIGNMENT_H_CFG_LABEL).equalsIgnoreCase("left")) {
            labelfield.setHorizontalAlignment(SwingConstants.LEFT);
        } else {
            labelfield.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        panInput.add(labelfield);
        
        textField.setFont(uiDefaults.getFont(UIDefaults.FONTTYP_INPUTFIELD_FONT));
        textField.setForeground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_FONT));
        // All three fields share the echo character defined by ClientFrame.
        textField.setEchoChar(ClientFrame.CHAR_CIRCLE);
        textField.setBackground(uiDefaults.getColor(UIDefaults.COLOR_INPUTFIELD_BG_DEFAULT));
        panInput.add(textField);
    }
    
    public String getPasswdSuffix(){
        return pwdSuffix;
    }
}
