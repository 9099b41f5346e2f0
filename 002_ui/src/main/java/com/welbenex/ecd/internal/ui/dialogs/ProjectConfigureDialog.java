/*
 * Shows a modal SWT dialog whose two text fields read and write two persistent properties of one
 * IProject, keyed by RESOURCES_FOLDER and COPYBOOK_FOLDERS. The static getSetting reads a property
 * with a fallback, so other code can read the same settings without opening the dialog. open
 * builds the shell, fills the fields through getSetting, and then runs its own event loop until
 * the shell is disposed. The OK listener writes both properties and sets saved, and open returns
 * that flag. Cancel and closing the window leave it false.
 */
package com.welbenex.ecd.internal.ui.dialogs;

import com.welbenex.ecd.core.CobolCore;
import com.welbenex.ecd.internal.ui.ECErrorDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the COBOL settings of a project, kept as its persistent properties: the resources folder and the
 * copybook folders (separated by ';', relative to the project or absolute).
 */
public class ProjectConfigureDialog extends Dialog {
	/**
	 * Both keys use the plug-in id as qualifier; getSetting and the OK listener read and write
	 * through these same keys.
	 */
	public static final QualifiedName RESOURCES_FOLDER = new QualifiedName(CobolCore.getPluginId(), "resourcesFolder");
	public static final QualifiedName COPYBOOK_FOLDERS = new QualifiedName(CobolCore.getPluginId(), "copybookFolders");

	private final IProject project;
	/**
	 * Set only after both writes succeed. A CoreException on the second write leaves it false even
	 * though the first value is already stored.
	 */
	private boolean saved = false;

	public ProjectConfigureDialog(Shell parent, int style, IProject project) {
		super(parent, style);
		this.project = project;
		setText("Configure COBOL Project");
	}

	/**
	 * @return the project's setting, or the default when it has none
	 */
	public static String getSetting(IProject project, QualifiedName key, String defaultValue) {
		try {
			String value = project.getPersistentProperty(key);
			// A blank stored value counts as unset. Clearing the resources field stores an empty
			// string, so the next open shows "resources" again.
			return value == null || value.isBlank() ? defaultValue : value;
		} catch (CoreException e) {
			// A failed read is treated like a missing setting.
			return defaultValue;
		}
	}

	/**
	 * @return whether the settings were saved
	 */
	public Object open() {
		// APPLICATION_MODAL together with the loop below makes open block until the user closes
		// the dialog.
		Shell shell = new Shell(getParent(), getStyle() | SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));
		new Label(shell, SWT.NONE).setText("Resources folder:");
		Text resources = new Text(shell, SWT.BORDER);
		resources.setText(getSetting(project, RESOURCES_FOLDER, "resources"));
		resources.setLayoutData(new GridData(300, SWT.DEFAULT));
		new Label(shell, SWT.NONE).setText("Copybook folders:");
		Text copybooks = new Text(shell, SWT.BORDER);
		copybooks.setText(getSetting(project, COPYBOOK_FOLDERS, ""));
		copybooks.setLayoutData(new GridData(300, SWT.DEFAULT));
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Values are trimmed but not otherwise checked, so an empty copybook field is
					// stored as an empty string.
					project.setPersistentProperty(RESOURCES_FOLDER, resources.getText().trim());
					project.setPersistentProperty(COPYBOOK_FOLDERS, copybooks.getText().trim());
					saved = true;
				} catch (CoreException ex) {
					ECErrorDialog.openError(getText(), "ProjectConfigureDialog", ex);
				}
				// The shell closes whether or not saving worked, after any error dialog has been
				// dismissed.
				shell.close();
			}
		});
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		shell.setDefaultButton(ok);
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Dispatches pending events and sleeps when there are none; the loop ends once close
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Returned as an autoboxed Boolean through the Object return type.
		return saved;
	}
}
