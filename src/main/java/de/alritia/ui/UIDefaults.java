/*
 * Holds the user-interface settings as string entries in one Properties table, keyed by the public
 * key-name constants, and converts them on request into colors, fonts, flags and numbers. The
 * constructor fills in the built-in defaults. addProperties and addProperty then overwrite entries
 * with matching keys, so later values win. Each getter catches conversion errors, prints the stack
 * trace and returns a fixed fallback instead of throwing.
 */
package de.alritia.ui;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.util.Properties;

public class UIDefaults {

	public static String LOOK_AND_FEEL_NAME = "look_and_feel.name";
	
	
	public static String COLOR_SERIALNR_FONT = "color.serialnr.font";
	public static String COLOR_SERIALNR_BG_RIGHT = "color.serialnr.bg.right";
	public static String COLOR_SERIALNR_BG_WRONG = "color.serialnr.bg.wrong";
	/**
	 * The constructor puts no entry for this key, so getColor returns Color.GRAY for it until a
	 * value is added.
	 */
	public static String COLOR_SERIALNR_BG_DEFAULT = "color.serialnr.bg.default";

	public static String COLOR_ROOT_BG = "color.root.bg";

	
	public static String COLOR_INPUTFIELD_FONT = "color.inputfield.font";
	public static String COLOR_INPUTFIELD_BG_WRONG = "color.inputfield.bg.wrong";
	public static String COLOR_INPUTFIELD_BG_DEFAULT = "color.inputfield.bg.default";
	
	public static String COLOR_PWD_FONT = "color.pwd.font";
	public static String COLOR_PWD_BG = "color.pwd.bg";

	public static String COLOR_BORDER_BG_CENTER = "color.border.bg.center";

	public static String COLOR_LNGBTN_FONT = "color.lngbtn.font";
	public static String COLOR_LNGBTN_BG = "color.lngbtn.bg";
	
	public static String COLOR_MENUSW_FONT = "color.menusw.font";
	public static String COLOR_MENUSW_BG = "color.menusw.bg";

	public static String COLOR_CFGBTN_FONT = "color.cfgbtn.font";
	public static String COLOR_CFGBTN_BG = "color.cfgbtn.bg";

	public static String COLOR_CFG_FONT = "color.cfg.font";
	public static String COLOR_CFG_BG = "color.cfg.bg";
	public static String COLOR_CFG_DOC_BG = "color.cfg.doc.bg";
	
	public static String COLOR_CFG_LOG_FONT = "color.cfg.log.font";
	
	public static String ALIGNMENT_H_CFG_LABEL = "alignment.h.cfg.label";
	
	
	public static String COLOR_APPL_NAME_FONT = "color.appl.name.font";
	public static String COLOR_APPL_DESC_FONT = "color.appl.desc.font";
	public static String COLOR_APPL_STAT_FONT = "color.appl.stat.font";
	public static String COLOR_APPL_BG_CONNECTING = "color.appl.bg.connecting";
	public static String COLOR_APPL_BG_OVER = "color.appl.bg.over";
	public static String COLOR_APPL_BG_DEFAULT = "color.appl.bg.default";

	public static String COLOR_STATUS_FONT = "color.status.font";
	public static String COLOR_STATUS_BG_CONNECTED = "color.status.bg.connected";
	public static String COLOR_STATUS_BG_CONNECTING = "color.status.bg.connecting";
	public static String COLOR_STATUS_BG_NOTCONNECTED = "color.status_bg.notconnected";
	public static String COLOR_STATUS_BG_DEFAULT = "color.status.bg.default";

	
	public static String COLOR_PALETTE_MEDIUM = "color.palette.medium";
	public static String COLOR_PALETTE_BRIGHT  = "color.palette.bright";

	public static String FONTTYP_INPUTFIELD_FONT = "font.input_field.password";
	public static String FONTTYP_BUTTON_FONT = "font.button";
	
	public static String FLAG_OPAQUE = "flag.opaque";
	public static String FLAG_OPAQUE_GRADIENT = "flag.opaque_gradient";
	public static String FLAG_OPAQUE_GRADIENT_CURS = "flag.opaque_gradient_curs";

	public static String FLAG_CONFIG_GRAFIK = "flag.config.grafik";

	public static String VALUE_CONFIG_ROW_GAP = "value.config.row.gap";
	public static String VALUE_CONFIG_WIDTH_MIN = "value.config.width.min";
	public static String VALUE_CONFIG_HEIGHT_MIN = "value.config.height.min";

		
	/**
	 * Backing table shared by every getter and both add methods; all values are kept as strings
	 * and converted only when read.
	 */
	Properties properties;
	public UIDefaults() {
		properties = new Properties();
		// Color values take one of two forms: "Color." followed by a java.awt.Color constant name,
		// or six hex RGB digits as in "FF9090". Both forms are resolved by getColor(String,
		// String).
		properties.put(LOOK_AND_FEEL_NAME, "Nimbus");
		properties.put(COLOR_SERIALNR_FONT, "Color.WHITE");
		properties.put(COLOR_SERIALNR_BG_RIGHT, "Color.GREEN");
		properties.put(COLOR_SERIALNR_BG_WRONG, "Color.ORANGE");

		properties.put(COLOR_ROOT_BG, "Color.GRAY");

		properties.put(COLOR_INPUTFIELD_FONT, "Color.DARK_GRAY");
		properties.put(COLOR_INPUTFIELD_BG_WRONG, "FF9090");
		properties.put(COLOR_INPUTFIELD_BG_DEFAULT, "Color.WHITE");

		properties.put(COLOR_PWD_FONT, "Color.WHITE");
		properties.put(COLOR_PWD_BG, "Color.GRAY");

		properties.put(COLOR_BORDER_BG_CENTER, "Color.GRAY");
		
		properties.put(COLOR_LNGBTN_FONT, "E0E0E0");
		properties.put(COLOR_LNGBTN_BG, "Color.DARK_GRAY");
		
		properties.put(COLOR_MENUSW_FONT, "E0E0E0");
		properties.put(COLOR_MENUSW_BG, "Color.DARK_GRAY");
		
		properties.put(COLOR_CFGBTN_FONT, "Color.WHITE");
		properties.put(COLOR_CFGBTN_BG, "505050");

		properties.put(COLOR_CFG_FONT, "Color.WHITE");
		properties.put(COLOR_CFG_BG, "Color.GRAY");
		properties.put(COLOR_CFG_DOC_BG, "Color.DARK_GRAY");

		properties.put(COLOR_CFG_LOG_FONT, "Color.WHITE");
		
		properties.put(COLOR_APPL_NAME_FONT, "Color.WHITE");
		properties.put(COLOR_APPL_DESC_FONT, "Color.WHITE");
		properties.put(COLOR_APPL_STAT_FONT, "Color.LIGHT_GRAY");
		
		properties.put(COLOR_APPL_BG_CONNECTING, "Color.GREEN");
		properties.put(COLOR_APPL_BG_OVER, "Color.LIGHT_GRAY");
		properties.put(COLOR_APPL_BG_DEFAULT, "Color.DARK_GRAY");

		properties.put(COLOR_STATUS_FONT, "Color.WHITE");
		properties.put(COLOR_STATUS_BG_CONNECTED, "Color.GREEN");
		properties.put(COLOR_STATUS_BG_CONNECTING, "Color.ORANGE");
		properties.put(COLOR_STATUS_BG_NOTCONNECTED, "Color.GRAY");
		properties.put(COLOR_STATUS_BG_DEFAULT, "Color.GRAY");
		
		properties.put(COLOR_PALETTE_MEDIUM, "Color.GRAY");
		properties.put(COLOR_PALETTE_BRIGHT , "Color.WHITE");

		properties.put(ALIGNMENT_H_CFG_LABEL , "right");
	
		// Font entries use the form name::STYLE::size; getFont turns "Arial::BOLD::20" into a bold
		// 20-point Arial.
		properties.put(FONTTYP_INPUTFIELD_FONT , "Arial::BOLD::20");
		properties.put(FONTTYP_BUTTON_FONT , "Arial::PLAIN::10");
		
		properties.put(FLAG_OPAQUE , "false");
		properties.put(FLAG_OPAQUE_GRADIENT , "true");	
		properties.put(FLAG_OPAQUE_GRADIENT_CURS , "true");
		
		properties.put(FLAG_CONFIG_GRAFIK, "true");	

		properties.put(VALUE_CONFIG_ROW_GAP, "2");	
		properties.put(VALUE_CONFIG_WIDTH_MIN, "480");	
		properties.put(VALUE_CONFIG_HEIGHT_MIN, "240");	

		
	}        

	public Color getColor(String key)
	{
		return getColor(key , properties.getProperty(key, ""));
	}
	
	/**
	 * Resolves a color string without reading the table, so a caller can also convert a value it
	 * holds itself. An unknown constant name, an empty string or text that is not hex yields
	 * Color.GRAY.
	 */
	public Color getColor(String key , String value)
	{
		try {
			if (value.startsWith("Color.")) {
				// Reflection over Color's own fields looks for the constant whose name follows the
				// six-character "Color." prefix. For example, "Color.DARK_GRAY" matches DARK_GRAY,
				// and field.get(null) reads its static value.
				for (Field field : Color.class.getDeclaredFields()) {
					field.setAccessible(true);
					if (field.getName().equals(value.substring(6))) {
						return (Color) field.get( null);
					}
				}
			}
			else if (!value.isEmpty()) {
				// Hex text is read as a packed RGB int with alpha 255. "FF9090" becomes 0xFF9090,
				// which gives red 255, green 144 and blue 144. Text that is not hex throws, and
				// the catch below handles it.
				return new Color(Integer.parseInt(value,16));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Default:
		return Color.GRAY;
	}

	public Font getFont(String key)
	{
		try {
			// A missing key splits into one empty token, so it fails the three-part check and gets
			// the default font. A size that is not a decimal number throws and also ends in the
			// default.
			String[] tokenizer = properties.getProperty(key, "").split("::");
			if (tokenizer.length!=3){
				return new Font("Arial" , Font.PLAIN ,12);		
			}
			
			String name =  tokenizer[0] ;
			String styleString =  tokenizer[1] ;
			int size  =Integer.parseInt(tokenizer[2], 10);

			int style=0;
			// Styles may be joined with "|", as in "BOLD|ITALIC". Each part is matched against
			// Font's public field names, ignoring case, and the value of the matching field is
			// OR-ed in, so BOLD (1) and ITALIC (2) give 3. A part that names no field adds
			// nothing, and style stays 0 (PLAIN) if no part matches.
			for (String styleit :  styleString.split("\\|")){
				for (Field field : Font.class.getFields()) {
					field.setAccessible(true);
					if (field.getName().equalsIgnoreCase(styleit)) {
						style  |= (Integer) field.get(null);
						break;
					}
				}
			}
			return new Font(name , style , size );
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Default:
		return new Font("Arial" , Font.PLAIN ,12);		
	}

	public boolean getFlag(String key)
	{
		try {
			String value = properties.getProperty(key, "");
			// Only "true" or "false" in any letter case are recognised; any other value, including
			// a missing key, returns false.
			if (value.equalsIgnoreCase("false"))	return false;
			if (value.equalsIgnoreCase("true"))		return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getValue(String key)
	{
		try {
			return  properties.getProperty(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public int getIntValue(String key)
	{
		try {
			// A missing key defaults to "0". A value that is not a number throws, is caught, and
			// also yields 0; for example, "480" gives 480.
			return Integer.parseInt( properties.getProperty(key, "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void addProperties(Properties props)
	{
		// Entries with the same key replace the constructor's defaults. Keys outside the constants
		// are stored too and can be read only by their exact string.
		properties.putAll(props);
	}

	public void addProperty(String key , String value)
	{
		properties.put(key, value);
	}
	
}
