/*
 * Wraps an ApplicationTable in a scroll pane with a gray top line, inside a 400 by 200 root panel,
 * and passes the selection listener, messages and start/stop calls through to that table. start()
 * and stop() also set a running flag that isRunning() reads. All three methods hold the panel's
 * monitor, so the flag changes together with the table call.
 */
package de.alritia.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ApplicationStartPanel extends javax.swing.JPanel {
  private UiMessages uiMessages;
  private ApplicationTable table;
  private final JPanel rootPanel = new JPanel(new BorderLayout());
  private final JScrollPane sp = new JScrollPane();
  private boolean isRunning = false;
  
  public ApplicationStartPanel(UiMessages messages) {

    uiMessages = messages;
    table = new ApplicationTable(uiMessages);
    setLayout(new BorderLayout());

    rootPanel.setPreferredSize(new Dimension(400, 200));
    rootPanel.setMinimumSize(new Dimension(400,200));
    add(rootPanel, BorderLayout.CENTER);
    setToolTipText(uiMessages.getString("ApplicationStartPanel.html.SelectApplication"));
    sp.setBackground(uiMessages.getUiDefaults().getColor(UIDefaults.COLOR_APPL_BG_DEFAULT));
    sp.setOpaque(true);
    sp.setViewportView(table);
    sp.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
    rootPanel.add(sp, BorderLayout.CENTER);
  }

  public void setAppSelectedListener(ActionListener l) {
    table.setAppSelectedListener(l);
  }
  
  public synchronized boolean isRunning() {
    return isRunning;
  }
  
  public synchronized void start() {
    table.start();
    isRunning = true;
  }
  
  public synchronized void stop() {
    table.stop();
    isRunning = false;
  }
  
  public ApplicationTableItem getSelected() {
    return table.getSelected();
  }
  
  public ApplicationTable getApplicationTable() {
    return table;
  }
  
  /**
   * Forwards the messages to the table, which passes them on to each item; the panel's tooltip and
   * scroll background keep the values set in the constructor.
   */
  public void setUiMessages(UiMessages messages) {
    uiMessages = messages;
    table.setUiMessages(messages);
  }
  
}
