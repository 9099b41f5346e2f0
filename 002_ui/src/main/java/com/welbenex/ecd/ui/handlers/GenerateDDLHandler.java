/*
 * Generates a table DDL script from the XFD file selected in the workbench. execute reads the
 * XFD's field names into columnList, clears primaryKeyList, and opens GenerateDDLWizard with this
 * handler and the names of XfdUtils.Database. The wizard pages fill primaryKeyList and call the
 * setters for DBMS, VARCHAR use and table name. Only after the wizard ends with OK does execute
 * pass these values to XfdUtils.generateDDL, which writes the .sql file into the project's
 * resources folder; execute then refreshes that folder. Any exception along the way is shown in an
 * error box.
 */
package com.welbenex.ecd.ui.handlers;

import com.welbenex.ecd.core.CobolCore;
import com.welbenex.ecd.core.LocaleMessages;
import com.welbenex.ecd.core.XfdUtils;
import com.welbenex.ecd.ui.wizards.GenerateDDLWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Generates the table DDL of the selected XFD file, with the primary key chosen on the wizard's
 * SelectPrimaryKey page, as NAME.sql in the project's resources folder.
 */
public class GenerateDDLHandler extends AbstractHandler implements IGenerateHandler {
	/**
	 * This is the default the wizard's combo shows. Whatever setDbms stores goes through
	 * XfdUtils.Database.valueOf, so it must be one of that enum's constant names.
	 */
	private String dbms = "POSTGRES";
	private boolean useVarchar = false;
	/**
	 * Stays null when no table name is given, because performFinish stores null for a blank field.
	 */
	private String tblName = null;
	private List<String> columnList = new ArrayList<String>();
	/**
	 * Final and handed to the SelectPrimaryKey page through getPrimaryKeyList, so each run clears
	 * it instead of replacing it.
	 */
	private final List<String> primaryKeyList = new ArrayList<String>();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// Only a structured selection whose first element is a file is handled; anything else
		// returns without doing anything.
		if (!(selection instanceof IStructuredSelection) || !(((IStructuredSelection) selection).getFirstElement() instanceof IFile)) {
			return null;
		}
		IFile xfdFile = (IFile) ((IStructuredSelection) selection).getFirstElement();
		try {
			String xfdPathName = xfdFile.getLocation().toOSString();
			columnList = XfdUtils.getFieldNames(xfdPathName);
			primaryKeyList.clear();
			// Derives the enum names from Arrays.toString. For constants A and B, that gives "[A,
			// B]"; the regex strips the first and last characters to leave "A, B", and the split
			// yields [A, B].
			List<String> enumList = Arrays.asList(Arrays.toString(XfdUtils.Database.values()).replaceAll("^.|.$", "").split(", "));
			WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), new GenerateDDLWizard(this, enumList));
			// A cancelled wizard ends here, and no file is written.
			if (dialog.open() != Window.OK) {
				return null;
			}
			IFolder resFolder = (IFolder) ResourcesPlugin.getWorkspace().getRoot().findMember(CobolCore.getResourcesFolder(xfdFile.getProject()));
			// Replaces the last four characters, the ".xfd" of a name like CUSTOMER.xfd, so the
			// script is written as CUSTOMER.sql.
			String ddlFileName = xfdFile.getName().substring(0, xfdFile.getName().length() - 4) + ".sql";
			XfdUtils.generateDDL(xfdPathName, new File(resFolder.getLocation().toFile(), ddlFileName).getAbsolutePath(),
					XfdUtils.Database.valueOf(getDbms()), isUseVarchar(), getPrimaryKeyList(), getTableName());
			// Refreshes one level deep so the new .sql file shows up in the workspace.
			resFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (Exception e) {
			// show the parse error/exception message
			MessageBox dlg = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR | SWT.OK);
			dlg.setText(LocaleMessages.XFD_ErrorTitle);
			// The exception's own message is appended to the localized parse-error text.
			dlg.setMessage(LocaleMessages.XFD_ParseError + ", msg='" + e.getMessage() + "'");
			dlg.open();
		}
		return null;
	}

	/**
	 * @return the column names of the selected XFD
	 */
	public List<String> getColumnList() {
		return columnList;
	}

	/**
	 * @return the primary key columns, in their order
	 */
	public List<String> getPrimaryKeyList() {
		return primaryKeyList;
	}

	@Override
	public String getDbms() {
		return dbms;
	}

	@Override
	public void setDbms(String dbms) {
		this.dbms = dbms;
	}

	@Override
	public boolean isUseVarchar() {
		return useVarchar;
	}

	@Override
	public void setUseVarchar(boolean useVarchar) {
		this.useVarchar = useVarchar;
	}

	@Override
	public String getTableName() {
		return tblName;
	}

	@Override
	public void setTableName(String tblName) {
		this.tblName = tblName;
	}
}
