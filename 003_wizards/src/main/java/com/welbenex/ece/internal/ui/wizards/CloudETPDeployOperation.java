/*
 * Deploys an EAR to a cloud instance as a progress-reporting operation. It reads the project's
 * deploy settings file, builds a remote name from "sysid" plus the servlet URL pattern, passes the
 * EAR path, DNS, port and server type to Services.ftpToInstance, then deletes the local EAR. The
 * ArchivePackage's cloud fields must be set before run is called.
 */
package com.welbenex.ece.internal.ui.wizards;

import com.welbenex.ecc.Services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CloudETPDeployOperation implements IRunnableWithProgress {

	private ArchivePackage archivePackage;
	private String serverType;
	public CloudETPDeployOperation(ArchivePackage archivePackage, String serverType) {
		this.archivePackage = archivePackage;
		this.serverType = serverType;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		
		File earFileInTempDir = new File(archivePackage.cloudDeployEarLocation);
		
		if (monitor != null) {
			monitor.beginTask("Deploying to Cloud", 100);
		}
		
		IResource projSettingsPropFile = archivePackage.getArchiveETPProject().findMember("project.etp_deploy_settings");
		Properties projSettingProp = new Properties();
		
		// Load errors are wrapped in InvocationTargetException, the checked exception run declares
		// besides InterruptedException.
		try (FileInputStream in = new FileInputStream(projSettingsPropFile.getLocation().toFile())) {
			projSettingProp.load(in);
		} catch (FileNotFoundException e) {
			throw new InvocationTargetException(e, e.getMessage());
		} catch (IOException e) {
			throw new InvocationTargetException(e, e.getMessage());
		}
		
		String theEarFileName = (String) projSettingProp.get("sysid");
		String urlPattern = (String) projSettingProp.get("web.servlet_mapping.url_pattern");
		
		// For example, sysid "abc" with no pattern gives the remote name "abc/servlet".
		if (urlPattern == null)
			urlPattern = "/servlet";
		
		Services.ftpToInstance(archivePackage.cloudDeployDNS, archivePackage.cloudDeployPort, 
				archivePackage.cloudDeployEarLocation, theEarFileName+urlPattern, serverType, monitor);

		// The EAR is deleted only after ftpToInstance returns, so it stays if the transfer throws.
		earFileInTempDir.delete();
		
		
		if (monitor != null)
			monitor.done();
	}

}
