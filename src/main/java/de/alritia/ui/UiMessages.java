/*
 * Supplies localized UI texts and branding data. It is a ResourceBundle whose own lookups return
 * null, so every message key resolves through the parent bundle chosen in init.
 * initBrandingScrambled reads a zip archive through ScrambleInputStream, fills in the names, icons
 * and code directives, and merges the branding properties into the held UIDefaults. Because init
 * creates a fresh UIDefaults, calling init after that merge discards the merged entries.
 */
package de.alritia.ui;

import de.alritia.resources.Images;
import de.alritia.util.ScrambleInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

public class UiMessages extends ResourceBundle {

	ImageIcon appIcon;
	ImageIcon appIconConnected;
	String companyName;
	String productName;
	String version;
	String copyRight;
	String errors = new String("");
	boolean fixLanguage = false;
	UIDefaults uiDefaults;
	private Properties codeDirectives = new Properties();

	public UiMessages() {
		// The default locale's country code also serves as the language code, so country "DE"
		// leads to locale de_DE.
		Locale locale = Locale.getDefault();
		init(locale.getCountry());
	}


	public UiMessages(String defaultLanguage) {
		init(defaultLanguage);
	}


	/**
	 * One code serves as both language (lowercase) and country (uppercase): "de" loads the bundle
	 * for de_DE, with ResourceBundle's usual fallback to less specific bundles.
	 */
	public void init(String defaultLanguage) {
		this.setParent(ResourceBundle.getBundle("de/alritia/resources/UIMessages",
				new Locale(defaultLanguage.toLowerCase() , defaultLanguage.toUpperCase()))
		);

		uiDefaults = new UIDefaults();
	}

	@Override
	public Enumeration<String> getKeys() {
		return null;
	}

	/**
	 * Returning null makes ResourceBundle.getObject look the key up in the parent bundle set by
	 * init.
	 */
	@Override
	protected Object handleGetObject(String key) {
		return null;
	}


	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return companyName;
	}


	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}

	public String getVersion() {
		return version;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public ImageIcon getAppIcon() {
		return appIcon;
	}

	public ImageIcon getAppIconConnected() {
		return appIconConnected;
	}

	public String getErrors() {
		return errors;
	}

	public boolean isFixLanguage() {
		return fixLanguage;
	}

	public UIDefaults getUiDefaults() {
		return uiDefaults;
	}


	private ImageIcon readImageFromZip(ZipFile zip, String filename) 
	{
		ZipEntry zipEntry = zip.getEntry(filename);

		ImageIcon  img = null;
		BufferedInputStream reader = null;
		try {
			reader = new BufferedInputStream(zip.getInputStream(zipEntry));		
			int datasize = (int)zipEntry.getSize();
			byte[] idata = new byte[datasize];
			if (datasize>0) reader.read(idata, 0, idata.length);
			img = new ImageIcon(idata);
		} catch (IOException e) {
			errors += "Error: "+ filename + " -- " +e.toString();
		}finally {
			if (reader!=null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	public void initBrandingScrambled(String path)
	{
		Properties brandingProps= new Properties();
		try (ZipInputStream zipreader = new ZipInputStream(new ScrambleInputStream(  new FileInputStream(path)   ))) {
			ZipEntry zipEntry;

			while ((zipEntry = zipreader.getNextEntry()) != null) {
				if (zipEntry.getName().equalsIgnoreCase("branding.properties")) {
					brandingProps.load(zipreader);
					companyName = brandingProps.getProperty("CompnayName", "");
					productName = brandingProps.getProperty("ProductName", "");
				} else if (zipEntry.getName().equalsIgnoreCase("app_icon.png")
						|| zipEntry.getName().equalsIgnoreCase("app_icon_connected.png")) {
					int datasize = (int) zipEntry.getSize();
					byte[] idata = new byte[datasize];
					if (datasize > 0)
						zipreader.readNBytes(idata, 0, idata.length);
					ImageIcon img = new ImageIcon(idata);
					if (zipEntry.getName().equalsIgnoreCase("app_icon.png")) {
						appIcon = img;
					} else if (zipEntry.getName().equalsIgnoreCase(
							"app_icon_connected.png")) {
						appIconConnected = img;
					}
				}
				else if (zipEntry.getName().equalsIgnoreCase("code.properties")) {
					codeDirectives.load(zipreader);
				} 
			} 
		} catch (Exception e) {
			errors += "Error: " + path + " -- " + e.toString();
		} 
		if (appIcon == null) appIcon=Images.getAppIcon();
		if (appIconConnected == null) appIconConnected=Images.getAppIconConnected();
		
		
		// The names are read again here so that they become "" when the archive failed or had no
		// branding.properties.
		companyName = brandingProps.getProperty("CompnayName", "");
		productName = brandingProps.getProperty("ProductName", "");
		String FixLanguage = brandingProps.getProperty("FixLanguage", "");
		// A non-empty FixLanguage reloads the messages for that code. This must run before the
		// merge below, because init replaces uiDefaults and would drop the merged entries.
		if ((!FixLanguage.contentEquals(""))){
			fixLanguage=true;
			init(FixLanguage);
		}
		// Every branding entry is merged, so branding.properties can override any UIDefaults key,
		// such as color.root.bg.
		uiDefaults.addProperties(brandingProps);
		copyRight = "(c) 2010-2013 Example Software GmbH";
		version = "V2.33";
		
		}

	/**
	 * @return the codeDirectives
	 */
	public Properties getCodeDirectives() {
		return codeDirectives;
	}


}
