package com.welbenex.ece.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchivePackageTest {
	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);
	private String asked;

	/** Answers the question dialog that opens next, as a user would */
	private void answer(String button) {
		display.timerExec(300, () -> {
			Shell dialog = display.getActiveShell() == shell ? null : display.getActiveShell();
			if (dialog == null) {
				answer(button);
				return;
			}
			asked = dialog.getText() + ": " + find(dialog, Label.class, null).getText();
			find(dialog, Button.class, button).notifyListeners(SWT.Selection, new Event());
		});
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText().replace("&", "")))
					&& !(child instanceof Label && ((Label) child).getImage() != null)) {
				return type.cast(child);
			}
			T found = child instanceof Composite ? find((Composite) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void canCreateArchive(@TempDir Path dir) throws Exception {
		ArchivePackage archive = new ArchivePackage();
		archive.setArchiveLocation(org.eclipse.core.runtime.Path.fromOSString(Files.createFile(dir.resolve("app.ear")).toString()));
		archive.setOverwriteExistingArchiveWithoutWarning(true);
		assertTrue(archive.canCreateArchive(shell));

		archive.setOverwriteExistingArchiveWithoutWarning(false);
		answer("No");
		assertFalse(archive.canCreateArchive(shell));
		assertEquals("Replace Archive: The archive '" + dir.resolve("app.ear") + "' exists. Replace it?", asked);

		Path folder = dir.resolve("out/ear");
		archive.setArchiveLocation(org.eclipse.core.runtime.Path.fromOSString(folder.resolve("app").toString()));
		answer("Yes");
		assertTrue(archive.canCreateArchive(shell));
		assertEquals("Create Folder: The folder of the archive does not exist. Create it?", asked);
		assertTrue(Files.isDirectory(folder));
	}
}
