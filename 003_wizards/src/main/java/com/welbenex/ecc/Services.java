package com.welbenex.ecc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Services of the cloud instances.
 */
public class Services {

	/**
	 * Stores a file in binary over FTP, logged in as anonymous, as <code>serverType/remoteName</code>,
	 * making the folders on the way.
	 * 
	 * @param monitor progress, or null
	 * @throws InvocationTargetException wrapping the failure
	 */
	public static void ftpToInstance(String host, String port, String localFile, String remoteName, String serverType,
			IProgressMonitor monitor) throws InvocationTargetException {
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(host, Integer.parseInt(port.trim()));
			if (!ftp.login("anonymous", "")) {
				throw new IOException("FTP login refused: " + ftp.getReplyString());
			}
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			if (monitor != null) {
				monitor.worked(10);
			}
			String[] parts = (serverType + "/" + remoteName).split("/");
			for (int i = 0; i < parts.length - 1; i++) {
				if (!parts[i].isEmpty() && !ftp.changeWorkingDirectory(parts[i])
						&& !(ftp.makeDirectory(parts[i]) && ftp.changeWorkingDirectory(parts[i]))) {
					throw new IOException("FTP folder " + parts[i] + ": " + ftp.getReplyString());
				}
			}
			try (InputStream in = new FileInputStream(localFile)) {
				if (!ftp.storeFile(parts[parts.length - 1], in)) {
					throw new IOException("FTP store " + remoteName + ": " + ftp.getReplyString());
				}
			}
			if (monitor != null) {
				monitor.worked(90);
			}
			ftp.logout();
		} catch (IOException | NumberFormatException e) {
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			try {
				ftp.disconnect();
			} catch (IOException e) {
				// already gone
			}
		}
	}
}
