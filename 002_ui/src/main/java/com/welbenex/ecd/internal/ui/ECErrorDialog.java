/*
 * Builds one ERROR status from the context and the exception's message, logs it to the plug-in's
 * log, then shows it.
 */
package com.welbenex.ecd.internal.ui;

import com.welbenex.ecd.core.CobolCore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Shows an error with its status, and logs it.
 */
public class ECErrorDialog {

	/**
	 * Call it on the UI thread with a non-null exception: its message is read, and the dialog
	 * opens on the active shell.
	 */
	public static void openError(String title, String context, Throwable exception) {
		IStatus status = new Status(IStatus.ERROR, CobolCore.getPluginId(), context + ": " + exception.getMessage(), exception);
		CobolPlugin.getDefault().getLog().log(status);
		ErrorDialog.openError(Display.getDefault().getActiveShell(), title, context, status);
	}
}
