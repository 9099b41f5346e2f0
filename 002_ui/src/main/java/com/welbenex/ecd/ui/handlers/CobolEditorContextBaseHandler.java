package com.welbenex.ecd.ui.handlers;

import com.welbenex.ecd.internal.ui.CobolPlugin;
import com.welbenex.ecd.internal.ui.coboleditor.CobolEditor;
import com.welbenex.ecd.ui.text.CobolWordFinder;

import java.io.File;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * What the COBOL editor's context commands share: the word at the caret of the active CobolEditor.
 */
public class CobolEditorContextBaseHandler {
	public static String SrcPath;
	public static int Line;
	public static String cobolWord;
	public static CobolEditor editorPart;

	/**
	 * Loads the word at the offset (-1: the caret) of the active CobolEditor, its source and its 1-based line.
	 * 
	 * @return false when there is no such editor, or no word there outside the comments and ignored columns
	 */
	public static boolean loadWordInfo(int offset) {
		IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (!(part instanceof CobolEditor)) {
			return false;
		}
		editorPart = (CobolEditor) part;
		IDocument document = editorPart.getDocumentProvider().getDocument(editorPart.getEditorInput());
		if (offset < 0) {
			offset = ((ITextSelection) editorPart.getSelectionProvider().getSelection()).getOffset();
		}
		IDocumentPartitioner partitioner = document.getDocumentPartitioner();
		if (partitioner == null) {
			partitioner = CobolPlugin.getDefault().getCobolTextTools().createDocumentPartitioner();
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		if (!IDocument.DEFAULT_CONTENT_TYPE.equals(partitioner.getContentType(offset))) {
			return false;
		}
		try {
			IRegion region = CobolWordFinder.findCobolWord(document, offset);
			cobolWord = document.get(region.getOffset(), region.getLength());
			Line = document.getLineOfOffset(offset) + 1;
		} catch (BadLocationException e) {
			return false;
		}
		SrcPath = new File(((IURIEditorInput) editorPart.getEditorInput()).getURI()).getPath();
		return !cobolWord.isEmpty();
	}

	public static boolean isReserved() {
		return CobolPlugin.isReservedWord(cobolWord.toUpperCase());
	}
}
