/*
 * Generates a view script from each selected file after the user picks options in a wizard. The
 * wizard receives this handler, so whatever it sets in the option fields is read later by
 * generateDDL. For each file, generateDDL writes "<name>_view.sql" into the project's resources
 * folder through XfdUtils.generateView. All files are processed in one workspace-modifying
 * operation under a progress dialog, in selection order. If the output file already exists the
 * user chooses to overwrite it, skip it or cancel the remaining files.
 */
package com.welbenex.ecd.ui.handlers;

import com.welbenex.ecd.core.CobolCore;
import com.welbenex.ecd.core.LocaleMessages;
import com.welbenex.ecd.core.XfdUtils;
import com.welbenex.ecd.ui.wizards.GenerateDDLWizard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Generates a database view script for each selected XFD file.
 * 
 * GenerateVDBViewHandler Class
 *
 */
public class GenerateVDBViewHandler extends AbstractHandler implements IGenerateHandler {
	/**
	 * This is passed to XfdUtils.Database.valueOf, so it must match an enum constant name exactly;
	 * any other value makes valueOf throw, and generateDDL reports that as a parse error for the
	 * file.
	 */
	private String dbms = "POSTGRES";
	private boolean useVarchar = false;
	private boolean generateMaterialized = false;
	/**
	 * Stays null unless setTableName is called, and it is passed to generateView unchanged.
	 */
	private String tblName = null;

	public GenerateVDBViewHandler() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			// The size becomes the progress total and the iterator is consumed once inside the
			// runnable; both are final so the anonymous class can use them.
			final int size = ((IStructuredSelection) selection).size();
			final Iterator<?> selIterator = ((IStructuredSelection) selection).iterator();
			try {
				// Arrays.toString gives a bracketed list such as "[A, B]"; the regex removes the
				// first and last characters and the split on ", " gives ["A", "B"], the names
				// offered by the wizard.
				List<String> enumList = Arrays.asList(Arrays.toString(XfdUtils.Database.values()).replaceAll("^.|.$", "").split(", "));
				GenerateDDLWizard wizard = new GenerateDDLWizard(this, enumList);
				WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
				dialog.setBlockOnOpen(true);
				// Blocks until the wizard closes; only OK starts generation.
				int rc = dialog.open();
				if (rc == Window.OK) {
					WorkspaceModifyDelegatingOperation op = new WorkspaceModifyDelegatingOperation(
							new IRunnableWithProgress() {
								@Override
								public void run(IProgressMonitor iProgressMonitor)  {
									iProgressMonitor.beginTask(LocaleMessages.XFD_Processing, size);
									while (selIterator.hasNext()) {
										IFile xfdFile = (IFile) selIterator.next();
										try {
											generateDDL(xfdFile, iProgressMonitor);
										} catch (InterruptedException e) {
											// Thrown only when the user picks Cancel at an
											// overwrite prompt; it ends the loop, and done is
											// still called.
											break;
										}
										iProgressMonitor.worked(1);
									}
									iProgressMonitor.done();
								}
							});
					try {
						// fork is false, so the runnable runs on the UI thread; generateDDL needs
						// this because it opens message boxes using Display.getCurrent(). The true
						// argument makes the dialog cancelable.
						new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(false, true, op);
					} catch (InterruptedException e) {
						// ignored
					} catch (InvocationTargetException e) {
						// internal error
						Status status = new Status(IStatus.ERROR, CobolCore.getPluginId(), 1, 
								CobolCore.getResourceString("GenerateVDBViewHandler.internal_error"), e);
						CobolCore.getPlugin().getLog().log(status);
					}
				}
			} catch (Exception ex) {
				// show the parse error/exception message
				MessageBox dlg = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR);
				// Reached for failures while building or opening the wizard; the operation's own
				// errors are logged above instead.
				dlg.setMessage(ex.getMessage());
				dlg.open();
			}
		}
		return null;
	}

	/**
	 * Generates one view script; returns normally to go on to the next file and throws
	 * InterruptedException to stop all remaining files.
	 */
	private void generateDDL(IFile xfdFile, IProgressMonitor iProgressMonitor) throws InterruptedException {
		// Get the full path of the parent resources folder and the parent IFolder
		String fullResPath = CobolCore.getResourcesFolder(xfdFile.getProject());
		IFolder resFolder = (IFolder) ResourcesPlugin.getWorkspace().getRoot().findMember(fullResPath);
		// Predict the name of the ddl file to be generated
		String ddlFileName = xfdFile.getName();
		// Drops the last four characters, the extension with its dot; for example "cust.xfd"
		// becomes "cust_view.sql".
		ddlFileName = ddlFileName.substring(0, ddlFileName.length() - 4) + "_view.sql";
		File ddlFileObj = new File(URIUtil.toPath(resFolder.getLocationURI()).toFile(), ddlFileName);
		if (ddlFileObj.exists()) {
			// A temporary shell parents the prompt and is disposed as soon as it closes.
			Shell shell = new Shell(Display.getCurrent());
			MessageBox msgBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL);
			msgBox.setText(LocaleMessages.XFD_OverwriteTitle);
			msgBox.setMessage(ddlFileName + " " + LocaleMessages.XFD_Overwrite);
			int rc = msgBox.open();
			shell.dispose();
			// YES falls through, so generateView overwrites the existing file.
			if (rc == SWT.NO) {
				return;		// Goto next file 
			} else if (rc == SWT.CANCEL) {
				throw new InterruptedException();	// Stop all file processing
			}
		}
		// Portable form uses forward slashes whatever the platform.
		String xfdPathName = URIUtil.toPath(xfdFile.getLocationURI()).toPortableString();
		String ddlPathName = ddlFileObj.getAbsolutePath();
		try {
			XfdUtils.generateView(
					xfdPathName,
					ddlPathName,
					XfdUtils.Database.valueOf(getDbms()),
					isUseVarchar(),
					isGenerateMaterialized(),
					getTableName());
		} catch (Exception e) {
			// show the parse error/exception message
			Shell shell = new Shell(Display.getCurrent());
			MessageBox dlg = new MessageBox(shell, SWT.OK);
			dlg.setText(LocaleMessages.XFD_ErrorTitle);
			dlg.setMessage(LocaleMessages.XFD_ParseError + ", msg='" + e.getMessage() + "'");
			dlg.open();
			shell.dispose();
			Status status = new Status(IStatus.ERROR, CobolCore.getPluginId(), 1, 
					CobolCore.getResourceString("GenerateVDBViewHandler.internal_error"), e);
			CobolCore.getPlugin().getLog().log(status);
			// Returning here still runs the finally block, so the folder is refreshed even after a
			// failed generation.
			return;
		} finally {
			// Find the generated file and refresh it into Eclipse
			try {
				// The generated file is refreshed on its own at depth zero, then the whole folder
				// at infinite depth; refresh errors are only logged, not shown.
				IResource resource = resFolder.findMember(ddlFileName);
				if (resource != null) {
					resource.refreshLocal(0, iProgressMonitor);
				}
			} catch (CoreException e) {
				Status status = new Status(IStatus.ERROR, CobolCore.getPluginId(), 1, 
						CobolCore.getResourceString("GenerateVDBViewHandler.internal_error"), e);
				CobolCore.getPlugin().getLog().log(status);
			}
			// Refresh the resources folder into Eclipse
			try {
				resFolder.refreshLocal(IResource.DEPTH_INFINITE, iProgressMonitor);
			} catch (CoreException e) {
				Status status = new Status(IStatus.ERROR, CobolCore.getPluginId(), 1, 
						CobolCore.getResourceString("GenerateVDBViewHandler.internal_error"), e);
				CobolCore.getPlugin().getLog().log(status);
			}
		}
	}

	/**
	 * @return the dbms
	 */
	@Override
	public String getDbms() {
		return dbms;
	}

	/**
	 * @param dbms the dbms to set
	 */
	@Override
	public void setDbms(String dbms) {
		this.dbms = dbms;
	}

	/**
	 * @return the useVarchar
	 */
	@Override
	public boolean isUseVarchar() {
		return useVarchar;
	}

	/**
	 * @param useVarchar the useVarchar to set
	 */
	@Override
	public void setUseVarchar(boolean useVarchar) {
		this.useVarchar = useVarchar;
	}

	/**
	 * @return the tblName
	 */
	@Override
	public String getTableName() {
		return tblName;
	}

	/**
	 * @param tblName the tblName to set
	 */
	@Override
	public void setTableName(String tblName) {
		this.tblName = tblName;
	}

	/**
	 * @return the generateMaterialized
	 */
	public boolean isGenerateMaterialized() {
		return generateMaterialized;
	}

	/**
	 * @param generateMaterialized the generateMaterialized to set
	 */
	public void setGenerateMaterialized(boolean generateMaterialized) {
		this.generateMaterialized = generateMaterialized;
	}
}
