package com.welbenex.ecd.ui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Finds the COBOL word at an offset: letters, digits, '-', '_' and '.'.
 */
public class CobolWordFinder {

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.';
	}

	/**
	 * @return the region of the word at the offset, empty when there is none
	 */
	public static IRegion findCobolWord(IDocument document, int offset) {
		int start = offset;
		int end = offset;
		try {
			while (start > 0 && isWordPart(document.getChar(start - 1))) {
				start--;
			}
			while (end < document.getLength() && isWordPart(document.getChar(end))) {
				end++;
			}
		} catch (BadLocationException e) {
			return new Region(offset, 0);
		}
		return new Region(start, end - start);
	}
}
