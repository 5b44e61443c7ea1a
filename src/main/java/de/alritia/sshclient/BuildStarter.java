package de.alritia.sshclient;

import de.alritia.util.FileBucket;

/**
 * Starter class to start client application with a given configuration
 * location. If you must use another directory for configuration than change
 * the parameter within the setFilePath() call.
 *
 * This class is used for developing and testing propose.
 *
 */
public class BuildStarter {

	/**
	 * Main entry point for application, sets the configuration location and
	 * calls Starter.startup().
	 *
	 * @param args the command line parameters
	 */
	public static void main(String[] args) {


		// Set before startup so that files located through FileBucket are taken from cfg/ relative
		// to the working directory.
		FileBucket.setFilePath ("cfg/");
		Starter.startup(args, false);
	}
}
