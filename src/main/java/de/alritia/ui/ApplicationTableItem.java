/*
 * Draws one application as a panel with its name, its description, a status line and a wake-up
 * button, and chooses from the application's server state which of the last two is visible. The
 * table calls update() before each paint, so status text and visibility follow the application.
 * setActive switches between the darker connecting background with a starting text and the default
 * background with a ready text. A press on the row leads either to wakeUp(), which asks the
 * application to wake its server and refreshes at once, or to setActive(true); isServerUp() and
 * forceStartApplication() decide which.
 */
package de.alritia.ui;

import de.alritia.resources.Images;
import de.alritia.sshclient.Application;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * Table entry showing an application with its name, description and
 * server status, or a wake up button while the server is down.
 */
public class ApplicationTableItem extends GradientPanel {

        private UiMessages uiMessages;
        private final Application app;
	private JLabel lblStatus = null;
	private JToggleButton tglbtnWakeUp = null;
	private boolean isActive;
	private boolean serverUp = false;
	
	public ApplicationTableItem(Application app, UiMessages messages) {
	  super(messages);
		// The fields are assigned before init() because it reads the application's name, its
		// description and the messages; setActive(false) comes after init() because it writes the
		// status label that init() creates.
		this.app = app;
	  this.uiMessages = messages;
		init();
		setActive(false);
	}
	
	private void init() {
		setBorder(new EmptyBorder(20,10, 20, 0));
		setBackground(uiDefaults.getColor(UIDefaults.COLOR_APPL_BG_DEFAULT));
		// One column 372 pixels wide and four rows, for name, description, status and button at
		// gridy 0 to 3; the trailing entries carry Double.MIN_VALUE weight.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {372, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// The placeholder texts passed to the constructors are replaced at once by the
		// application's values or the localized text.
		JLabel lblName = new JLabel("Name");
		lblName.setText(app.getName());

		lblName.setBackground(uiDefaults.getColor(UIDefaults.COLOR_APPL_BG_DEFAULT));
		lblName.setFont(new Font("Arial", Font.BOLD, 16));
		lblName.setForeground(uiDefaults.getColor(UIDefaults.COLOR_APPL_NAME_FONT));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblName.insets = new Insets(10, 0, 5, 10);
		gbc_lblName.anchor = GridBagConstraints.WEST;
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 0;
		add(lblName, gbc_lblName);
		
		JLabel lblDescription  = new JLabel("Description");
		lblDescription.setText(app.getDescription());
		lblDescription.setFont(new Font("Arial", Font.PLAIN, 12));
		lblDescription.setForeground(uiDefaults.getColor(UIDefaults.COLOR_APPL_DESC_FONT));
		GridBagConstraints gbc_lblDescr = new GridBagConstraints();
		gbc_lblDescr.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblDescr.insets = new Insets(0, 0, 5, 10);
		gbc_lblDescr.anchor = GridBagConstraints.WEST;
		gbc_lblDescr.gridx = 0;
		gbc_lblDescr.gridy = 1;
		add(lblDescription, gbc_lblDescr);

		lblStatus = new JLabel("Status");
		lblStatus.setFont(new Font("Arial", Font.PLAIN, 10));
		lblStatus.setForeground(uiDefaults.getColor(UIDefaults.COLOR_APPL_STAT_FONT));
		GridBagConstraints gbc_lblStatus = new GridBagConstraints();
		gbc_lblStatus.insets = new Insets(0, 0, 10, 10);
		gbc_lblStatus.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblStatus.anchor = GridBagConstraints.WEST;
		gbc_lblStatus.gridx = 0;
		gbc_lblStatus.gridy = 2;
		add(lblStatus, gbc_lblStatus);
		

		tglbtnWakeUp = new JToggleButton("Wake up", Images.getWakeUpIcon());
		tglbtnWakeUp.setText(uiMessages.getString("ApplicationTableItem.WakeUp"));
		tglbtnWakeUp.setEnabled(true);
		tglbtnWakeUp.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        tglbtnWakeUp.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_FONT));
        tglbtnWakeUp.setBackground(uiDefaults.getColor(UIDefaults.COLOR_CFGBTN_BG));
        tglbtnWakeUp.setFont(uiDefaults.getFont(UIDefaults.FONTTYP_BUTTON_FONT));
		GridBagConstraints gbc_tglbtnWakeUp = new GridBagConstraints();
		gbc_tglbtnWakeUp.insets = new Insets(0, 0, 10, 0);
		gbc_tglbtnWakeUp.anchor = GridBagConstraints.WEST;
		gbc_tglbtnWakeUp.gridx = 0;
		gbc_tglbtnWakeUp.gridy = 3;
		add(tglbtnWakeUp, gbc_tglbtnWakeUp);
		
		setHighlighted(false);
		
		// serverUp is still false during construction, so a new item shows the wake-up button and
		// hides the status until update() runs.
		if(serverUp) {
		  tglbtnWakeUp.setVisible(false);
		  lblStatus.setVisible(true);
		} else {
		  tglbtnWakeUp.setVisible(true);
		  lblStatus.setVisible(false);
		}
	}
	
	/**
	 * Leaves the wake-up button enabled in both cases.
	 */
	public void setHighlighted(final boolean highlight) {
		if (highlight) {
			tglbtnWakeUp.setEnabled(true);
		} else {
			tglbtnWakeUp.setEnabled(true);
			
		}
	}
	
	/**
	 * The status text written here lasts only until the next update(), which the table runs on
	 * each repaint and which rewrites the text when the server is up or in a listed state;
	 * isActive keeps its value.
	 */
	public void setActive(final boolean active) {
		if (active) {
			// An active item uses a darker shade of the connecting color, and an inactive one uses
			// the default background.
			lblStatus.setText(uiMessages.getString("ApplicationTableItem.Starting"));
			setColor(uiDefaults.getColor(UIDefaults.COLOR_APPL_BG_CONNECTING).darker());
		} else {
	        lblStatus.setText(uiMessages.getString("ApplicationTableItem.Ready"));
            setColor(uiDefaults.getColor(UIDefaults.COLOR_APPL_BG_DEFAULT));
        }
		this.isActive = active;
	}
	
	/**
	 * Update all container informations which are being rendered
	 */
	public void update() {

		serverUp = app.isServerUp();
		// Only a wrong IP hides the item, so it shows again once the state has changed.
		setVisible(serverUp || app.getConnectionState() != Application.STATE_SERVER_WRONGIP);
		// A running server always shows the ready text, whatever setActive wrote before.
		if(serverUp) {
		  
	      lblStatus.setText(uiMessages.getString("ApplicationTableItem.Ready"));
	      tglbtnWakeUp.setVisible(false);
	      lblStatus.setVisible(true);

		} else {

                    int connectionState = app.getConnectionState();
                    // states as reported by Application.getConnectionState()
                    switch(connectionState) {
                        case Application.STATE_NONE:
                        case Application.STATE_DETECTING_AFTER_START:
                        case Application.STATE_DISCONNECTED:
                          // Not-yet-known, freshly started and disconnected states all read as
                          // detecting.
                          lblStatus.setText(uiMessages.getString("ApplicationTableItem.StateDetectingAfterStart"));
                          tglbtnWakeUp.setVisible(false);
                          lblStatus.setVisible(true);
                          break;
    
                        case Application.STATE_SERVER_WRONGIP:
                          lblStatus.setText(uiMessages.getString("ApplicationTableItem.StateWrongIP"));
                          // Hides the whole item, not just the button, until the state changes.
                          setVisible(false);
                          tglbtnWakeUp.setVisible(false);
                          lblStatus.setVisible(true);
                          break;
    
                        // These two states also make forceStartApplication() true, so a press on
                        // the row starts the application instead of waking the server.
                        case Application.STATE_UNKNOWN:
                        case Application.STATE_WAKING_UP_TIMEOUT:
                          lblStatus.setText(uiMessages.getString("ApplicationTableItem.StateUnknown"));
                          tglbtnWakeUp.setVisible(false);
                          lblStatus.setVisible(true);
                          break;
    
                        case Application.STATE_WAKING_UP:
                          lblStatus.setText(uiMessages.getString("ApplicationTableItem.StateWakingUp"));
                          tglbtnWakeUp.setVisible(false);
                          lblStatus.setVisible(true);
                          break;
                          
                        // Any state not listed, such as SERVER_DOWN or SERVER_UP, shows the wake-up button and hides
                        // the status.
                        default:
                          tglbtnWakeUp.setVisible(true);
                          lblStatus.setVisible(false);
                    }
		    
		}
	}
	
	/**
	 * Checks whether the item is selected or not
	 * @return <code>true</code> in case the item is in *active* mode, otherwise <code>false</code>
	 */
	public boolean isActive() {
		return isActive;
	}

	public Application getApplication() {
		return this.app;
	}
	
	public void wakeUp() {
	    // Asks the application to wake its server, then refreshes the labels at once from the new
	    // connection state.
	    this.app.wakeUpServer();
	    update();
	}
	
	/**
	 * Reads the application live, unlike the serverUp field, which holds the value from the last
	 * update().
	 */
	public boolean isServerUp() {
	  return this.app.isServerUp();
	}

    /**
     * True only for STATE_UNKNOWN and STATE_WAKING_UP_TIMEOUT, the same states that update() labels as unknown.
     */
    public boolean forceStartApplication() {
        int connectionState = app.getConnectionState();
        // in these states the application may be started without waking up the server
        if(connectionState == Application.STATE_UNKNOWN) {
            return true;
        } else if(connectionState == Application.STATE_WAKING_UP_TIMEOUT) {
            return true;
        }
        return false;
    }        

    @Override
    public void setUiMessages(UiMessages messages) {
      // Stored before the super call so this item's later lookups use the new messages. The
      // wake-up button text was set once in init() and is not read again here.
      uiMessages = messages;
      super.setUiMessages(messages);
    }
}
