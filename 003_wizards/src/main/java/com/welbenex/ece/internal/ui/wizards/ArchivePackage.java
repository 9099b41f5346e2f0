package com.welbenex.ece.internal.ui.wizards;

import com.welbenex.ece.ui.UIPlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Maintains the state needed while an archive is constructed. 
 */
public class ArchivePackage 
{
    /**
     * Prefix for the resource-string keys below, which are looked up through UIPlugin.
     */
    private static final String PAGE_ID = "ArchivePackage"; //$NON-NLS-1$

    private static final String CONFIRM_CREATE_TITLE        = PAGE_ID + ".confirm_create.title"; //$NON-NLS-1$
    private static final String CONFIRM_CREATE_MSG          = PAGE_ID + ".confirm_create.message"; //$NON-NLS-1$
    private static final String CONFIRM_REPLACE_TITLE       = PAGE_ID + ".confirm_replace.title"; //$NON-NLS-1$
    private static final String CONFIRM_REPLACE_MSG         = PAGE_ID + ".confirm_replace.message"; //$NON-NLS-1$
    
    private IProject archiveETPProject;
    private IPath archiveLocation;
    IPath licenseLocation = new Path("");
    boolean cloudDeploy = false;
    String cloudDeployDNS = "";
    String cloudDeployPort = "";
    String cloudDeployEarLocation = "";
    
    private String directoryName = "";
    private boolean compressArchive;
    
    private boolean overwriteExistingArchiveWithoutWarning;
    
    private boolean includeSmap;
    
    private boolean logInfo = true;
    private boolean logWarnings = true;
    private boolean logErrors = true;
    
    public boolean getCompressArchive() {
		return compressArchive;
	}

	public void setCompressArchive(boolean compressArchive) {
		this.compressArchive = compressArchive;
	}
	
	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}
	
	
	public IProject getArchiveETPProject() {
		return archiveETPProject;
	}

	public void setArchiveETPProject(IProject project) {
		this.archiveETPProject = project;
	}
	
	public IPath getArchiveLocation() {
		return archiveLocation;
	}
	
	//to check if user wants to generate EAR.
	public boolean generateEAR() {
		// setArchiveLocation always adds an extension, so a location given without one counts as
		// EAR. The match is case-sensitive, so "EAR" does not match.
		return archiveLocation.getFileExtension().equals("ear");
	}
	
	//to check if user wants to generate WAR
	public boolean generateWAR() {
		return archiveLocation.getFileExtension().equals("war");
	}

	/**
	 * A null path is stored as null. A path without an extension gets ".ear", so "out/app" becomes
	 * "out/app.ear".
	 */
	public void setArchiveLocation(IPath output) {
		if (output != null && output.getFileExtension() == null)
            output = output.addFileExtension("ear"); //$NON-NLS-1$
		this.archiveLocation = output;
	}
	
	public IPath getLicenseLocation() {
		return licenseLocation;
	}

	/**
	 * A path without an extension gets ".properties", so "lic" becomes "lic.properties". Until
	 * this is called, the location is an empty path.
	 */
	public void setLicenseLocation(IPath output) {
		if (output != null && output.getFileExtension() == null)
            output = output.addFileExtension("properties"); //$NON-NLS-1$
		this.licenseLocation = output;
	}
    
    public boolean getOverwriteExistingArchiveWithoutWarning() {
		return overwriteExistingArchiveWithoutWarning;
	}

	public void setOverwriteExistingArchiveWithoutWarning(
			boolean overwriteExistingArchiveWithoutWarning) {
		this.overwriteExistingArchiveWithoutWarning = overwriteExistingArchiveWithoutWarning;
	}

	public boolean getIncludeSmap() {
		return includeSmap;
	}

	public void setIncludeSmap(boolean includeSmap) {
		this.includeSmap = includeSmap;
	}

	public boolean getLogInfo() {
		return logInfo;
	}

	public void setLogInfo(boolean logInfo) {
		this.logInfo = logInfo;
	}

	public boolean getLogWarnings() {
		return logWarnings;
	}

	public void setLogWarnings(boolean logWarnings) {
		this.logWarnings = logWarnings;
	}

	public boolean getLogErrors() {
		return logErrors;
	}

	public void setLogErrors(boolean logErrors) {
		this.logErrors = logErrors;
	}

	/**
	 * canCreateArchive, generateEAR and generateWAR all dereference the archive location, so call
	 * them only when this returns true.
	 */
	public boolean isValid() {
		return getArchiveETPProject() != null
			&& getArchiveLocation() != null;		
	}
	
    /**
     * Without a shell, no overwrite is allowed.
     */
    private boolean askForOverwritePermission(Shell shell, String archiveLocation) {
        if (shell == null)
            return false;

        return queryDialog( shell,
                            UIPlugin.getResourceString( CONFIRM_REPLACE_TITLE ),
                            UIPlugin.getFormattedResourceString( CONFIRM_REPLACE_MSG,
                                                                 archiveLocation ) );
    }
	
    /**
     * Ask the user if he wants to create a folder
     * since it is not existing when archive is created
     */
    private boolean askToCreateDirectory(Shell shell) {
        if (shell == null)
            return false;

        return queryDialog( shell,
                            UIPlugin.getResourceString( CONFIRM_CREATE_TITLE ),
                            UIPlugin.getResourceString( CONFIRM_CREATE_MSG ) );
    }
    
    /**
     * Asks the user a question on the UI thread.
     * 
     * @param shell dialog parent
     * @param title dialog title
     * @param message dialog message
     * 
     * @return <code>true</code> if the user answered yes in the dialog;
     * <code>false</code> otherwise or if the Display is missing or disposed
     */
    public boolean queryDialog( final Shell parent,
                                final String title,
                                final String message ) {
        // The parent must not be null. The display is taken from it before any check.
        Display display = parent.getDisplay();
        if (display == null || display.isDisposed())
            return false;

        // A one-element array lets the Runnable, which can capture only effectively final locals,
        // pass its answer back. syncExec blocks until run finishes, so the value read below is
        // already set.
        final boolean[] returnValue = new boolean[1];
        display.syncExec( new Runnable() {
            @Override
            public void run() {
                returnValue[0] = MessageDialog.openQuestion( parent,
                                                             title,
                                                             message );
            }
        } );
        return returnValue[0];
    }
    
    /**
     * Returns whether the archive can be created.
     * 
     * If the archive is writable and overwriting without warning is not set,
     * the user is asked for permission to overwrite it (when a shell is given).
     * If the parent directory of the archive does not exist, the user is asked
     * whether to create it; the result then depends on its creation.
     * @param shell parent for the dialogs
     * 
     * @return a boolean indicating whether the archive can be created.
     */
    public boolean canCreateArchive(Shell shell) {
        // canWrite is false for a file that does not exist. So only an existing writable archive
        // leads to the overwrite checks. An existing read-only file falls through to the directory
        // check.
        File zip = getArchiveLocation().toFile();
        if (zip.canWrite()) {
            if (getOverwriteExistingArchiveWithoutWarning()) {
                return true;
            }

            // With no shell and no overwrite flag, the code falls through. The parent of an
            // existing file exists, so the result is true.
            if (shell != null) {
                return askForOverwritePermission(shell, getArchiveLocation().toOSString());
            }
        }

        String fileName = zip.getAbsolutePath();
        int index = fileName.lastIndexOf(File.separator);
        // A path with no separator has no parent directory to check.
        if (index == -1) {
            return true;
        }

        File parent = new File(fileName.substring(0, index));
        if (!parent.exists()) {
            // With a null shell this is false, so a missing directory without a shell refuses
            // creation.
            if (askToCreateDirectory(shell)) {
                // The result is false if the directories could not be created.
                return parent.mkdirs();
            }
            return false;
        }

        return true;
    }
}
