/*
 * Jumps to the line declaring the paragraph named by the word at the caret in the active COBOL
 * editor. isEnabled finds the word, rejects comments, reserved words and integers, and asks the
 * editor for the paragraph's line. It stores that line in declLine, which execute later reads to
 * select the whole line.
 */
package com.welbenex.ecd.ui.handlers;

import com.welbenex.ecd.internal.ui.CobolPlugin;
import com.welbenex.ecd.internal.ui.coboleditor.CobolEditor;
import com.welbenex.ecd.ui.text.CobolTextTools;
import com.welbenex.ecd.ui.text.CobolWordFinder;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Selects the line in the active editor where the paragraph under the cursor is declared.
 * 
 */
public class openDeclarationHandler extends AbstractHandler {

	/**
	 * Holds a 1-based line from checkParaLine, hence the minus one in execute.
	 */
	int declLine = 0;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		CobolEditor editor = (CobolEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		IRegion iRegion = null;
		try {
			// An out-of-range line raises BadLocationException, which is ignored, so nothing is
			// selected.
			iRegion = document.getLineInformation(declLine - 1);
			if (iRegion != null)
				editor.selectAndReveal(iRegion.getOffset(), iRegion.getLength());
		} catch (BadLocationException e) {
		}
		return null;
	}
	public boolean isEnabled()
	{
		CobolEditor editor = (CobolEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		ITextSelection selection = ((ITextSelection) editor.getSite().getSelectionProvider().getSelection());
		int offset = selection.getOffset();
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		CobolTextTools tools = CobolPlugin.getDefault().getCobolTextTools();
		IDocumentPartitioner partitioner = document.getDocumentPartitioner();
		// A partitioner is created and connected when the document has none, because the content
		// type at the caret cannot be read without one.
		if (partitioner == null) {
			partitioner = tools.createDocumentPartitioner();
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		String sRegion = partitioner.getContentType(offset);
		// The caret in the ignore area or any comment partition disables the command.
		if (sRegion.equals("__cobol_ignore_area") || sRegion.equals("__cobol_single_line_comment") || sRegion.equals("__cobol_multi_line_comment"))
			return false;
		IRegion iRegion = null;
		String cobolWord = null;
		try {
			iRegion = CobolWordFinder.findCobolWord(document, offset);
			// A zero-length region means no word at the caret.
			if (iRegion.getLength() == 0)
				return false;
			cobolWord = document.get(iRegion.getOffset(), iRegion.getLength());
			if (cobolWord == null || cobolWord.isEmpty())
				return false;
			if (CobolPlugin.isReservedWord(cobolWord.toUpperCase()))
				return false;
			// Only integers are rejected here; a word such as "1.5" fails parseInt and goes on to
			// the paragraph lookup.
			Integer.parseInt(cobolWord);
			return false;
		} catch(NumberFormatException e) {
			// Not a number, so the word may name a paragraph
		} catch (BadLocationException e) {
			return false;
		}
		// checkParaLine returns -1 when no paragraph has this name.
		declLine = editor.checkParaLine(cobolWord);
		if(declLine==-1)
		{
			if(cobolWord.indexOf('.')!=-1)
			{
				// For example "PARA-A." is retried as "PARA-A"; case is kept and only the
				// reserved-word test uppercases it.
				cobolWord = cobolWord.substring(0, cobolWord.indexOf('.'));
				if (CobolPlugin.isReservedWord(cobolWord.toUpperCase()))
					return false;
				declLine = editor.checkParaLine(cobolWord);
			}
			if(declLine==-1)
				return false;
		}
		// declLine now holds the found line for execute.
		return true;
	}
}
