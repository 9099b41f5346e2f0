/*
 * A wizard page for picking primary key columns and setting their order. Two SWT list widgets hold
 * the available and the chosen columns, and mouse-down listeners on the buttons move items between
 * them or shift the chosen rows up and down. After each change the chosen list's items, in their
 * current order, are copied into the GenerateDDLHandler's primary key list by setHandlerList, or
 * that list is emptied by clearHandlerList. The move buttons also update page completeness and
 * refresh the wizard's buttons. Content must be set before createControl runs, because the source
 * list is filled from it.
 */
package com.welbenex.ecd.ui.wizards;

import com.welbenex.ecd.internal.ui.util.SWTResourceManager;
import com.welbenex.ecd.ui.handlers.GenerateDDLHandler;
import com.welbenex.ecd.ui.handlers.IGenerateHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/*
 * This class enables primary key(s) to be selected. Both the order of the keys and their quantity
 * can be selected.
 * 
 * While at least one key is selected the page is complete, otherwise it is not.
 */
public class SelectPrimaryKey extends WizardPage {

	private List<String> selected;
	/**
	 * The columns the source list starts with; createControl reads it once, and later moves change
	 * only the widgets.
	 */
	private List<String> content;
	/**
	 * The primary key list is written only when this is a GenerateDDLHandler.
	 */
	private IGenerateHandler handler;
	
	/*
	 * Creates the page without a handler and without any columns to choose from.
	 */
	public SelectPrimaryKey() {
		// Handler and content stay null here, so setContent, and setHandler for key updates, must
		// be called before the wizard builds the control.
		super("wizardPageSelectPrimary");
		setTitle("Primary Key Selection");
		setDescription("Select primary key columns");
	}
	
	public SelectPrimaryKey(String pageName,IGenerateHandler handler) {
		super(pageName);
		setTitle("Primary Key Selection");
		setDescription("Select primary key columns");
		setHandler(handler);
		// A null handler also fails instanceof, so both it and any other handler get an empty
		// column list.
		if (handler instanceof GenerateDDLHandler) {
			setContent(((GenerateDDLHandler)handler).getColumnList());
		} else setContent(new ArrayList<String>());
	}
	
	/*
	 * Builds the source and selected lists with the buttons that move columns between them
	 * and reorder the selected columns.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Six columns: the six empty labels below fill the first row as spacing, and the second
		// row holds the source list, a spacer, the move group, a spacer, the chosen list and the
		// up/down group.
		GridLayout grdLyoutPnlDefine = new GridLayout(6, false);
		container.setLayout(grdLyoutPnlDefine);

		Label NotUsed0 = new Label(container, SWT.NONE);
		
		Label NotUsed1 = new Label(container, SWT.NONE);
		
		Label NotUsed2 = new Label(container, SWT.NONE);
		
		Label NotUsed3 = new Label(container, SWT.NONE);
		
		Label NotUsed4 = new Label(container, SWT.NONE);
		
		Label NotUsed5 = new Label(container, SWT.NONE);
		
		final org.eclipse.swt.widgets.List listSource = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_listSource = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_listSource.heightHint = 278;
		gd_listSource.widthHint = 202;
		listSource.setLayoutData(gd_listSource);
		// Copies the current content items into the widget; nothing syncs content back later.
		listSource.setItems(getContent().toArray(new String[0]));
		
		Label tmpLabel = new Label(container, SWT.NONE);
		
		// The group has no layout, so its four buttons sit at fixed setBounds offsets 34 pixels
		// apart; the last ends at 140, inside the 167 height hint.
		Group groupMoveWithImages = new Group(container, SWT.NONE);
		GridData gd_groupMoveWithImages = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_groupMoveWithImages.heightHint = 167;
		groupMoveWithImages.setLayoutData(gd_groupMoveWithImages);
		
		Button btnMoveToB = new Button(groupMoveWithImages, SWT.NONE);
		btnMoveToB.setFont(SWTResourceManager.getFont(".SF NS Text", 11, SWT.BOLD));
		btnMoveToB.setBounds(0, 10, 94, 28);
		btnMoveToB.setText(">>");
		
		Button btnMoveSingleToB = new Button(groupMoveWithImages, SWT.NONE);
		btnMoveSingleToB.setFont(SWTResourceManager.getFont(".SF NS Text", 11, SWT.BOLD));
		btnMoveSingleToB.setText(">");
		btnMoveSingleToB.setBounds(0, 44, 94, 28);
		
		Button btnMoveSingleToA = new Button(groupMoveWithImages, SWT.NONE);
		btnMoveSingleToA.setFont(SWTResourceManager.getFont(".SF NS Text", 11, SWT.BOLD));
		btnMoveSingleToA.setText("<");
		btnMoveSingleToA.setBounds(0, 78, 94, 28);
		
		Button btnMoveToA = new Button(groupMoveWithImages, SWT.NONE);
		btnMoveToA.setFont(SWTResourceManager.getFont(".SF NS Text", 11, SWT.BOLD));
		btnMoveToA.setText("<<");
		btnMoveToA.setBounds(0, 112, 94, 28);
		
		Label label1 = new Label(container, SWT.NONE);
		
		final org.eclipse.swt.widgets.List listSelected = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_listSelected = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_listSelected.heightHint = 278;
		gd_listSelected.widthHint = 202;
		listSelected.setLayoutData(gd_listSelected);
		
		Group groupMoveUpDownImages = new Group(container, SWT.NONE);
		GridData gd_groupMoveUpDownImages = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_groupMoveUpDownImages.heightHint = 120;
		gd_groupMoveUpDownImages.widthHint = 41;
		groupMoveUpDownImages.setLayoutData(gd_groupMoveUpDownImages);
		
		Button btnUp = new Button(groupMoveUpDownImages, SWT.NONE);
		btnUp.setFont(SWTResourceManager.getFont(".SF NS Text", 16, SWT.NORMAL));
		btnUp.setText("^");
		btnUp.setBounds(10, 10, 35, 30);
		
		Button btnDown = new Button(groupMoveUpDownImages, SWT.NONE);
		btnDown.setFont(SWTResourceManager.getFont(".SF NS Text", 11, SWT.BOLD));
		btnDown.setText("v");
		btnDown.setBounds(10, 44, 35, 30);

		btnMoveToB.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Selecting everything lets the same index-based copy-and-remove code move every
				// item; they are appended after any already chosen.
				listSource.selectAll();
				int[] indexes = listSource.getSelectionIndices();
				for(int index : indexes)
						listSelected.add(listSource.getItem(index));
				// Removal comes after the copy loop so the indices stay valid while items are
				// read.
				listSource.remove(indexes);
				// Completeness is set without checking the count, unlike the single-move button.
				setPageComplete(true);	
				setHandlerList(listSelected);
				// Makes the wizard re-read isPageComplete so Next and Finish are enabled or
				// disabled to match.
				getWizard().getContainer().updateButtons();
			}
		});
		
		btnMoveToA.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				listSelected.selectAll();
				int[] indexes = listSelected.getSelectionIndices();
				for(int index : indexes)
						listSource.add(listSelected.getItem(index));
				listSelected.remove(indexes);
				setPageComplete(false);	
				// Every chosen column went back, so the handler's key list is emptied rather than
				// resynced.
				clearHandlerList();
				getWizard().getContainer().updateButtons();
			}
		});
		
		btnMoveSingleToB.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				int[] indexes = listSource.getSelectionIndices();
				for(int index : indexes)
						listSelected.add(listSource.getItem(index));
				listSource.remove(indexes);
				// Pressing with nothing selected in the source moves nothing, so completeness
				// follows whatever the chosen list already holds.
				setPageComplete(listSelected.getItemCount() > 0);	
				setHandlerList(listSelected);
				getWizard().getContainer().updateButtons();
			}
		});
		
		btnMoveSingleToA.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				int[] indexes = listSelected.getSelectionIndices();
				for(int index : indexes)
						listSource.add(listSelected.getItem(index));
				listSelected.remove(indexes);
				// Wizard buttons are refreshed only when the list becomes empty; while keys
				// remain, the handler list is resynced in the new order and completeness is left
				// as it was.
				if (listSelected.getItemCount() == 0) {
					setPageComplete(false);	
					clearHandlerList();
					getWizard().getContainer().updateButtons();
					}
				else
					setHandlerList(listSelected);
			}
		});
		
		btnUp.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				int[] selectedIndexes = listSelected.getSelectionIndices();
				int[] updatedIndexes = new int[listSelected.getSelectionCount()];
				int _index = 0;
				int indexMin = 0;
				// Example: selection {0,1,3}: 0 is not above indexMin 0 and stays, and indexMin
				// becomes 1; 1 stays, and indexMin becomes 2; 3 swaps with row 2, giving a new
				// selection of {0,1,2}.
				for(int index : selectedIndexes) {
					if (index > indexMin) {
						String previousValue = listSelected.getItem(index-1);
						updatedIndexes[_index++] = index -1;
						listSelected.setItem(index-1, listSelected.getItem(index));
						listSelected.setItem(index, previousValue);
					} else {
						// at the top, or below a selected row that stays: it stays too
						updatedIndexes[_index++] = index;
						// Raising the floor keeps the row just below from swapping into a row that
						// did not move.
						indexMin = index + 1;
					}
				}
				// Reselecting the moved rows lets repeated presses keep moving the same columns.
				listSelected.setSelection(updatedIndexes);
				setHandlerList(listSelected);
			}
		});
		
		btnDown.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				int[] selectedIndexes = listSelected.getSelectionIndices();
				int[] updatedIndexes = new int[listSelected.getSelectionCount()];
				// Rows at or past indexMax - 1 cannot move down; indexMax drops to each row that
				// stays.
				int indexMax = listSelected.getItemCount();
				// Filled from the end because rows are visited bottom first, which leaves
				// updatedIndexes in ascending order.
				int _index = listSelected.getSelectionCount() - 1;
				List<Integer> values = new ArrayList<Integer>();
				for(int index : selectedIndexes) values.add(index);
				// move from the bottom up so that adjacent selections do not overwrite each other
				values.sort(Collections.reverseOrder());
				// Example with 5 rows and selection {1,3}: 3 swaps with 4 and 1 swaps with 2, so
				// updatedIndexes becomes [2,4]. With {3,4}, 4 is the last row and stays, indexMax
				// becomes 4, and 3 stays too.
				for(int index : values) {
					if (index < indexMax - 1) {
						String postValue = listSelected.getItem(index + 1);
						updatedIndexes[_index--] = index + 1;
						listSelected.setItem(index+1, listSelected.getItem(index));
						listSelected.setItem(index, postValue);
					} else {
						// at the bottom, or above a selected row that stays: it stays too
						updatedIndexes[_index--] = index;
						indexMax = index;
					}
				}
				listSelected.setSelection(updatedIndexes);
				setHandlerList(listSelected);
			}
		});

		setControl(container);
	}

	/*
	 * Clears the primary key list of the Generate DDL Handler, if that is the handler in use.
	 */
	protected void clearHandlerList() {
		// Any other handler is left untouched.
		if (getHandler() instanceof GenerateDDLHandler) {
			((GenerateDDLHandler)getHandler()).getPrimaryKeyList().clear();
		}
		
	}

	/*
	 * Replaces the primary key list of the Generate DDL Handler, if that is the handler in use,
	 * with the items of the given list, in their current order.
	 * @param list the list holding the selected primary key columns
	 */
	protected void setHandlerList(org.eclipse.swt.widgets.List list) {
		if (getHandler() instanceof GenerateDDLHandler) {
			// The handler's own list object is cleared and refilled in place.
			List<String> primaryKeyList = ((GenerateDDLHandler)getHandler()).getPrimaryKeyList();
			primaryKeyList.clear();
			// The widget's item order becomes the primary key order, so reordering with up or down
			// changes the generated key.
			String[] keys = list.getItems();
			for(String key:keys) {
				primaryKeyList.add(key);
			}
		}
	}

	public List<String> getContent() {
		return content;
	}

	/**
	 * Has an effect only before createControl, which reads the list once.
	 */
	public void setContent(List<String> content) {
		this.content = content;
	}

	public List<String> getSelected() {
		return selected;
	}

	public void setSelected(List<String> selected) {
		this.selected = selected;
	}

	public IGenerateHandler getHandler() {
		return handler;
	}

	/**
	 * Changing the handler after construction does not reload the column content.
	 */
	public void setHandler(IGenerateHandler handler) {
		this.handler = handler;
	}
}
