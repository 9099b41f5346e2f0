/*
 * When the class initializes, NLS fills each public static String with the message whose key is
 * the field's name.
 */
package com.welbenex.ecd.core;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's messages, from messages.properties.
 */
public class LocaleMessages extends NLS {
	public static String XFD_Processing;
	public static String XFD_OverwriteTitle;
	public static String XFD_Overwrite;
	public static String XFD_ErrorTitle;
	public static String XFD_ParseError;

	static {
		NLS.initializeMessages("com.welbenex.ecd.core.messages", LocaleMessages.class);
	}
}
