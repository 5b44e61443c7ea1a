/*
 * Decides what happens when the user closes the client window. With an active SSH session it asks
 * for confirmation: "No" keeps the window open, and "Yes" disconnects and then exits the process;
 * without a session it exits directly. setSsh, setFrame and setUiMessages must all be called
 * before the first close event.
 */
package de.alritia.sshclient;

import de.alritia.ui.ClientFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class WindowAdapterPrivate extends WindowAdapter {
    SSHConnectionHandler ssh;

    ClientFrame frame;

    ResourceBundle uiMessages;

    /**
     * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (ssh.isConnected()) {
            // Dismissing the dialog returns CLOSED_OPTION, which matches neither case, so the
            // window closes without a disconnect call.
            switch (JOptionPane.showConfirmDialog(frame, uiMessages.getString("Starter.Que.DisconnectAppl"), uiMessages//$NON-NLS-1$
                    .getString("Starter.Confirmation"), JOptionPane.YES_NO_OPTION))//$NON-NLS-1$
            {
            case JOptionPane.YES_OPTION:
                try {
                    // A failed disconnect is only printed; the frame is disposed and the process
                    // exits anyway.
                    ssh.disconnect(frame.getActionSink());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case JOptionPane.NO_OPTION:
                return;
            }
        }
        frame.dispose();
        frame.getLogger().log("Window closing");
        frame.getLogger().log("###EXIT###");
        System.exit(0);
    }

    public void setSsh(SSHConnectionHandler ssh) {
        this.ssh = ssh;
    }

    public void setFrame(ClientFrame frame) {
        this.frame = frame;
    }

    public void setUiMessages(ResourceBundle uiMessages) {
        this.uiMessages = uiMessages;
    }

}
