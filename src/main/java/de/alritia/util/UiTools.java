package de.alritia.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * UI utils class
 */
public class UiTools {

	/**
	 * Centers a java.awt.Window on screen
	 *
	 * @param window Window object form java.awt package
	 */
	public static void centerWindow(Window window) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		int halfWidth = window.getWidth() / 2;
		int halfHeight = window.getHeight() / 2;

		int x = (screenSize.width / 2) - halfWidth;
		int y = (screenSize.height / 2) - halfHeight;

		window.setLocation(x, y);
	}
}
