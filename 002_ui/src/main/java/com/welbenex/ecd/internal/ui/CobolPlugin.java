/*
 * The workbench makes the activator, whose constructor publishes it for getDefault. Reserved words
 * load once, when the class initializes.
 */
package com.welbenex.ecd.internal.ui;

import com.welbenex.ecd.ui.text.CobolTextTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The bundle activator of the COBOL IDE plug-in.
 */
public class CobolPlugin extends AbstractUIPlugin {
	private static CobolPlugin plugin;
	private static final Set<String> reservedWords = new HashSet<String>();
	private CobolTextTools cobolTextTools;

	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				CobolPlugin.class.getResourceAsStream("reserved_words.txt"), StandardCharsets.ISO_8859_1))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				reservedWords.add(line.trim());
			}
		} catch (IOException e) {
			// A read failure fails class initialization, so the plug-in class can't be used.
			throw new ExceptionInInitializerError(e);
		}
	}

	public CobolPlugin() {
		plugin = this;
	}

	public static CobolPlugin getDefault() {
		return plugin;
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * @param word a word in upper case
	 * @return whether it is a COBOL reserved word
	 */
	public static boolean isReservedWord(String word) {
		// Lines are only trimmed, so matching is case-sensitive: "move" is not found even when
		// "MOVE" is listed.
		return reservedWords.contains(word);
	}

	/**
	 * Synchronized so that concurrent first calls make one CobolTextTools; every later call gets
	 * that same instance.
	 */
	public synchronized CobolTextTools getCobolTextTools() {
		if (cobolTextTools == null) {
			cobolTextTools = new CobolTextTools();
		}
		return cobolTextTools;
	}
}
