package de.alritia.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The super class of all frames that are used in application configuration operations.
 */
public class CfgFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;
	protected UiMessages uiMessages;
	protected UIDefaults uiDefaults;
	
	/**
	 * The root panel placed at the bottom of the frame
	 */
	protected final GradientPanel rootPane;
	
	/**
	 * The top panel that holds the headline
	 */
	protected final GradientPanel panHeadline;
	
	/**
	 * Label that holds the headline text which can be used to inform the user what 
	 * configuration is needed and what it is good for
	 */
	protected final JLabel labHead = new JLabel();
	
	/**
	 * Listener which is executed on exit
	 */
	private ActionListener onExit;

	/**
	 * Constructor which sets up all defaults such as colors and layout
	 */
	public CfgFrame(UiMessages messages) {
		
		// Runs before the panels exist. It sets uiDefaults, icon and title, so an override must
		// not touch the panels.
		setUiMessages(messages);
		uiDefaults = messages.getUiDefaults();
		
		rootPane = new GradientPanel(messages);
		
		panHeadline = new GradientPanel(messages);

		getContentPane().setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFG_BG));
		
		rootPane.setScale(0.0f);
		rootPane.setColor(uiDefaults.getColor(UIDefaults.COLOR_CFG_BG));

		labHead.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFG_FONT));

		rootPane.setLayout(new BorderLayout(20, 10));
		rootPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// --------- headline
		panHeadline.setLayout(new BorderLayout());
		panHeadline.setColor(uiDefaults.getColor(UIDefaults.COLOR_CFG_DOC_BG));
		if (uiDefaults.getFlag(UIDefaults.FLAG_OPAQUE_GRADIENT)) {
		}

		panHeadline.setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFG_DOC_BG));
		panHeadline.setOpaque(true);
		labHead.setBorder(BorderFactory.createEmptyBorder(7, 10, 7, 10));
		
		labHead.setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFG_DOC_BG));

		
		panHeadline.add(labHead, BorderLayout.WEST);
		// Headline at the top and root panel at the bottom of the content pane's BorderLayout.
		add(panHeadline, BorderLayout.NORTH);
		
		add(rootPane, BorderLayout.SOUTH);
		
		// Closing the window does nothing by itself. The exit listener runs only through
		// fireExitEvent().
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
	}

	public void setUiMessages(UiMessages messages) {
		uiMessages = messages;
		uiDefaults = uiMessages.getUiDefaults();
		// The title pattern gets the product name as {0} and the version as {1}.
		MessageFormat mf = new MessageFormat(messages.getString("ClientFrame.TitleSecureClient"));
		Object[] objs = { messages.getProductName(), messages.getVersion() };
		setIconImage(messages.getAppIcon().getImage());
		setTitle(mf.format(objs));
	}

	/**
	 * Method used to set text properties of the button
	 * that gets passed as an argument
	 * @param btn
	 * @param tooltip
	 */
	public void configureButton(JButton btn, String tooltip) {
		btn.setBorderPainted(false);
		btn.setToolTipText(tooltip);
		btn.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_FONT));
		btn.setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_BG));
		btn.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		btn.setPreferredSize(new Dimension(120,30));
		btn.setFont(uiDefaults.getFont(UIDefaults.FONTTYP_BUTTON_FONT));
	}

	/**
	 * Sets the text of the headline label
	 * @param text
	 */
	public void setHeadlineText(String text) {
		labHead.setText(text);
	}
	
	public JPanel getRootPanel() {
		return rootPane;
	}
	
	/**
	 * Sets the listener that is notified by {@link #fireExitEvent()}
	 * @param listener
	 */
	public void setExitActionListener(final ActionListener listener) {
		onExit = listener;
	}

	/**
	 * The listener gets a null event. Nothing happens if no listener is set.
	 */
	public void fireExitEvent() {
		if (onExit!=null) {
			onExit.actionPerformed(null);
		}
	}

}
