package com.welbenex.ece.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The export wizards' texts, from the bundle UIPluginResources.properties.
 */
public class UIPlugin {
	private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.welbenex.ece.ui.UIPluginResources");

	/**
	 * @return the text of that key, or the key when there is none
	 */
	public static String getResourceString(String key) {
		try {
			return RESOURCES.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getFormattedResourceString(String key, Object... args) {
		return MessageFormat.format(getResourceString(key), args);
	}
}
