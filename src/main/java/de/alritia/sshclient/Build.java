package de.alritia.sshclient;

/**
 * This class holds the build number.
 */
public class Build {
	/**
	 * A compile-time constant, so it is inlined into referencing classes. They must be recompiled
	 * when it changes.
	 */
	public static final int BUILD = 575;
}
