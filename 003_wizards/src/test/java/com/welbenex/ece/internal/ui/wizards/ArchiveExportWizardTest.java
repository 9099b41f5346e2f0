/*
 * Drives the archive export wizard through its real dialog on the SWT display and checks what it
 * writes, what it asks and what it uploads. A dynamic proxy plays the selected project. export
 * opens the wizard's dialog and, from a timer inside the dialog's event loop, fills the first
 * page, arms answer and presses the default button. answer polls until a message dialog is the
 * active shell, records its labels in asked and then replies. Each test then compares the
 * archive's entries or bytes, and the messages asked, with what it expects.
 */
package com.welbenex.ece.internal.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveExportWizardTest {
	private final Display display = Display.getDefault();
	/**
	 * Texts of every message dialog answered, in order, across all export calls of one test; JUnit
	 * gives each test a new instance, so each list starts empty.
	 */
	private final List<String> asked = new ArrayList<String>();

	/** The project as the workspace gives it: its folder, and its members found there */
	private static IProject project(Path dir) {
		// Only getProject, getName, getLocation and findMember answer; any other method gets null.
		// findMember resolves the relative path against the folder, so a member is itself such a
		// proxy.
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(p, m, a) -> switch (m.getName()) {
				case "getProject" -> p;
				case "getName" -> dir.getFileName().toString();
				case "getLocation" -> IPath.fromOSString(dir.toString());
				case "findMember" -> project(dir.resolve((String) a[0]));
				default -> null;
				});
	}

	/** File > Export: the steps fill the page, then Finish; a dialog it opens is answered */
	private void export(Path project, Boolean yes, Consumer<ArchivePackagePage> steps) {
		ArchiveExportWizard wizard = new ArchiveExportWizard();
		// The wizard sees a selection of just this project proxy, with no workbench.
		wizard.init(null, new StructuredSelection(project(project)));
		WizardDialog dialog = new WizardDialog(new Shell(display), wizard);
		// dialog.open blocks in its own event loop, so the page is filled from a timer that runs
		// inside that loop after 200 ms.
		display.timerExec(200, () -> {
			steps.accept((ArchivePackagePage) wizard.getPages()[0]);
			if (yes != null) {
				// Armed before Finish, so its timer is already pending while the message dialog
				// opened by Finish runs its own loop.
				answer(yes);
			}
			// A selection event on the dialog's default button, which is taken here as Finish.
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			dialog.close();
		});
		dialog.open();
	}

	/** Answers as a user would: Yes or OK, the default button, or No by closing; keeps the message */
	private void answer(boolean yes) {
		display.timerExec(300, () -> {
			Shell shell = display.getActiveShell();
			// No message dialog is up yet, so this tries again 300 ms later and keeps polling
			// until one opens.
			if (shell == null || !(shell.getData() instanceof MessageDialog)) {
				answer(yes);
				return;
			}
			for (Control control : shell.getChildren()) {
				// Only labels with text are kept, so the message is recorded and not the dialog's
				// empty labels.
				if (control instanceof Label && !((Label) control).getText().isEmpty()) {
					asked.add(((Label) control).getText());
				}
			}
			if (yes) {
				shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
			} else {
				// Closing the shell without a button answers No.
				shell.close();
			}
		});
	}

	@Test
	void archiveHoldsTheProjectButItselfAndIsWrittenOnlyAsAllowed(@TempDir Path dir) throws Exception {
		Path project = dir.resolve("ETP1");
		Files.writeString(Files.createDirectories(project.resolve("src")).resolve("CUSTINQ.cbl"), "X");
		// The archive goes inside the project, under a folder out that does not exist yet.
		Path archive = dir.resolve("ETP1/out/ETP1.ear");
		// Given without .ear; the ZipFile below opens ETP1.ear, so the export is expected to add
		// it, and it first asks to create out.
		export(project, true, page -> page.archive.setText(archive.toString().replace(".ear", "")));
		try (ZipFile zip = new ZipFile(archive.toFile())) {
			// Only the source file: the archive written inside the project is not packed into
			// itself.
			assertEquals(List.of("src/CUSTINQ.cbl"), zip.stream().map(ZipEntry::getName).toList());
		}
		Files.writeString(archive, "OLD");
		// Refusing to replace the existing archive must leave its bytes as they were.
		export(project, false, page -> page.archive.setText(archive.toString()));
		assertEquals("OLD", Files.readString(archive));
		assertEquals(List.of("The folder of the archive does not exist. Create it?", "The archive '" + archive + "' exists. Replace it?"), asked);
		// An ArchivePackage used without the wizard, pointed at a folder that does not exist; with
		// null passed to canCreateArchive, the test expects it to refuse.
		ArchivePackage unasked = new ArchivePackage();
		unasked.setArchiveLocation(IPath.fromOSString(dir + "/new/ETP1"));
		assertEquals(false, unasked.canCreateArchive(null));
	}

	@Test
	void deployStoresTheArchiveOnTheFtpServer(@TempDir Path dir) throws Exception {
		Path project = Files.createDirectories(dir.resolve("ETP1"));
		Path settings = Files.writeString(project.resolve("project.etp_deploy_settings"), "sysid=ETP1\n");
		// its size puts CR, 0xFF and LF into the archive, which a text-mode transfer would change
		Files.write(project.resolve("data.bin"), new byte[0x0aff0d]);
		Path root = Files.createDirectory(dir.resolve("ftp"));
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// Port 0 lets the system pick a free port, read back after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.toString());
		// Without write permission the anonymous user could not store the upload.
		anonymous.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(anonymous);
		FtpServer server = factory.createServer();
		server.start();
		String port = Integer.toString(factory.getListener("default").getPort());
		Path archive = dir.resolve("ETP1.ear");
		Consumer<ArchivePackagePage> deploy = page -> {
			page.archive.setText(archive.toString());
			page.overwrite.setSelection(true);
			page.cloudDeploy.setSelection(true);
			page.dns.setText("localhost");
			page.port.setText(port);
		};
		// null: no message dialog is expected, so none is answered.
		export(project, null, deploy);
		server.stop();
		// Byte-for-byte equality shows the transfer did not alter the CR, 0xFF and LF bytes.
		assertArrayEquals(Files.readAllBytes(archive), Files.readAllBytes(root.resolve("tomcat/ETP1/servlet")));

		// The server is stopped now, so this export fails to connect; after the settings file is
		// deleted, the next one reports it missing, giving the two messages in that order.
		export(project, true, deploy);
		Files.delete(settings);
		export(project, true, deploy);
		assertEquals(List.of("java.net.ConnectException: Connection refused",
				"java.io.FileNotFoundException: " + settings + " (No such file or directory)"), asked);
	}
}
