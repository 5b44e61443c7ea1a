/*
 * Keeps an ordered list of RDP config entries, each with a description, a type and a value. The
 * constructor fills the list with the predefined public entries, and add appends further ones.
 * Lookups scan the list linearly by description. equals and getCopy pair entries by description
 * rather than by position, so entries in a different order still compare equal, and a copy keeps
 * every value.
 */
package de.alritia.util;

import java.util.Vector;

/**
 * Parsed and management library for RDP settings
 */
public class RDPSettings {

	// CHECKSTYLE IGNORE JavadocVariableCheck FOR NEXT 300 LINES
	public final RDPCfgEntry S_USERNAME					= new RDPCfgEntry("username", "", RDPCfgEntry.Type.STRING);
	public final RDPCfgEntry S_SCREEN_MODE					= new RDPCfgEntry("screen mode id", "2", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_USE_MULT_MON				= new RDPCfgEntry("use multimon", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DESK_WIDTH					= new RDPCfgEntry("desktopwidth", "1024", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DESK_HEIGHT					= new RDPCfgEntry("desktopheight", "768", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_SESS_BPP				= new RDPCfgEntry("session bpp" , "15", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_WINPOSSTR				= new RDPCfgEntry("winposstr", "0,3,0,0,1024,768", RDPCfgEntry.Type.STRING);
	public final RDPCfgEntry S_COMPRESSION 			= new RDPCfgEntry("compression", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_KEY_HOOK				= new RDPCfgEntry("keyboardhook", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_AUDIO_CAPT_MODE				= new RDPCfgEntry("audiocapturemode", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_VIDEO_PLAY_MODE				= new RDPCfgEntry("videoplaybackmode", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_CONN_TYPE				= new RDPCfgEntry("connection type", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DRIVE_STORE					= new RDPCfgEntry("drivestoredirect", RDPCfgEntry.Type.STRING);
	public final RDPCfgEntry S_DISP_CONN_BAR				= new RDPCfgEntry("displayconnectionbar", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DISABLE_WALLP				= new RDPCfgEntry("disable wallpaper", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_ALLOW_FONT_SMOOTH				= new RDPCfgEntry("allow font smoothing", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_ALLOW_DESK_COMPO				= new RDPCfgEntry("allow desktop composition", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DISABLE_FULL_WIN_DRAG				= new RDPCfgEntry("disable full window drag", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DISABLE_MENU_ANIMS				= new RDPCfgEntry("disable menu anims", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DISABLE_THEMES				= new RDPCfgEntry("disable themes", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_DISABLE_CURSOR_SET				= new RDPCfgEntry("disable cursor setting", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_BITMAP_CACHE_ENABLE			= new RDPCfgEntry("bitmapcachepersistenable", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_FULL_ADDRESS					= new RDPCfgEntry("full address", RDPCfgEntry.Type.STRING);
	public final RDPCfgEntry S_AUDIO_MODE					= new RDPCfgEntry("audiomode", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_REDIRECT_PRINTERS			= new RDPCfgEntry("redirectprinters", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_REDIRECT_COM_PORT				= new RDPCfgEntry("redirectcomports", "0", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_REDIRECT_SMART_CARD				= new RDPCfgEntry("redirectsmartcards", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_REDIRECT_CLIP_BOARD				= new RDPCfgEntry("redirectclipboard", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_REDIRECT_POS_DEV				= new RDPCfgEntry("redirectposdevices", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_REDIRECT_DIRECT_X				= new RDPCfgEntry("redirectdirectx", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_AUTORECONNECT_ENABLED				= new RDPCfgEntry("autoreconnection enabled", "1", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_AUTH_LEVEL				= new RDPCfgEntry("authentication level", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_PROMPT_CREDENTIALS				= new RDPCfgEntry("prompt for credentials", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_NEG_SECURITY_LEVEL				= new RDPCfgEntry("negotiate security layer", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_REMOTE_APP_MODE				= new RDPCfgEntry("remoteapplicationmode", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_ALTERNATE_SHELL				= new RDPCfgEntry("alternate shell", RDPCfgEntry.Type.STRING);
	public final RDPCfgEntry S_SHELL_WORKING_DIR				= new RDPCfgEntry("shell working directory", RDPCfgEntry.Type.STRING);
	public final RDPCfgEntry S_GW_HOSTNAME				= new RDPCfgEntry("gatewayhostname", RDPCfgEntry.Type.STRING);
	public final RDPCfgEntry S_GW_USAGE_METH				= new RDPCfgEntry("gatewayusagemethod", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_GW_CREDENTIAL_SRC				= new RDPCfgEntry("gatewaycredentialssource", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_GW_PROFILE_USG_METH				= new RDPCfgEntry("gatewayprofileusagemethod", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_PROMPT_CREDENTIALS_ONCE				= new RDPCfgEntry("promptcredentialonce", RDPCfgEntry.Type.INT);
	public final RDPCfgEntry S_USE_REDIRECT_SRV_NAME				= new RDPCfgEntry("use redirection server name", RDPCfgEntry.Type.INT);

	/**
	 * Holds every registered entry in insertion order: the predefined ones in constructor order,
	 * then anything appended through add or getCopy. The same instance is handed out by
	 * getEntries.
	 */
	private final Vector<RDPCfgEntry> entries = new Vector<RDPCfgEntry>();

	/**
	 * Registers all predefined entries
	 */
	public RDPSettings() {
		// Each predefined field is added exactly once. The order here becomes the list order,
		// which is why S_DRIVE_STORE comes last although it is declared earlier.
		this.entries.add(this.S_USERNAME);
		this.entries.add(this.S_SCREEN_MODE);
		this.entries.add(this.S_USE_MULT_MON);
		this.entries.add(this.S_DESK_WIDTH);
		this.entries.add(this.S_DESK_HEIGHT);
		this.entries.add(this.S_SESS_BPP);
		this.entries.add(this.S_WINPOSSTR);
		this.entries.add(this.S_COMPRESSION);
		this.entries.add(this.S_KEY_HOOK);
		this.entries.add(this.S_AUDIO_CAPT_MODE);
		this.entries.add(this.S_VIDEO_PLAY_MODE);
		this.entries.add(this.S_CONN_TYPE);

		this.entries.add(this.S_DISP_CONN_BAR);
		this.entries.add(this.S_DISABLE_WALLP);
		this.entries.add(this.S_ALLOW_FONT_SMOOTH);
		this.entries.add(this.S_ALLOW_DESK_COMPO);
		this.entries.add(this.S_DISABLE_FULL_WIN_DRAG);
		this.entries.add(this.S_DISABLE_MENU_ANIMS);
		this.entries.add(this.S_DISABLE_THEMES);
		this.entries.add(this.S_DISABLE_CURSOR_SET);
		this.entries.add(this.S_BITMAP_CACHE_ENABLE);

		this.entries.add(this.S_FULL_ADDRESS);
		this.entries.add(this.S_AUDIO_MODE);

		this.entries.add(this.S_REDIRECT_PRINTERS);
		this.entries.add(this.S_REDIRECT_COM_PORT);
		this.entries.add(this.S_REDIRECT_SMART_CARD);
		this.entries.add(this.S_REDIRECT_CLIP_BOARD);
		this.entries.add(this.S_REDIRECT_POS_DEV);
		this.entries.add(this.S_REDIRECT_DIRECT_X);
		this.entries.add(this.S_AUTORECONNECT_ENABLED);
		this.entries.add(this.S_AUTH_LEVEL);
		this.entries.add(this.S_PROMPT_CREDENTIALS);
		this.entries.add(this.S_NEG_SECURITY_LEVEL);
		this.entries.add(this.S_REMOTE_APP_MODE);
		this.entries.add(this.S_ALTERNATE_SHELL);
		this.entries.add(this.S_SHELL_WORKING_DIR);
		this.entries.add(this.S_GW_HOSTNAME);
		this.entries.add(this.S_GW_USAGE_METH);
		this.entries.add(this.S_GW_CREDENTIAL_SRC);
		this.entries.add(this.S_GW_PROFILE_USG_METH);
		this.entries.add(this.S_PROMPT_CREDENTIALS_ONCE);
		this.entries.add(this.S_USE_REDIRECT_SRV_NAME);

		this.entries.add(this.S_DRIVE_STORE);
	}

	/**
	 * Scans all entries and throws IllegalArgumentException if the description already exists,
	 * ignoring case. For example, adding "UserName" fails because "username" is predefined.
	 */
	public void add(RDPCfgEntry entry) {
		for(RDPCfgEntry e : this.entries) {
			if(e.getDescription().equalsIgnoreCase(entry.getDescription()))
				throw new IllegalArgumentException("Entry already exists");
		}

		this.entries.add(entry);
	}

	/**
	 * Matches the description with exact case, unlike add. So get("UserName") returns null even
	 * though add would reject that name; null also means no entry has the description.
	 */
	public RDPCfgEntry get(String entryDescription) {
		for(RDPCfgEntry e : this.entries) {
			if(e.getDescription().equals(entryDescription))
				return e;
		}
		return null;
	}

	/**
	 * Returns the live vector rather than a copy, so adding or removing through it changes this
	 * settings object directly.
	 */
	public Vector<RDPCfgEntry> getEntries() {
		return this.entries;
	}

	/**
	 * Because the parameter type is RDPSettings, this overloads Object.equals instead of
	 * overriding it. Only calls whose argument is statically an RDPSettings reach this method.
	 */
	public boolean equals(RDPSettings rdpSrc) {
		// Different sizes can never pair up one to one, so this returns false before any scanning.
		if(this.entries.size() != rdpSrc.entries.size())
			return false;

		// Counts entries of this object that found a partner in rdpSrc with the same description
		// and an equal value. A partner with a different value ends the method at once with false.
		int counter = 0;
		for(RDPCfgEntry srcEntry : this.entries) {
			for(RDPCfgEntry destEntry : rdpSrc.entries) {
				if(srcEntry.getDescription().equals(destEntry.getDescription())) {
					if(!srcEntry.getValue().equals(destEntry.getValue()))
						return false;
					
					counter++;
					// Only the first partner with that description is checked, so a duplicate
					// later in rdpSrc is never compared.
					break;
				}
			}
		}

		// A count below the size means some description here had no partner in rdpSrc. For
		// example, with sizes 44 and 44, one unmatched extra entry gives a count of 43, and the
		// method returns false.
		if(counter != this.entries.size())
			return false;

		return true;
	}

	/**
	 * Starts from a fresh RDPSettings, so all predefined entries exist with their defaults. Their
	 * values are then overwritten from this object, and entries unknown to the fresh object are
	 * appended as new RDPCfgEntry copies in their original order.
	 */
	public RDPSettings getCopy() {
		RDPSettings settings = new RDPSettings();

		for(RDPCfgEntry entry : this.entries) {
			boolean alreadyIncluded = false;
			for(RDPCfgEntry copyEntry : settings.entries) {
				// Pairs entries by exact-case description, the same rule as get, so each
				// predefined entry receives the value of its namesake.
				if(entry.getDescription().equals(copyEntry.getDescription())) {
					// Overwrites the value of the fresh predefined entry instead of adding a
					// second one. This keeps the copy at the same size as the source, which equals
					// requires.
					copyEntry.setValue(entry.getValue());
					alreadyIncluded = true;
					break;
				}
			}

			// Only entries absent from a fresh RDPSettings reach this branch, for example ones
			// added through add. They are duplicated through the copy constructor rather than
			// shared with this object.
			if(!alreadyIncluded)
				settings.entries.add(new RDPCfgEntry(entry));
		}

		return settings;
	}
}
