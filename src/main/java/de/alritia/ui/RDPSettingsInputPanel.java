/*
 * Swing form that shows one labelled row per RDP connection setting and copies values between its
 * widgets and an RDPSettings object. readFrom fills the widgets from the settings entries, and
 * writeTo stores the widgets back. Both walk the same entries with the same value mappings, so a
 * read followed by a write keeps any value that falls inside those mappings. Combo boxes map by
 * selected index or through a small lookup array, and check boxes map through a pair of integers.
 * Resolution, colour depth and drive are matched by reference against the exact String instances
 * the combos were filled with. Only readFrom fills the drive list, so readFrom or resetToDefaults
 * must run before writeTo.
 */
package de.alritia.ui;

import de.alritia.util.RDPCfgEntry;
import de.alritia.util.RDPSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

/**
 * Panel for manipulating RDPSettings
 * 
 */
public class RDPSettingsInputPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Supplies every localized text on the panel, the UIDefaults used for label alignment and
	 * colours, and the message printed for unknown boolean values.
	 */
	private UiMessages uiMessages;

	private UIDefaults uiDefaults;

	/**
	 * Resolution labels are not translated; writeDispRes and readDispRes compare against these
	 * same constant instances to turn a label into width and height.
	 */
	private static final String RES_1920x1080 = "1920x1080";
	private static final String RES_1680x1050 = "1680x1050";
	private static final String RES_1400x1050 = "1400x1050";
	private static final String RES_1440x_900 = "1440x900";
	private static final String RES_1366x_768 = "1366x768";
	private static final String RES_1280x1024 = "1280x1024";
	private static final String RES_1280x_800 = "1280x800";
	private static final String RES_1280x_768 = "1280x768";
	private static final String RES_1024x_768 = "1024x768";
	private static final String RES__800x_600 = "800x600";
	private static final String RES__640x_480 = "640x480";

	/**
	 * Localized colour-depth labels, also used as identity keys: writeDispBpp compares the
	 * selected item against these exact instances by reference, so the combo must hold these
	 * objects and not equal copies.
	 */
	private String bpp_8;
	private String bpp_15;
	private String bpp_16;
	private String bpp_24;
	private String bpp_32;

	// next row of the grid bag layout
	private int gbcIndex = 0;

	private final JComboBox audioRecord;
	private final JComboBox screenMode;
	private final JComboBox displayRes;
	private final JComboBox audioPlay;
	private final JComboBox displayBpp;
	private final JComboBox keyHook;
	private final JTextField username;

	private final JCheckBox autoReconnect;
	private final JCheckBox compression;
	private final JCheckBox bitmcache;
	private final JCheckBox dragWin;
	private final JCheckBox menuAnim;
	private final JCheckBox useThemes;
	private final JCheckBox dispWallpaper;
	private final JCheckBox connectBarDisplay;
	private final JCheckBox redirComPort;
	private final JCheckBox redirClipboard;
	private final JCheckBox redirPrinters;
	private final JCheckBox redirSmartCards;
	private final JCheckBox multiMon;
	private final JCheckBox fontSmooth;

	/**
	 * Placeholder shown as the first drive entry, meaning no drive is shared; new String gives it
	 * its own identity, so writeDriveStore's reference check cannot mistake a real drive name for
	 * it.
	 */
	private final String NoSharedDrives;
	private final JComboBox sharedDrives;

	/**
	 * Builds every widget from localized texts, then lays them out with one addNext call per row;
	 * the call order fixes the row order on screen.
	 */
	public RDPSettingsInputPanel(UiMessages uiMessages) {
		this.uiMessages = uiMessages;
		uiDefaults = uiMessages.getUiDefaults();

		bpp_8 = uiMessages.getString("RDPSettingsInputPanel.Recommanded8bpp");
		bpp_15 = uiMessages.getString("RDPSettingsInputPanel.Recommanded15bpp");
		bpp_16 = uiMessages.getString("RDPSettingsInputPanel.Recommanded16bpp");
		bpp_24 = uiMessages.getString("RDPSettingsInputPanel.Recommanded24bpp");
		bpp_32 = uiMessages.getString("RDPSettingsInputPanel.Recommanded32bpp");
		// Setup components
		audioRecord =
				new JComboBox(new String[] {
						uiMessages
								.getString("RDPSettingsInputPanel.AudRec.Local"),
						uiMessages
								.getString("RDPSettingsInputPanel.AudRec.OnRemoteComputer") });
		// Item order matters: writeTo and readFrom map index 0 (fullscreen) to stored value 2 and
		// index 1 (window) to value 1.
		screenMode = new JComboBox(
				new String[] {
						uiMessages
								.getString("RDPSettingsInputPanel.Screen.Fullscreen"),
						uiMessages
								.getString("RDPSettingsInputPanel.Screen.InWindow") });

		displayRes = new JComboBox(new String[] { RES_1920x1080, // NOI18N
				RES_1680x1050, RES_1400x1050, RES_1440x_900, RES_1366x_768,
				RES_1280x1024, RES_1280x_800, RES_1280x_768, RES_1024x_768,
				RES__800x_600, RES__640x_480 });
		// The index of each entry is stored directly as S_AUDIO_MODE, so reordering these items
		// changes the values written.
		audioPlay = new JComboBox(
				new String[] {
						uiMessages
								.getString("RDPSettingsInputPanel.Local"),
						uiMessages
								.getString("RDPSettingsInputPanel.OnRemoteComputer"),
						uiMessages
								.getString("RDPSettingsInputPanel.NoPlayBack") });
		// Position in this list is not used for storage; writeDispBpp and readDispBpp map the
		// label instances to 8, 15, 16, 24 or 32 bits.
		displayBpp = new JComboBox(new String[] { bpp_8, bpp_15,
				bpp_16, bpp_24, bpp_32 });
		keyHook =
				new JComboBox(new String[] {
						uiMessages.getString("RDPSettingsInputPanel.Keyb.Local"),
						uiMessages.getString("RDPSettingsInputPanel.Keyb.OnRemoteComputer"),
						uiMessages.getString("RDPSettingsInputPanel.Keyb.OnRemoteComputerFullscreen")});
		username = new JTextField();

		// Boxes marked with the recommended text carry that text after the box; the others get a
		// single space as their text.
		autoReconnect =
				new JCheckBox(uiMessages.getString("RDPSettingsInputPanel.Recommanded")); 
		compression =
				new JCheckBox(uiMessages.getString("RDPSettingsInputPanel.Recommanded")); 
		bitmcache = new JCheckBox(" "); 
		dragWin = new JCheckBox(" "); 
		menuAnim = new JCheckBox(" "); 
		useThemes = new JCheckBox(" "); 
		dispWallpaper = new JCheckBox(" "); 
		connectBarDisplay =
				new JCheckBox(uiMessages.getString("RDPSettingsInputPanel.Recommanded")); 
		redirComPort = new JCheckBox(" "); 
		redirClipboard =
				new JCheckBox(uiMessages.getString("RDPSettingsInputPanel.Recommanded")); 
		redirPrinters =
				new JCheckBox(uiMessages.getString("RDPSettingsInputPanel.Recommanded")); 
		redirSmartCards = new JCheckBox(" "); 
		multiMon = new JCheckBox(" "); 
		fontSmooth = new JCheckBox(" "); 

		NoSharedDrives =
				new String(uiMessages.getString("RDPSettingsInputPanel.Inactiv")); 
		// Starts empty; readDriveStore fills it with the placeholder and the drive letters found
		// on this machine.
		sharedDrives = new JComboBox();

		setLayout(new GridBagLayout());

		addNext(uiMessages.getString("RDPSettingsInputPanel.LoginUsername"), username); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.DisplayMode"), screenMode); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.DisplayResolution"), displayRes); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ColorDepth"), displayBpp); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ForwardedDevices"), sharedDrives); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.AudioPlayback"), audioPlay); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.AudioRecord"), audioRecord); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.Reconnect"), autoReconnect); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.UseCompression"), compression); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.UseBitmapcaching"), bitmcache); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.AllowMoreDisplays"),multiMon); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.AllowMoreWindows"), dragWin); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.AnimateMenus"), menuAnim); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ShortCut"), keyHook); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ActivateThemes"),useThemes); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ActivateBackgroundPicture"), dispWallpaper); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ActivateFontType"), fontSmooth); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ShowConnectionBarOnFullscreen"),connectBarDisplay); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ComPortForwarding"), redirComPort); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.PrinterForwarding"), redirPrinters); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.SmartCardForwarding"), redirSmartCards); 
		addNext(uiMessages.getString("RDPSettingsInputPanel.ClipboardForwarding"), redirClipboard); 
	}

	/**
	 * Builds constraints for one grid cell: both columns take extra space (weights 1.0) and fill
	 * it. Only the label column (0) gets a 5 pixel right inset, which keeps labels apart from
	 * their controls. Each cell also gets 3 pixels of extra internal height.
	 */
	private GridBagConstraints getGbc(final int column, final int row) {
		return new GridBagConstraints(column, row, 1, 1, 1.0d, 1.0d,
				GridBagConstraints.BASELINE, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, column == 0 ? 5 : 0), 0, // x-padding
				3); // y-padding
	}

	/**
	 * Add label and component (horizontal two elements)
	 * 
	 * @param nm label
	 * @param comp component
	 */
	private void addNext(final String nm, final JComponent comp) {
		JLabel l;
		// The configured horizontal alignment value "left", in any case, left-aligns the labels;
		// any other value right-aligns them.
		if (uiDefaults.getValue(UIDefaults.ALIGNMENT_H_CFG_LABEL).equalsIgnoreCase(
				"left")) {
			l = new JLabel(nm, SwingConstants.LEFT);
		} else {
			l = new JLabel(nm, SwingConstants.RIGHT);
		}
		l.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFG_FONT));
		// A check box paints its own text, so it gets the same font colour as the labels; combos
		// and the text field keep their default colours.
		if (comp instanceof JCheckBox) {
			comp.setForeground(uiDefaults.getColor(UIDefaults.COLOR_CFG_FONT));
		}
		// Label goes in column 0 and control in column 1 of the current row, then the counter
		// moves on, so rows follow the order of the calls.
		add(l, getGbc(0, gbcIndex));
		add(comp, getGbc(1, gbcIndex));
		gbcIndex++;
	}

	/**
	 * This is the central method to extract RDP settings from the UI
	 * 
	 * @param settings : the RDPsettings object, which reflects the inner state
	 *            of the RDP configf file
	 */
	public void writeTo(final RDPSettings settings) {
		// Each entry is written with the same mapping readFrom uses for it; the pairs and arrays
		// here must stay in step with readFrom or values flip on a round trip.
		writeIntValIndex(audioPlay, settings.S_AUDIO_MODE);
		writeIntValIndex(audioRecord, settings.S_AUDIO_CAPT_MODE);
		// Index 0 (fullscreen) writes 2 and index 1 (window) writes 1; the array needs one value
		// per combo item.
		writeIntValIndex(screenMode, settings.S_SCREEN_MODE, new int[] { 2, 1 });
		writeDispRes(settings);
		writeDispBpp(settings);
		writeIntValIndex(keyHook, settings.S_KEY_HOOK);
		writeBoolVal(autoReconnect, settings.S_AUTORECONNECT_ENABLED, 0, 1);
		writeBoolVal(compression, settings.S_COMPRESSION, 0, 1);
		writeBoolVal(bitmcache, settings.S_BITMAP_CACHE_ENABLE, 0, 1);
		// The disable flags are inverted: a checked box writes 0 and an unchecked box writes 1,
		// e.g. ticking dragWin stores 0 in S_DISABLE_FULL_WIN_DRAG.
		writeBoolVal(dragWin, settings.S_DISABLE_FULL_WIN_DRAG, 1, 0);
		writeBoolVal(menuAnim, settings.S_DISABLE_MENU_ANIMS, 1, 0);
		writeBoolVal(useThemes, settings.S_DISABLE_THEMES, 1, 0);
		writeBoolVal(dispWallpaper, settings.S_DISABLE_WALLP, 1, 0);
		writeBoolVal(connectBarDisplay, settings.S_DISP_CONN_BAR, 0, 1);
		writeBoolVal(redirComPort, settings.S_REDIRECT_COM_PORT, 0, 1);
		writeBoolVal(redirClipboard, settings.S_REDIRECT_CLIP_BOARD, 0, 1);
		writeBoolVal(redirPrinters, settings.S_REDIRECT_PRINTERS, 0, 1);
		writeBoolVal(redirSmartCards, settings.S_REDIRECT_SMART_CARD, 0, 1);
		writeBoolVal(multiMon, settings.S_USE_MULT_MON, 0, 1);
		writeBoolVal(fontSmooth, settings.S_ALLOW_FONT_SMOOTH, 0, 1);
		writeDriveStore(settings);
		settings.S_USERNAME.setValue(username.getText());
	}

	private void writeDriveStore(final RDPSettings settings) {
		// Reference comparison with the placeholder instance; the selected item is only null if
		// the list was never filled by readDriveStore, and then toString fails.
		if (sharedDrives.getSelectedItem() != NoSharedDrives)
			settings.S_DRIVE_STORE.setValue(sharedDrives.getSelectedItem()
					.toString());
		else {
			// Choosing the placeholder clears the stored drive with an empty string.
			settings.S_DRIVE_STORE.setValue("");
		}

	}

	/**
	 * Trivial method which uses boolean and integer values
	 * 
	 * @param box to transform
	 * @param entry to write to
	 * @param noVal value to write on disabled CheckBox
	 * @param yesVal value to write on enabled CheckBox
	 */
	private void writeBoolVal(final JCheckBox box, final RDPCfgEntry entry,
			final int noVal, final int yesVal) {
		// Selected writes yesVal, unselected writes noVal, e.g. (0, 1) gives "1" for a checked
		// box.
		setIntVal(entry, (box.isSelected()) ? yesVal : noVal);
	}

	/**
	 * Trivial method which uses the index of a JComboBox as an integer value
	 * 
	 * @param box to get value from
	 * @param entry to transfer the integer value to
	 */
	private void writeIntValIndex(final JComboBox box, final RDPCfgEntry entry) {
		// Stores the raw selected index, so the entry's values must match the item order; with no
		// selection this would write -1.
		setIntVal(entry, box.getSelectedIndex());
	}

	private void writeIntValIndex(final JComboBox box,
			final RDPCfgEntry entry, final int[] data) {
		// Translates the selected index through data, e.g. index 1 with {2, 1} writes 1.
		setIntVal(entry, data[box.getSelectedIndex()]);
	}

	private void setIntVal(final RDPCfgEntry entry, final int val) {
		// All entries store text; the int is turned into its decimal string.
		entry.setValue(val+"");
	}

	private void writeDispBpp(final RDPSettings settings) {
		Object selData = displayBpp.getSelectedItem();
		// If the selection is none of the five label instances, S_SESS_BPP is left as it was.
		if (bpp_8 == selData)
			setIntVal(settings.S_SESS_BPP, 8);
		else if (bpp_15 == selData)
			setIntVal(settings.S_SESS_BPP, 15);
		else if (bpp_16 == selData)
			setIntVal(settings.S_SESS_BPP, 16);
		else if (bpp_24 == selData)
			setIntVal(settings.S_SESS_BPP, 24);
		else if (bpp_32 == selData)
			setIntVal(settings.S_SESS_BPP, 32);
	}

	private void writeDispRes(final RDPSettings settings) {
		Object selData = displayRes.getSelectedItem();
		int width, height;
		// Reference comparison against the constants, which the combo holds by identity.
		if (selData == RES_1920x1080) {
			width = 1920;
			height = 1080;
		} else if (selData == RES_1680x1050) {
			width = 1680;
			height = 1050;
		} else if (selData == RES_1400x1050) {
			width = 1400;
			height = 1050;
		} else if (selData == RES_1440x_900) {
			width = 1440;
			height = 900;
		} else if (selData == RES_1366x_768) {
			width = 1366;
			height = 768;
		} else if (selData == RES_1280x1024) {
			width = 1280;
			height = 1024;
		} else if (selData == RES_1280x_800) {
			width = 1280;
			height = 800;
		} else if (selData == RES_1280x_768) {
			width = 1280;
			height = 768;
		} else if (selData == RES_1024x_768) {
			width = 1024;
			height = 768;
		} else if (selData == RES__800x_600) {
			width = 800;
			height = 600;
		} else if (selData == RES__640x_480) {
			width = 640;
			height = 480;
		} else {
			// An unknown selection returns before touching any entry, leaving width, height and
			// window position unchanged.
			return;
		}
		setIntVal(settings.S_DESK_WIDTH, width);
		setIntVal(settings.S_DESK_HEIGHT, height);

		// Also writes the window position string, which ends in the chosen size, e.g. 1024x768
		// gives "0,3,0,0,1024,768".
		settings.S_WINPOSSTR.setValue("0,3,0,0,"+width+","+height);
	}

	public void readFrom(final RDPSettings settings) {
		// Mirror of writeTo, with the same mappings in the same order; entries whose values fit no
		// mapping leave their widget unchanged, apart from the 0 fallback of getIntVal.
		readIntValIndex(audioPlay, settings.S_AUDIO_MODE);
		readIntValIndex(audioRecord, settings.S_AUDIO_CAPT_MODE);
		// Finds the stored value in {2, 1}: 2 selects fullscreen (index 0) and 1 selects window;
		// any other value, 0 included, keeps the current selection.
		readIntValIndex(screenMode, settings.S_SCREEN_MODE, new int[] { 2, 1 });
		readDispRes(settings);
		readDispBpp(settings);
		readIntValIndex(keyHook, settings.S_KEY_HOOK);
		readBoolVal(autoReconnect, settings.S_AUTORECONNECT_ENABLED, 0, 1);
		readBoolVal(compression, settings.S_COMPRESSION, 0, 1);
		readBoolVal(bitmcache, settings.S_BITMAP_CACHE_ENABLE, 0, 1);
		readBoolVal(dragWin, settings.S_DISABLE_FULL_WIN_DRAG, 1, 0);
		readBoolVal(menuAnim, settings.S_DISABLE_MENU_ANIMS, 1, 0);
		readBoolVal(useThemes, settings.S_DISABLE_THEMES, 1, 0);
		readBoolVal(dispWallpaper, settings.S_DISABLE_WALLP, 1, 0);
		readBoolVal(connectBarDisplay, settings.S_DISP_CONN_BAR, 0, 1);
		readBoolVal(redirComPort, settings.S_REDIRECT_COM_PORT, 0, 1);
		readBoolVal(redirClipboard, settings.S_REDIRECT_CLIP_BOARD, 0, 1);
		readBoolVal(redirPrinters, settings.S_REDIRECT_PRINTERS, 0, 1);
		readBoolVal(redirSmartCards, settings.S_REDIRECT_SMART_CARD, 0, 1);
		readBoolVal(multiMon, settings.S_USE_MULT_MON, 0, 1);
		readBoolVal(fontSmooth, settings.S_ALLOW_FONT_SMOOTH, 0, 1);
		// Rebuilds the drive list on every read, so the drive choices match the roots present at
		// that moment.
		readDriveStore(settings);
		username.setText(settings.S_USERNAME.getValue());
	}

	private void readDriveStore(final RDPSettings settings) {
		// Clearing first stops drives piling up over repeated reads; the placeholder is always
		// index 0.
		sharedDrives.removeAllItems();
		sharedDrives.addItem(NoSharedDrives);
		// Only roots whose system display name contains a colon after its first character are
		// offered, so a single "/" root adds nothing.
		File[] fileRoots = File.listRoots();
		for (File f : fileRoots) {
			String systemDisplayName = FileSystemView.getFileSystemView()
					.getSystemDisplayName(f);
			// Only roots named with a drive letter are offered; "/" has none.
			if (systemDisplayName.indexOf(':') > 0) {
				// keep only the drive letter and colon, e.g. "C:"
				int lastIndexOf = systemDisplayName.lastIndexOf(':');
				// Keeps the character before the last colon plus the colon, e.g. a display name
				// ending in "(C:)" yields "C:".
				sharedDrives.addItem(systemDisplayName.substring(
						lastIndexOf - 1, lastIndexOf + 1));
			}
		}

		// The first item whose text the stored value starts with wins, e.g. a stored value
		// beginning with "D:" selects "D:"; the placeholder at index 0 is checked too.
		for (int i = 0; i < sharedDrives.getItemCount(); i++) {
			if (settings.S_DRIVE_STORE.getValue().startsWith(
					sharedDrives.getItemAt(i).toString())) {
				sharedDrives.setSelectedIndex(i);
				return;
			}
		}
		// No prefix matched, for example a drive not present on this machine, so the placeholder
		// is selected.
		sharedDrives.setSelectedItem(NoSharedDrives);
	}

	private void readDispBpp(final RDPSettings settings) {
		// A value outside 8, 15, 16, 24 and 32, including the 0 fallback for unreadable entries,
		// keeps the current selection.
		int bpp = getIntVal(settings.S_SESS_BPP);
		if (bpp == 8)
			displayBpp.setSelectedItem(bpp_8);
		else if (bpp == 15)
			displayBpp.setSelectedItem(bpp_15);
		else if (bpp == 16)
			displayBpp.setSelectedItem(bpp_16);
		else if (bpp == 24)
			displayBpp.setSelectedItem(bpp_24);
		else if (bpp == 32)
			displayBpp.setSelectedItem(bpp_32);
	}

	private void readDispRes(final RDPSettings settings) {
		// Width and height must both match one listed pair; any other combination, such as
		// 1600x900, keeps the current selection.
		int height = getIntVal(settings.S_DESK_HEIGHT);
		int width = getIntVal(settings.S_DESK_WIDTH);
		if (width == 1920 && height == 1080)
			displayRes.setSelectedItem(RES_1920x1080);
		else if (width == 1680 && height == 1050)
			displayRes.setSelectedItem(RES_1680x1050);
		else if (width == 1400 && height == 1050)
			displayRes.setSelectedItem(RES_1400x1050);
		else if (width == 1440 && height == 900)
			displayRes.setSelectedItem(RES_1440x_900);
		else if (width == 1366 && height == 768)
			displayRes.setSelectedItem(RES_1366x_768);
		else if (width == 1280 && height == 1024)
			displayRes.setSelectedItem(RES_1280x1024);
		else if (width == 1280 && height == 800)
			displayRes.setSelectedItem(RES_1280x_800);
		else if (width == 1280 && height == 768)
			displayRes.setSelectedItem(RES_1280x_768);
		else if (width == 1024 && height == 768)
			displayRes.setSelectedItem(RES_1024x_768);
		else if (width == 800 && height == 600)
			displayRes.setSelectedItem(RES__800x_600);
		else if (width == 640 && height == 480)
			displayRes.setSelectedItem(RES__640x_480);
	}

	/**
	 * Sets the box from the stored int: noVal unchecks it, yesVal checks it. Any other value
	 * leaves the box unchanged and prints the localized message to standard error. With noVal 1
	 * and yesVal 0, an unreadable entry (read as 0) checks the box.
	 */
	private void readBoolVal(final JCheckBox box, final RDPCfgEntry data,
			final int noVal, final int yesVal) {
		if (getIntVal(data) == noVal)
			box.setSelected(false);
		else if (getIntVal(data) == yesVal)
			box.setSelected(true);
		else
			System.err.println(uiMessages.getString("RDPSettingsInputPanel.UnknownBooleanValue"));
	}

	private void readIntValIndex(final JComboBox box, final RDPCfgEntry data) {
		try {
			// An index outside the item range makes JComboBox throw; the error is printed and the
			// old selection stays. An unreadable entry reads as 0 and selects the first item.
			box.setSelectedIndex(getIntVal(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readIntValIndex(final JComboBox box, final RDPCfgEntry data,
			final int[] dat) {
		try {
			int sd = getIntVal(data);
			// Reverse lookup: the position of the stored value in dat becomes the selected index;
			// no match leaves the selection unchanged.
			for (int i = 0; i < dat.length; i++) {
				if (dat[i] == sd) {
					box.setSelectedIndex(i);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Optimistic method which assumes that every entry is from the type int
	 * (not only the offered ones)
	 * 
	 * @param entry to read the value from
	 * @return the parsed value, or 0 if the entry is no int or cannot be parsed
	 */
	private int getIntVal(final RDPCfgEntry entry) {
		// Entries not of type INT are treated as 0 without parsing, so callers cannot tell them
		// apart from a stored 0.
		if (entry.getType() != RDPCfgEntry.Type.INT) {
			return 0;
		}
		try {
			// Text that Integer.parseInt rejects also falls back to 0, after printing the stack
			// trace.
			return Integer.parseInt(entry.getValue());
		} catch (Exception e) {
			// ups, expected Integer
			e.printStackTrace();
			return 0;
		}
	}

	public void resetToDefaults() {
		// Loads a freshly constructed RDPSettings into the widgets, so the panel shows whatever
		// values that new object holds; the drive list is also rebuilt.
		readFrom(new RDPSettings());
	}

}
