/*
 * Keeps a static stack of source locations, each a file path and a 1-based line, pushed through
 * addLocationToStack. execute pops the most recent one, opens the file in an editor and selects
 * that whole line. isEnabled reports whether any location is left, so the command turns off once
 * the stack is empty.
 */
package com.welbenex.ecd.ui.handlers;

import com.welbenex.ecd.internal.ui.ECErrorDialog;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Goes back to the last location that a COBOL editor command left.
 */
public class LocationTrackerHandler extends AbstractHandler {
	/**
	 * Each entry is {String path, Integer line}, and execute casts the two elements back by
	 * position. push and pop both work at the head, so the order is last in, first out.
	 */
	private static final Deque<Object[]> locations = new ArrayDeque<Object[]>();

	public static void addLocationToStack(String path, int line) {
		locations.push(new Object[] { path, line });
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (locations.isEmpty()) {
			return null;
		}
		// The location is popped before the editor opens, so a failed open still removes it from
		// the stack.
		Object[] location = locations.pop();
		try {
			IEditorPart editor = IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
					EFS.getLocalFileSystem().getStore(new Path((String) location[0])));
			if (editor instanceof ITextEditor) {
				ITextEditor textEditor = (ITextEditor) editor;
				IRegion line = textEditor.getDocumentProvider().getDocument(editor.getEditorInput()).getLineInformation((Integer) location[1] - 1);
				textEditor.selectAndReveal(line.getOffset(), line.getLength());
			}
		} catch (PartInitException | BadLocationException e) {
			ECErrorDialog.openError("COBOL Editor Context Menu", "LocationTrackerHandler", e);
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		return !locations.isEmpty();
	}
}
