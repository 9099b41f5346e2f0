package com.welbenex.ecd.internal.ui.coboleditor;

import com.welbenex.ecd.internal.ui.dialogs.ProjectConfigureDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.ResourceUtil;

/**
 * The editor of fixed-format COBOL sources.
 */
public class CobolEditor extends TextEditor {
	public static final String ID = "com.welbenex.ecd.ui.coboleditor";

	/**
	 * @return the 1-based line where the paragraph or section of that name is declared (starting in area A,
	 *         followed by '.' or ' SECTION'), -1 when none
	 */
	public int checkParaLine(String word) {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		String name = word.toUpperCase();
		try {
			for (int line = 0; line < document.getNumberOfLines(); line++) {
				IRegion region = document.getLineInformation(line);
				String text = document.get(region.getOffset(), region.getLength());
				if (text.length() <= 7 || text.charAt(6) == '*' || text.charAt(6) == '/') {
					continue;
				}
				String area = text.substring(7, Math.min(text.length(), 72)).toUpperCase();
				String declared = area.stripLeading();
				if (area.length() - declared.length() < 4 && (declared.startsWith(name + ".") || declared.startsWith(name + " SECTION"))) {
					return line + 1;
				}
			}
		} catch (BadLocationException e) {
			// the document changed meanwhile
		}
		return -1;
	}

	/**
	 * @return the path of the copybook of that name (any case; .cpy, .cbl, .cob or none) in the source's folder
	 *         or the project's copybook folders, null when none
	 */
	public String checkCopyFile(String word) {
		List<File> folders = new ArrayList<File>();
		folders.add(new File(((IURIEditorInput) getEditorInput()).getURI()).getParentFile());
		IFile file = ResourceUtil.getFile(getEditorInput());
		if (file != null) {
			for (String folder : ProjectConfigureDialog.getSetting(file.getProject(), ProjectConfigureDialog.COPYBOOK_FOLDERS, "").split(";")) {
				File copybooks = new File(folder.trim());
				folders.add(copybooks.isAbsolute() ? copybooks : new File(file.getProject().getLocation().toFile(), folder.trim()));
			}
		}
		for (File folder : folders) {
			File[] files = folder.listFiles();
			for (String extension : new String[] { "", ".cpy", ".cbl", ".cob" }) {
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].isFile() && files[i].getName().equalsIgnoreCase(word + extension)) {
						return files[i].getAbsolutePath();
					}
				}
			}
		}
		return null;
	}
}
