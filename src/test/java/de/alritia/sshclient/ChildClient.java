package de.alritia.sshclient;

import static de.alritia.TestSite.*;

import de.alritia.ui.ClientFrame;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Started by ExitTest in a child JVM for the paths that end in System.exit. Both connect first;
 * "close" closes the window and answers Yes, "removeStick" removes the stick and reports the dialog
 * before closing it.
 */
public class ChildClient {

	public static void main(String[] args) throws Exception {
		BuildStarter.main(new String[0]);
		ClientFrame frame = window(ClientFrame.class, f -> true);
		String connectText = ClientContext.getInstance().getUiMessages().getString("ClientFrame.Connect");
		onEdt(() -> {
			find(frame.getContentPane(), JPasswordField.class, p -> true).setText(PASSWORD);
			button(frame.getContentPane(), connectText).doClick();
		});
		waitFor(() -> frame.getSsh().isConnected(), 20000);
		if (args[0].equals("close")) {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("EXIT connected=" + frame.getSsh().isConnected())));
			SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			answerDialog("Yes");
			return;
		}
		STICK.delete();
		JDialog d = window(JDialog.class, w -> find(w.getContentPane(), JOptionPane.class, o -> true) != null);
		System.out.println("REMOVED " + frame.getSsh().isConnected() + " "
				+ find(d.getContentPane(), JOptionPane.class, o -> true).getMessage());
		System.out.flush();
		answerDialog("OK");
	}
}
