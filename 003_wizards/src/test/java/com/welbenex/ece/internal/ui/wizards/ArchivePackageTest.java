package com.welbenex.ece.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchivePackageTest {
	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);
	private String asked;

	/** Answers the question that opens next as a user would: Yes, its default button, or No by closing it */
	private void answer(boolean yes) {
		display.timerExec(300, () -> {
			Shell dialog = display.getActiveShell();
			if (dialog == null || dialog == shell) {
				answer(yes);
				return;
			}
			asked = dialog.getText();
			if (yes) {
				dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			} else {
				dialog.close();
			}
		});
	}

	@Test
	void canCreateArchive(@TempDir Path dir) throws Exception {
		ArchivePackage archive = new ArchivePackage();
		archive.setArchiveLocation(org.eclipse.core.runtime.Path.fromOSString(Files.createFile(dir.resolve("app.ear")).toString()));
		archive.setOverwriteExistingArchiveWithoutWarning(true);
		assertTrue(archive.canCreateArchive(shell));

		archive.setOverwriteExistingArchiveWithoutWarning(false);
		answer(false);
		assertFalse(archive.canCreateArchive(shell));
		assertEquals("Replace Archive", asked);

		Path folder = dir.resolve("out/ear");
		archive.setArchiveLocation(org.eclipse.core.runtime.Path.fromOSString(folder.resolve("app").toString()));
		answer(true);
		assertTrue(archive.canCreateArchive(shell));
		assertEquals("Create Folder", asked);
		assertTrue(Files.isDirectory(folder));
	}
}
