/*
 * Lets the user edit remote desktop settings in a scrollable input panel and saves them to a file.
 * setAndParseRDPFile records the file and reads it into the in-memory RDPSettings.
 * setVisible(true) loads those settings into the panel. OK compares the panel against a copy and
 * writes the file only when something differed. Back and closing the window discard panel edits,
 * which are replaced from rdpSet at the next showing.
 */
package de.alritia.ui;

import de.alritia.resources.Images;
import de.alritia.sshclient.Action;
import de.alritia.sshclient.ActionSink;
import de.alritia.util.RDPSettings;
import de.alritia.util.RDPSettingsIO;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RDPCfgFrame extends CfgFrame {
  private static final long serialVersionUID = 1L;

  private       ActionSink          globalActions;
  private final JButton             btnOk;
  private final JButton             btnAbort;
  private final JButton             btnDefaultSettings;
  private final JPanel              panBtns     = new JPanel();
  /**
   * Not final because initLabeling replaces it with a fresh panel.
   */
  private       RDPSettingsInputPanel rdpSetPane;
  private final JScrollPane         sp          = new JScrollPane();

  private final RDPSettings rdpSet  = new RDPSettings();
  private       File        rdpFile;

  public RDPCfgFrame(final ActionSink globalActions, final UiMessages messages) {
    super(messages);
    this.globalActions = globalActions;

    rdpSetPane = new RDPSettingsInputPanel(messages);
    btnOk      = new JButton();
    btnAbort   = new JButton();
    btnDefaultSettings = new JButton();

    rdpSetPane.setOpaque(false);
    rdpSetPane.setBorder(null);
    // Fixed preferred viewport size; the viewport border adds a right-hand gap equal to the config
    // row gap.
    sp.setPreferredSize(new Dimension(450, 200));
    sp.setBorder(BorderFactory.createEmptyBorder());
    sp.setViewportView(rdpSetPane);
    sp.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_ROW_GAP)));
    sp.getViewport().setOpaque(false);
    sp.setOpaque(false);

    configureButton(btnOk,    "");
    configureButton(btnAbort, "");
    btnDefaultSettings.setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_BG));
    btnDefaultSettings.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_FONT));

    panBtns.setLayout(new BorderLayout(10, 10));
    panBtns.setOpaque(false);
    panBtns.add(btnAbort, BorderLayout.WEST);
    panBtns.add(btnOk,    BorderLayout.EAST);
    panBtns.add(btnDefaultSettings, BorderLayout.CENTER);

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        fireExitEvent();
      }
    });

    btnDefaultSettings.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        resetToDefaultsBtnPressed();
      }
    });

    btnAbort.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        fireExitEvent();
      }
    });

    btnOk.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        fireOkBtnPressed();
      }
    });

    getRootPanel().add(sp, BorderLayout.CENTER);
    if (uiDefaults.getFlag(UIDefaults.FLAG_CONFIG_GRAFIK))
      getRootPanel().add(new JLabel(Images.getRdpIcon()), BorderLayout.WEST);
    getRootPanel().add(panBtns, BorderLayout.SOUTH);

    // initLabeling swaps in a new panel built with the same messages, replacing the one created
    // above.
    initLabeling();
  }

  public void initLabeling() {
    btnOk.setText(uiMessages.getString("RDPCfgFrame.Confirm"));
    btnAbort.setText(uiMessages.getString("RDPCfgFrame.Back"));
    btnDefaultSettings.setText(uiMessages.getString("RDPCfgFrame.ResetToDefault"));

    setHeadlineText(uiMessages.getString("RDPCfgFrame.RemoteDesctopSettings"));

    // A new panel is built so its labels use the current messages; edits in the old panel are
    // lost, and setVisible(true) refills the new one from rdpSet.
    rdpSetPane = new RDPSettingsInputPanel(uiMessages);
    rdpSetPane.setOpaque(false);
    rdpSetPane.setBorder(null);
    sp.setViewportView(rdpSetPane);
  }

  private void resetToDefaultsBtnPressed() {
    final int chosen = JOptionPane.showConfirmDialog(this, uiMessages.getString("RDPCfgFrame.html.Que.DiscartChanges"),
                                                            uiMessages.getString("RDPCfgFrame.DiscartChangesConfirm"),
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE);
    // Only the panel is reset; rdpSet and the file change only when OK is pressed afterwards.
    if (chosen == JOptionPane.YES_OPTION)
      rdpSetPane.resetToDefaults();
  }

  public void parseRDPFile() throws IOException {
    // Requires rdpFile to have been set, normally through setAndParseRDPFile.
    RDPSettingsIO.read(rdpSet, rdpFile);
  }

  public void setAndParseRDPFile(final File rdpFile) throws Exception {
    this.rdpFile = rdpFile;
    parseRDPFile();
  }

  @Override
  public void setVisible(final boolean visible) {
    if (visible) {
      // Hiding leaves the panel as it is; only showing reloads it.
      rdpSetPane.readFrom(rdpSet);
      btnOk.grabFocus();
    }
    setMinimumSize(new Dimension(uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_WIDTH_MIN),
                                 uiDefaults.getIntValue(UIDefaults.VALUE_CONFIG_HEIGHT_MIN)));
    super.setVisible(visible);
  }

  private void fireOkBtnPressed() {
    // Writing into a copy first lets the panel be compared with the stored settings without
    // altering them.
    final RDPSettings tmp = rdpSet.getCopy();
    rdpSetPane.writeTo(tmp);
    if (!tmp.equals(rdpSet)) {
      // rdpSet takes the new values before saving, so it keeps them even if the write fails.
      rdpSetPane.writeTo(rdpSet);

      final Action a = new Action(uiMessages.getString("RDPCfgFrame.SaveRDPSettings"));
      globalActions.addAction(a);

      try {
        RDPSettingsIO.write(rdpSet, rdpFile);
        a.setState(Action.ActionState.SUCCESS);
      }
      catch (final IOException e) {
        a.setState(Action.ActionState.FAILED);
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, uiMessages.getString("RDPCfgFrame.Error.RDPSettingSave") + e.getMessage(),
                                            uiMessages.getString("RDPCfgFrame.Error"),
                                      JOptionPane.ERROR_MESSAGE);
      }
      // Called after the action's final state is set, on success or on failure.
      globalActions.update();
    }
    // The window closes in every case, whether anything changed and whether the save worked.
    fireExitEvent();
  }
}
