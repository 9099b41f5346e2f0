/*
 * Tests the editor's navigation helpers on one seven-line fixed-format source. It checks the
 * partitions given to sequence, comment and past-column-72 text, where a word ends, which names
 * are found in area A, and where copybooks are looked for before and after the project dialog sets
 * a folder. The editor is a mock running only checkParaLine and checkCopyFile over a shared
 * Document; its project is a proxy whose persistent properties live in a map.
 */
package com.welbenex.ecd.internal.ui.coboleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doCallRealMethod;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import com.welbenex.ecd.internal.ui.CobolPlugin;
import com.welbenex.ecd.internal.ui.dialogs.ProjectConfigureDialog;
import com.welbenex.ecd.ui.text.CobolTextTools;
import com.welbenex.ecd.ui.text.CobolWordFinder;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CobolEditorTest {
	private static final String SOURCE = String.join("\n",
			"000100 PROCEDURE DIVISION.",
			"000200 MAIN-LOGIC SECTION.",
			"000300     PERFORM PARA-1.  *> PARA-2.",
			"000400     COPY CUSTREC.",
			"000500*PARA-2.",
			"000600 PARA-1.",
			"000700     DISPLAY 'X'.                                                 PARA-3.");
	private final IDocument document = new Document(SOURCE);

	/** The editor on a source of a project, as the workbench gives it; the project keeps its settings in a map */
	private CobolEditor editor(Path source, Map<Object, Object> settings) {
		// Methods not named return null; getLocation gives the temp dir, the parent of src, so
		// relative copybook folders resolve there.
		IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class },
				(p, m, a) -> switch (m.getName()) {
				case "getPersistentProperty" -> settings.get(a[0]);
				case "setPersistentProperty" -> settings.put(a[0], a[1]);
				case "getLocation" -> org.eclipse.core.runtime.Path.fromOSString(source.getParent().getParent().toString());
				default -> null;
				});
		IFile file = (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
				(p, m, a) -> switch (m.getName()) {
				case "getProject" -> project;
				case "getLocationURI" -> source.toUri();
				// Fixed, because a null from the handler cannot become the int that hashCode
				// returns.
				case "hashCode" -> 1;
				default -> null;
				});
		// doCallRealMethod lets just the two checks run real code against the stubbed provider and
		// input.
		CobolEditor editor = mock(CobolEditor.class);
		IDocumentProvider provider = mock(IDocumentProvider.class);
		FileEditorInput input = new FileEditorInput(file);
		doReturn(document).when(provider).getDocument(input);
		doReturn(provider).when(editor).getDocumentProvider();
		doReturn(input).when(editor).getEditorInput();
		doCallRealMethod().when(editor).checkParaLine(anyString());
		doCallRealMethod().when(editor).checkCopyFile(anyString());
		return editor;
	}

	@Test
	void commentsAndIgnoredColumnsAreNotCode() {
		IDocumentPartitioner partitioner = new CobolTextTools().createDocumentPartitioner();
		partitioner.connect(document);
		assertEquals("__cobol_ignore_area __dftl_partition_content_type __cobol_single_line_comment __cobol_single_line_comment "
				+ "__cobol_ignore_area", String.join(" ", partitioner.getContentType(SOURCE.indexOf("000600") + 2),
				partitioner.getContentType(SOURCE.indexOf("PARA-1.")), partitioner.getContentType(SOURCE.indexOf("PARA-2")),
				partitioner.getContentType(SOURCE.lastIndexOf("PARA-2")), partitioner.getContentType(SOURCE.indexOf("PARA-3"))));
		// The trailing period is a word character, so CUSTREC. gives length 8.
		assertEquals(new Region(SOURCE.indexOf("CUSTREC"), 8), CobolWordFinder.findCobolWord(document, SOURCE.indexOf("CUSTREC") + 3));
		assertEquals(0, CobolWordFinder.findCobolWord(document, SOURCE.indexOf("  PERFORM")).getLength());
	}

	@Test
	void paragraphsInAreaAAndCopybooksInTheSourceAndConfiguredFolders(@TempDir Path dir) throws Exception {
		Path source = Files.createDirectories(dir.resolve("src")).resolve("prog.cbl");
		Files.createFile(dir.resolve("src/CustRec.CPY"));
		Files.createFile(Files.createDirectories(dir.resolve("copy")).resolve("DATEREC"));
		Map<Object, Object> settings = new HashMap<Object, Object>();
		CobolEditor editor = editor(source, settings);
		assertEquals(List.of(6, 6, 2, -1, -1, -1), List.of(editor.checkParaLine("PARA-1"), editor.checkParaLine("para-1"),
				editor.checkParaLine("MAIN-LOGIC"), editor.checkParaLine("MAIN"), editor.checkParaLine("PARA-2"), editor.checkParaLine("PERFORM")));
		assertTrue(CobolPlugin.isReservedWord("PERFORM") && !CobolPlugin.isReservedWord("PARA-1"));
		// Found in the source's own folder: CustRec.CPY equals CUSTREC plus .cpy ignoring case.
		assertEquals(dir.resolve("src/CustRec.CPY").toString(), editor.checkCopyFile("CUSTREC"));
		// An empty setting resolves to the project location itself, which holds only the folders
		// src and copy, so DATEREC is not reached.
		assertNull(editor.checkCopyFile("DATEREC"));

		Display display = Display.getDefault();
		// Runs inside the modal dialog's loop: the first Text is the resources folder, the second
		// the copybook folders, then the default button confirms.
		display.timerExec(200, () -> {
			List<Text> texts = com.welbenex.ecd.ui.wizards.GenerateScriptWizardTest.all(display.getActiveShell(), Text.class);
			texts.get(0).setText("sql");
			texts.get(1).setText("copy");
			display.getActiveShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		IProject project = ((FileEditorInput) editor.getEditorInput()).getFile().getProject();
		assertEquals(true, new ProjectConfigureDialog(new Shell(display), SWT.NONE, project).open());
		assertEquals("sql", settings.get(ProjectConfigureDialog.RESOURCES_FOLDER));
		// The setting copy now adds dir/copy, where DATEREC matches daterec with no extension.
		assertEquals(dir.resolve("copy/DATEREC").toString(), editor.checkCopyFile("daterec"));
	}
}
