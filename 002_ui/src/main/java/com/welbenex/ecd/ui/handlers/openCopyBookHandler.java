/*
 * Opens the copy book named by the word under the cursor in the COBOL editor. isEnabled does all
 * the lookups and stores the path and origin location in fields, which execute later reads.
 * Reserved words and numbers are rejected, and a word with a dot is retried using the text before
 * the first dot.
 */
package com.welbenex.ecd.ui.handlers;

import com.welbenex.ecd.internal.ui.CobolPlugin;
import com.welbenex.ecd.internal.ui.ECErrorDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the copy book named by the term under the cursor.
 * 
 *
 */
public class openCopyBookHandler extends AbstractHandler {
	String copyBookPath;
	String SrcPath;
	int Line;
	/**
	 * Static, so shared by all instances; true only while the latest isEnabled check found a copy
	 * book.
	 */
	protected static boolean isCopyBook = false;


	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
		// copyBookPath must already have been set by a successful isEnabled.
		Path path = new Path (copyBookPath);
		IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		try {
			// getFileForLocation gives null for a path outside the workspace, so the file is
			// opened through the local file store instead.
			if (ifile != null)
				IDE.openEditor(page, ifile, "com.welbenex.ecd.ui.coboleditor");
			else
				IDE.openEditor(page, EFS.getLocalFileSystem().getStore(path).toURI(), "com.welbenex.ecd.ui.coboleditor", true);
			// Reached only when the editor opened, so a failed open pushes no location.
			LocationTrackerHandler.addLocationToStack(SrcPath, Line);
		} catch (PartInitException e) {
			ECErrorDialog.openError("COBOL Editor Context Menu", "openCopyBookHandler", e);
		}

		return null;
	}
	public boolean isEnabled()
	{
		isCopyBook = false;
		if (!CobolEditorContextBaseHandler.loadWordInfo(-1))
			return false;
		if (CobolEditorContextBaseHandler.isReserved())
			return false;
		SrcPath = CobolEditorContextBaseHandler.SrcPath;
		Line = CobolEditorContextBaseHandler.Line;
		// Uppercased before both the number test and the copy book lookups.
		String cobolWord = CobolEditorContextBaseHandler.cobolWord.toUpperCase();
		try {
			// Any text Double accepts, such as "12" or "1.5", is treated as a number and disables
			// the command.
			Double.parseDouble(cobolWord);
			return false;
		} catch(NumberFormatException e) {
			// Not a number, so the word may name a copy book
		}

		copyBookPath = CobolEditorContextBaseHandler.editorPart.checkCopyFile(cobolWord);

		if(copyBookPath==null)
		{
			// For example "CUSTREC.CPY" is retried as "CUSTREC", after checking that the prefix is
			// not a reserved word.
			if(cobolWord.indexOf('.')!=-1)
			{
				cobolWord = cobolWord.substring(0, cobolWord.indexOf('.'));

				if (CobolPlugin.isReservedWord(cobolWord))
					return false;

				copyBookPath= CobolEditorContextBaseHandler.editorPart.checkCopyFile(cobolWord);

			}
			if(copyBookPath==null)
				return false;
		}
		isCopyBook = true;
		return true;
	}

}
