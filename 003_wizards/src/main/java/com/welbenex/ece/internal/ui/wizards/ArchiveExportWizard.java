/*
 * Zips the selected resource's project into an archive file and, when the page's cloud check box
 * is set, also deploys a copy to a cloud instance. init takes the project from the selection.
 * performFinish copies the page's fields into an ArchivePackage, lets canCreateArchive approve the
 * target, and writes the zip. For a cloud deploy it then copies the zip to a temporary .ear file
 * and runs CloudETPDeployOperation in the wizard's container. Each failure is shown in an error
 * dialog and returns false, which keeps the wizard open.
 */
package com.welbenex.ece.internal.ui.wizards;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Exports the selected ETP project to its archive and, when asked, deploys the archive to a cloud instance.
 */
public class ArchiveExportWizard extends Wizard implements IExportWizard {
	/**
	 * init and performFinish read and write this page's package-private fields directly.
	 */
	private final ArchivePackagePage page = new ArchivePackagePage();

	public ArchiveExportWizard() {
		setWindowTitle("Export ETP Archive");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		IResource resource = Adapters.adapt(selection.getFirstElement(), IResource.class);
		// The project is null when the selection doesn't adapt to a resource; the page then shows
		// an error and stays incomplete.
		page.project = resource == null ? null : resource.getProject();
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		ArchivePackage archivePackage = new ArchivePackage();
		archivePackage.setArchiveETPProject(page.project);
		archivePackage.setArchiveLocation(IPath.fromOSString(page.archive.getText().trim()));
		archivePackage.setOverwriteExistingArchiveWithoutWarning(page.overwrite.getSelection());
		// Returning false here keeps the wizard open without writing anything.
		if (!archivePackage.canCreateArchive(getShell())) {
			return false;
		}
		try {
			Path archive = archivePackage.getArchiveLocation().toFile().toPath();
			writeArchive(page.project.getLocation().toFile().toPath(), archive);
			if (page.cloudDeploy.getSelection()) {
				// The deploy works on a temporary copy ending in .ear, kept apart from the user's
				// archive.
				File ear = File.createTempFile("etp", ".ear");
				Files.copy(archive, ear.toPath(), StandardCopyOption.REPLACE_EXISTING);
				archivePackage.cloudDeploy = true;
				archivePackage.cloudDeployDNS = page.dns.getText().trim();
				archivePackage.cloudDeployPort = page.port.getText().trim();
				archivePackage.cloudDeployEarLocation = ear.getPath();
				// Runs forked and not cancellable. An exception from the operation arrives wrapped
				// in an InvocationTargetException.
				getContainer().run(true, false, new CloudETPDeployOperation(archivePackage, page.serverType.getText().trim()));
			}
			return true;
		} catch (IOException e) {
			return failed(e);
		} catch (InvocationTargetException e) {
			// Only the deploy run throws this, and cloudDeployEarLocation is set before it starts,
			// so the temporary copy exists and can be removed.
			new File(archivePackage.cloudDeployEarLocation).delete();
			return failed(e.getCause());
		} catch (InterruptedException e) {
			// An interrupted run ends silently and keeps the wizard open.
			return false;
		}
	}

	private boolean failed(Throwable cause) {
		MessageDialog.openError(getShell(), getWindowTitle(), cause.toString());
		return false;
	}

	/**
	 * Writes the archive: a zip of the project's files, the archive itself left out.
	 */
	private static void writeArchive(final Path project, final Path archive) throws IOException {
		try (final ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
			Files.walkFileTree(project, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					// The default archive path lies inside the project folder, so the walk would
					// reach the file being written; that file is skipped.
					if (!Files.isSameFile(file, archive)) {
						// Entry names are project-relative with '/' separators, so src\A.cbl on
						// Windows becomes src/A.cbl. Only files get entries, not folders.
						zip.putNextEntry(new ZipEntry(project.relativize(file).toString().replace(File.separatorChar, '/')));
						Files.copy(file, zip);
						zip.closeEntry();
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
	}
}
