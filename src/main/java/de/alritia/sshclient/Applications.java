package de.alritia.sshclient;

import de.alritia.util.ApplicationFileParser;

import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class holds a list of Applications. The list is build during the construction
 * by parsing a given file.
 *
 */
public class Applications {

	/** List of Applications */
	Vector<Application> apps = new Vector<Application>();

	
        /**
         * The list is filled while constructing. A parse error propagates, and no object is
         * created.
         */
        public Applications(String fileName,ResourceBundle uiResourceBundle) throws Exception{
		ApplicationFileParser.parsePortFwdFile(apps, fileName,uiResourceBundle);
	}

	/**
	 * Returns the live Vector.
	 */
	public Vector<Application> getApps() {
		return apps;
	}

}
