/*
 * Loads every icon the client uses once, when the class is initialized, and hands out the shared
 * ImageIcon instances through static getters. Each field is filled by loadIconFromResource, which
 * resolves a file name under a fixed classpath folder.
 */
package de.alritia.resources;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Provides read only constants holding all used images within the client
 * application.
 */
public class Images {
	/**
	 * These initializers run in textual order, before RESOURCE_PATH's line. That works only
	 * because RESOURCE_PATH is a compile-time String constant and is inlined into
	 * loadIconFromResource. As a non-constant it would still be null here, and every looked-up
	 * name would start with "null".
	 */
	private static final ImageIcon APP_ICON = loadIconFromResource("app_icon.png");
	private static final ImageIcon APP_ICON_CONNECTED = loadIconFromResource("app_icon_connected.png");
	private static final ImageIcon KEY_ICON = loadIconFromResource("key.png");
	private static final ImageIcon KEY_ICON_SMALL = loadIconFromResource("key_small.png");
	private static final ImageIcon PROXY_ICON = loadIconFromResource("proxy.png");
	private static final ImageIcon PROXY_ICON_SMALL = loadIconFromResource("proxy_small.png");
	private static final ImageIcon EXPAND_ARROW_ICON = loadIconFromResource("expand_arrow.png");
	private static final ImageIcon COLLAPSE_ARROW_ICON = loadIconFromResource("collapse_arrow.png");
	private static final ImageIcon RDP_ICON = loadIconFromResource("rdp.png");
	private static final ImageIcon RDP_ICON_SMALL = loadIconFromResource("rdp_small.png");
	private static final ImageIcon LANG_DE_ICON = loadIconFromResource("de.png");
	private static final ImageIcon LANG_EN_ICON = loadIconFromResource("gb.png");
        private static final ImageIcon WAKE_UP_ICON = loadIconFromResource("wakeup.gif");

	
	private static final String RESOURCE_PATH = "de/alritia/resources/";

	/**
	 * Each getter returns the same shared instance, so a change a caller makes to it is seen
	 * everywhere.
	 */
	public static final ImageIcon getProxyIcon() {
		return PROXY_ICON;
	}

	public static final ImageIcon getProxyIconSmall() {
		return PROXY_ICON_SMALL;
	}

	public static final ImageIcon getExpandIcon() {
		return EXPAND_ARROW_ICON;
	}

	public static final ImageIcon getCollapseIcon() {
		return COLLAPSE_ARROW_ICON;
	}

	public static final ImageIcon getRdpIconSmall() {
		return RDP_ICON_SMALL;
	}

	public static final ImageIcon getRdpIcon() {
		return RDP_ICON;
	}

	public static final ImageIcon getLangDeIcon() {
		return LANG_DE_ICON;
	}

	public static final ImageIcon getLangEnIcon() {
		return LANG_EN_ICON;
	}

	public static final ImageIcon getKeyIconSmall() {
		return KEY_ICON_SMALL;
	}

        
        
	public static final ImageIcon getKeyIcon() {
		return KEY_ICON;
	}
        
        
	public static final ImageIcon getAppIcon() {
		return APP_ICON;
	}
        
        
         public static final ImageIcon getWakeUpIcon() {
            return WAKE_UP_ICON;
        }
        
	public static final ImageIcon getAppIconConnected() {
		return APP_ICON_CONNECTED;
	}

	/**
	 * Resolves the name through the class loader, so the path is relative to the classpath root:
	 * "key.png" becomes "de/alritia/resources/key.png".
	 */
	private static ImageIcon loadIconFromResource(String fileName) {
		ImageIcon returnIcon;
		String longName = RESOURCE_PATH + fileName;
		URL imageURL = Images.class.getClassLoader().getResource(longName);
		// A missing resource yields an empty ImageIcon and a message on standard error instead of
		// null, so no getter returns null.
		if (imageURL == null) {
			System.err.println("Could not find image \"" + longName + "\"");
			returnIcon = new ImageIcon();
		}
		else {
			returnIcon = new ImageIcon(imageURL);
		}
		return returnIcon;
	}
}
