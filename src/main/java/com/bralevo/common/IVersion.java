package com.bralevo.common;

/**
 * Version and build information that each module's Version class exposes for Info, which loads it
 * by name.
 */
public interface IVersion {

	/**
	 * returns the version number.
	 */

	String getVersionNumber();

	/**
	 * returns the build date.
	 */

	String getBuildDate();

	/**
	 * returns the patch level currently applied.
	 */

	String getPatchLevel();

	/**
	 * The build number.
	 */

	String getBuildNumber();

	/**
	 * Overview information about the changes since the last build
	 */

	String getBugsFixedInfo();

	/**
	 * returns the Enjin release number.
	 */

	String getEnjinVersion();

	/**
	 * returns true if this is an Enjin build.
	 */

	boolean isEnjinBuild();

	/**
	 * returns the first year of the copyright.
	 */

	String getCopyrightFromYear();

	/**
	 * returns the last year of the copyright.
	 */

	String getCopyrightToYear();
}
