/*
 * A wizard shared by the DDL and view handlers through IGenerateHandler. addPages builds an
 * options page and keeps its controls in fields. It adds the materialized-view check only for a
 * GenerateVDBViewHandler and the SelectPrimaryKey page only for a GenerateDDLHandler.
 * performFinish copies the control values into the handler, and the handler reads them once the
 * dialog returns OK.
 */
package com.welbenex.ecd.ui.wizards;

import com.welbenex.ecd.ui.handlers.GenerateDDLHandler;
import com.welbenex.ecd.ui.handlers.GenerateVDBViewHandler;
import com.welbenex.ecd.ui.handlers.IGenerateHandler;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Asks for the options of a database script: the DBMS, VARCHAR columns, the table name and, for a view,
 * whether it is materialized; for a table DDL its primary key follows on the SelectPrimaryKey page.
 * Finish hands the options to the handler.
 */
public class GenerateDDLWizard extends Wizard {
	private final IGenerateHandler handler;
	/**
	 * These names fill the DBMS combo, and the handler's current DBMS is preselected.
	 */
	private final List<String> dbms;
	private Combo dbmsCombo;
	private Button varcharButton;
	/**
	 * Stays null unless the handler is a GenerateVDBViewHandler. performFinish tests for null to
	 * decide whether to set the materialized flag, which makes that cast safe to reach.
	 */
	private Button materializedButton;
	private Text tableText;

	public GenerateDDLWizard(IGenerateHandler handler, List<String> dbms) {
		this.handler = handler;
		this.dbms = dbms;
		setWindowTitle("Generate Database Script");
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("wizardPageOptions", "Database Script Options", null) {
			@Override
			public void createControl(Composite parent) {
				Composite container = new Composite(parent, SWT.NONE);
				container.setLayout(new GridLayout(2, false));
				new Label(container, SWT.NONE).setText("DBMS:");
				dbmsCombo = new Combo(container, SWT.READ_ONLY);
				dbmsCombo.setItems(dbms.toArray(new String[0]));
				dbmsCombo.setText(handler.getDbms());
				varcharButton = new Button(container, SWT.CHECK);
				varcharButton.setText("Use VARCHAR");
				// The check box starts from the handler's current VARCHAR setting.
				varcharButton.setSelection(handler.isUseVarchar());
				varcharButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
				if (handler instanceof GenerateVDBViewHandler) {
					materializedButton = new Button(container, SWT.CHECK);
					materializedButton.setText("Materialized view");
					materializedButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
				}
				new Label(container, SWT.NONE).setText("Table name:");
				tableText = new Text(container, SWT.BORDER);
				tableText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				setControl(container);
			}
		});
		if (handler instanceof GenerateDDLHandler) {
			SelectPrimaryKey keys = new SelectPrimaryKey("wizardPageSelectPrimary", handler);
			// The page starts incomplete, so Finish stays disabled until the page marks itself
			// complete.
			keys.setPageComplete(false);
			addPage(keys);
		}
	}

	@Override
	public boolean performFinish() {
		handler.setDbms(dbmsCombo.getText());
		handler.setUseVarchar(varcharButton.getSelection());
		// A blank table name becomes null, which the handler treats as no name; anything else is
		// trimmed.
		handler.setTableName(tableText.getText().isBlank() ? null : tableText.getText().trim());
		if (materializedButton != null) {
			((GenerateVDBViewHandler) handler).setGenerateMaterialized(materializedButton.getSelection());
		}
		// Always finishes; the options are not validated here.
		return true;
	}
}
