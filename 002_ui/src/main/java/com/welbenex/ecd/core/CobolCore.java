package com.welbenex.ecd.core;

import com.welbenex.ecd.internal.ui.CobolPlugin;
import com.welbenex.ecd.internal.ui.dialogs.ProjectConfigureDialog;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The plug-in's core: its id, its texts and the project settings.
 */
public class CobolCore {
	private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.welbenex.ecd.core.CobolCoreResources");

	public static String getPluginId() {
		return "com.welbenex.ecd.ui";
	}

	public static CobolPlugin getPlugin() {
		return CobolPlugin.getDefault();
	}

	/**
	 * @return the text of that key, or the key when there is none
	 */
	public static String getResourceString(String key) {
		try {
			return RESOURCES.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * @return the workspace path of the project's resources folder (default <code>resources</code>), made when missing
	 */
	public static String getResourcesFolder(IProject project) {
		IFolder folder = project.getFolder(ProjectConfigureDialog.getSetting(project, ProjectConfigureDialog.RESOURCES_FOLDER, "resources"));
		try {
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		} catch (CoreException e) {
			getPlugin().getLog().log(e.getStatus());
		}
		return folder.getFullPath().toString();
	}
}
