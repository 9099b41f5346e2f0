/*
 * Provides the document partitioner for fixed-format COBOL sources: a FastPartitioner over a
 * private scanner that works line by line. Each call to nextToken returns one piece, which ends at
 * the line end, at column 7, at column 73 or before a "*>" marker. Columns 1-6 and 73 on come back
 * as IGNORE_AREA and comment text as SINGLE_LINE_COMMENT. Code comes back as an undefined token,
 * which leaves it in the default partition.
 */
package com.welbenex.ecd.ui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * The text tools of the COBOL editor.
 */
public class CobolTextTools {
	public static final String IGNORE_AREA = "__cobol_ignore_area";
	public static final String SINGLE_LINE_COMMENT = "__cobol_single_line_comment";
	public static final String MULTI_LINE_COMMENT = "__cobol_multi_line_comment";

	/**
	 * @return a partitioner of fixed-format COBOL: columns 1-6 and 73 on are ignored; '*' or '/' in column 7
	 *         makes the line a comment, and '*>' comments the rest of the line
	 */
	public IDocumentPartitioner createDocumentPartitioner() {
		return new FastPartitioner(new CobolPartitionScanner(), new String[] { IGNORE_AREA, SINGLE_LINE_COMMENT, MULTI_LINE_COMMENT });
	}

	/** Splits each line by its columns */
	private static class CobolPartitionScanner implements IPartitionTokenScanner {
		private static final IToken IGNORE = new Token(IGNORE_AREA);
		private static final IToken COMMENT = new Token(SINGLE_LINE_COMMENT);
		private IDocument document;
		private int offset;
		private int end;
		private int tokenOffset;

		@Override
		public void setRange(IDocument document, int offset, int length) {
			this.document = document;
			this.offset = offset;
			this.end = offset + length;
		}

		@Override
		public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
			setRange(document, offset, length);
		}

		@Override
		public IToken nextToken() {
			// Recorded first so that getTokenLength can measure from it after offset has moved.
			tokenOffset = offset;
			if (offset >= end) {
				return Token.EOF;
			}
			try {
				IRegion line = document.getLineInformationOfOffset(offset);
				int start = line.getOffset();
				int lineEnd = start + line.getLength();
				int column = offset - start;
				IToken token = Token.UNDEFINED;
				int next;
				// At a line delimiter, the delimiter is skipped as undefined. getLineLength
				// includes the delimiter, so next lands on the start of the following line.
				if (offset >= lineEnd) {
					next = start + document.getLineLength(document.getLineOfOffset(offset));
				} else if (column < 6 || column >= 72) {
					token = IGNORE;
					// An ignored piece that starts in columns 1-6 ends at column 7, or earlier at
					// the end of a short line. One that starts at column 73 runs to the line end.
					next = column < 6 ? Math.min(start + 6, lineEnd) : lineEnd;
				} else {
					int areaEnd = Math.min(start + 72, lineEnd);
					String code = document.get(offset, areaEnd - offset);
					// A '*' or '/' at 0-based column 6 makes the line a comment through column 72;
					// otherwise the first "*>" decides. For example, for "MOVE A TO B *> note"
					// scanned from column 7, comment is 12. The code piece then stops before the
					// "*>", and the next call starts there with comment 0 and returns the rest as
					// a comment.
					int comment = column == 6 && (code.charAt(0) == '*' || code.charAt(0) == '/') ? 0 : code.indexOf("*>");
					if (comment == 0) {
						token = COMMENT;
						next = areaEnd;
					} else {
						next = comment < 0 ? areaEnd : offset + comment;
					}
				}
				// Clamped to end so that no token runs past the scanned range.
				offset = Math.min(next, end);
				return token;
			} catch (BadLocationException e) {
				// A bad offset ends the scan.
				offset = end;
				return Token.EOF;
			}
		}

		@Override
		public int getTokenOffset() {
			return tokenOffset;
		}

		@Override
		public int getTokenLength() {
			return offset - tokenOffset;
		}
	}
}
