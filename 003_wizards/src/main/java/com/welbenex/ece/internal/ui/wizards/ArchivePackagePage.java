/*
 * A wizard page that lays out the export settings in a two-column grid and exposes its controls as
 * package-private fields, which ArchiveExportWizard reads in performFinish. project must be set
 * before createControl runs, because the default archive path and the page's completion state are
 * fixed there. Without a project, the page shows an error and stays incomplete, so Finish can't
 * run.
 */
package com.welbenex.ece.internal.ui.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the archive export: the ETP project, its archive, and the cloud instance to deploy the archive to.
 */
public class ArchivePackagePage extends WizardPage {
	IProject project;
	Text archive;
	Button overwrite;
	Button cloudDeploy;
	Text dns;
	Text port;
	Text serverType;

	public ArchivePackagePage() {
		super("ArchivePackage");
		setTitle("ETP Archive");
		setDescription("Write the ETP project's archive, and deploy it to a cloud instance");
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("ETP project:");
		new Label(container, SWT.NONE).setText(project == null ? "" : project.getName());
		// The default archive is the project folder plus NAME.ear; for a project app at /ws/app,
		// that is /ws/app/app.ear.
		archive = text(container, "Archive file:",
				project == null ? "" : project.getLocation().append(project.getName() + ".ear").toOSString());
		overwrite = check(container, "Overwrite existing archive without warning");
		cloudDeploy = check(container, "Deploy to the cloud");
		dns = text(container, "Instance DNS name:", "");
		// The deploy fields start with FTP port 21 and server type tomcat.
		port = text(container, "FTP port:", "21");
		serverType = text(container, "Server type:", "tomcat");
		if (project == null) {
			setErrorMessage("Select the ETP project to export");
		}
		// Completion is decided only here; nothing on the page changes it later.
		setPageComplete(project != null);
		setControl(container);
	}

	/**
	 * Adds a label and a text field 400 pixels wide, which together fill one row of the two-column
	 * grid.
	 */
	private static Text text(Composite container, String label, String value) {
		new Label(container, SWT.NONE).setText(label);
		Text text = new Text(container, SWT.BORDER);
		text.setText(value);
		text.setLayoutData(new GridData(400, SWT.DEFAULT));
		return text;
	}

	/**
	 * Check boxes span both columns, so each one sits on its own row.
	 */
	private static Button check(Composite container, String label) {
		Button check = new Button(container, SWT.CHECK);
		check.setText(label);
		check.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		return check;
	}
}
