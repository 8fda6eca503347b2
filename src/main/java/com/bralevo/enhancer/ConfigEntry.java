package com.bralevo.enhancer;

/**
 * 
 * A config entry: a class category and the pattern it applies to.
 * 
 */
public class ConfigEntry {

	/**
	 * One of p, c or t, as read from the config file.
	 */
	public char category;

	public Pattern pattern;

	public ConfigEntry(char category, Pattern pattern) {
		this.category = category;
		this.pattern = pattern;
	}
}
