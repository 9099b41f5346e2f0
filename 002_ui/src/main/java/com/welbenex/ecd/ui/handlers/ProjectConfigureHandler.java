/*
 * Opens the project configuration dialog for the project of a selected resource. isEnabled stores
 * that project in cobProj as a side effect and always returns true. execute only passes the stored
 * value on, so it depends on isEnabled having run first.
 */
package com.welbenex.ecd.ui.handlers;

import com.welbenex.ecd.internal.ui.CobolPlugin;
import com.welbenex.ecd.internal.ui.dialogs.ProjectConfigureDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class ProjectConfigureHandler extends AbstractHandler {
	/**
	 * Null until isEnabled finds an IResource; when several are selected, the last one's project
	 * wins.
	 */
	IProject cobProj;
	
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ProjectConfigureDialog projDialog = new ProjectConfigureDialog(Display.getDefault().getActiveShell(), SWT.NONE, cobProj);
		projDialog.open();
		return null;
	}

	@Override
	public boolean isEnabled() {
		ISelection selection = CobolPlugin.getActiveWorkbenchWindow().getSelectionService().getSelection();
			
			if (selection instanceof IStructuredSelection) {
				Object[] selectArray = ((IStructuredSelection)selection).toArray();
				for (Object obj : selectArray) {
				 	if (obj instanceof IResource) {
						cobProj = ((IResource)obj).getProject();
				 	}
				}
			}
	
		return true;
	}
}
