/*
 * Caches SWT fonts in a static map keyed by name, size and style. Each distinct combination
 * creates one Font on the current display, and later calls return that same instance; nothing here
 * disposes them.
 */
package com.welbenex.ecd.internal.ui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Makes fonts once and keeps them for the life of the display.
 */
public class SWTResourceManager {
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	public static Font getFont(String name, int size, int style) {
		// For example, name Arial, size 10 and style 1 give the key "Arial|10|1".
		String key = name + '|' + size + '|' + style;
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), new FontData(name, size, style));
			fonts.put(key, font);
		}
		return font;
	}
}
