/*
 * Drives the script wizard through its SWT controls, then runs the SQL that XfdUtils writes from
 * the handler's choices in an in-memory H2 database in PostgreSQL mode. runWizard applies each
 * test's steps from a timer and presses Finish. all and press find controls by type and label.
 */
package com.welbenex.ecd.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import com.welbenex.ecd.core.XfdUtils;
import com.welbenex.ecd.ui.handlers.GenerateDDLHandler;
import com.welbenex.ecd.ui.handlers.GenerateVDBViewHandler;
import com.welbenex.ecd.ui.handlers.IGenerateHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GenerateScriptWizardTest {
	private static final String XFD = "src/test/resources/custdb.xfd";

	/** Runs the wizard as a user would: the steps act on the open dialog's shell, then Finish */
	private static void runWizard(IGenerateHandler handler, Consumer<Shell> steps) {
		Shell shell = new Shell(Display.getDefault());
		WizardDialog dialog = new WizardDialog(shell, new GenerateDDLWizard(handler, List.of("POSTGRES")));
		// dialog.open blocks in its event loop, so the steps run from a timer once the dialog's
		// shell exists.
		Display.getDefault().timerExec(200, () -> {
			steps.accept(dialog.getShell());
			press(dialog.getShell(), "Finish", SWT.Selection);
		});
		assertEquals(Window.OK, dialog.open());
		shell.dispose();
	}

	/**
	 * Depth-first in child order, so indexes follow the layout; a matching control is not searched
	 * inside.
	 */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	static void press(Composite parent, String text, int event) {
		// The mnemonic '&' is dropped before comparing; get throws when no button has that label.
		Button button = all(parent, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst().get();
		// notifyListeners leaves a check box's state alone, so a Selection on a check box first
		// checks it.
		button.setSelection(event == SWT.Selection && (button.getStyle() & SWT.CHECK) != 0);
		button.notifyListeners(event, new Event());
	}

	private static ResultSet query(Connection c, String sqlFile, String select) throws Exception {
		// The whole script runs in one execute.
		c.createStatement().execute(Files.readString(Path.of(sqlFile)));
		return c.createStatement().executeQuery(select);
	}

	@Test
	void viewScriptReadsTheFieldsOutOfTheRecord(@TempDir Path dir) throws Exception {
		GenerateVDBViewHandler handler = new GenerateVDBViewHandler();
		runWizard(handler, shell -> press(shell, "Use VARCHAR", SWT.Selection));
		String sql = dir.resolve("custdb_view.sql").toString();
		XfdUtils.generateView(XFD, sql, XfdUtils.Database.valueOf(handler.getDbms()), handler.isUseVarchar(),
				handler.isGenerateMaterialized(), handler.getTableName());
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:view;MODE=PostgreSQL")) {
			c.createStatement().execute("CREATE TABLE custdb (id VARCHAR(6) PRIMARY KEY, record VARCHAR(80));"
					+ "INSERT INTO custdb VALUES ('000042', '000042JOHN SMITH          0012345')");
			ResultSet row = query(c, sql, "SELECT cust_id || '|' || cust_name || '|' || (balance + 1) FROM custdb_view");
			row.next();
			// Use VARCHAR trims the name; balance is 12345 over 10 to the scale, 123.45, plus 1 in
			// the select.
			assertEquals("000042|JOHN SMITH|124.45", row.getString(1));
		}
		// Its root is record, not xfd, so the XFD check rejects it.
		Files.writeString(dir.resolve("bad.xfd"), "<record table='x'/>");
		assertTrue(assertThrows(IllegalArgumentException.class, () -> XfdUtils.generateView(dir.resolve("bad.xfd").toString(),
				sql, XfdUtils.Database.POSTGRES, false, false, null)).getMessage().contains("is not an XFD"));
	}

	@Test
	void tableDdlHasThePrimaryKeyInTheOrderChosen(@TempDir Path dir) throws Exception {
		GenerateDDLHandler handler = spy(new GenerateDDLHandler());
		// The key page lists the XFD's column names, cust_id first and balance third.
		doReturn(XfdUtils.getFieldNames(XFD)).when(handler).getColumnList();
		runWizard(handler, shell -> {
			press(shell, "Next >", SWT.Selection);
			List<org.eclipse.swt.widgets.List> lists = all(shell, org.eclipse.swt.widgets.List.class);
			// Moves cust_id and balance to the key list, then selects balance and moves it up,
			// giving balance, cust_id.
			lists.get(0).setSelection(new int[] { 0, 2 });
			press(shell, ">", SWT.MouseDown);
			lists.get(1).setSelection(1);
			press(shell, "^", SWT.MouseDown);
		});
		String sql = dir.resolve("custdb.sql").toString();
		XfdUtils.generateDDL(XFD, sql, XfdUtils.Database.POSTGRES, handler.isUseVarchar(), handler.getPrimaryKeyList(), "cust");
		// The empty table cust exists with the three XFD columns.
		assertTrue(query(DriverManager.getConnection("jdbc:h2:mem:ddl;MODE=PostgreSQL"), sql, "SELECT * FROM cust").getMetaData().getColumnCount() == 3);
		assertTrue(Files.readString(Path.of(sql)).contains("PRIMARY KEY (balance, cust_id)"));
	}
}
