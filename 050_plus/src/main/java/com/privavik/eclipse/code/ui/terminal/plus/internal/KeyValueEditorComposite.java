/*
 * Shows an editable two-column table of key/value entries with add and remove buttons beside it.
 * The constructor builds the viewer, the columns and the buttons once. The add and remove actions
 * then change the envProps list in place and hand it back to the viewer as input, so the table
 * redraws. Cell editing goes through KeyValueEditingSuport with column index 0 for the key and 1
 * for the value, and getEnvProps gives the edited list to the caller.
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

import com.privavik.eclipse.code.terminal.plus.contributors.model.KeyValue;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.terminal.plus.preferences.KeyValueEditingSuport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class KeyValueEditorComposite extends Composite {

	/**
	 * Working list that add and remove change in place; getEnvProps returns this same object, not
	 * a copy.
	 */
	protected List<KeyValue> envProps;
	protected TableViewer propViewer;

	public KeyValueEditorComposite(Composite parent, List<KeyValue> envProps) {
		super(parent, SWT.NONE);

		// In a dark theme the background is copied from the parent on a later UI-thread run, after
		// construction has finished, so the composite matches its surroundings.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			Display.getDefault().asyncExec(() -> {
				setBackground(parent.getBackground());
			});
		}
		
		this.envProps = new ArrayList<KeyValue>(envProps);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);;
		// Two columns: the table on the left and the button column on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);

		propViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		// The strategy, together with the editor flags below, lets Tab move to the neighbouring
		// cell in the row and lets the keyboard open an editor.
		ColumnViewerEditorActivationStrategy editorActivationStrategy = new ColumnViewerEditorActivationStrategy(
				propViewer);
		TableViewerEditor.create(propViewer, null, editorActivationStrategy,
				ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		propViewer.getTable().setHeaderVisible(true);

		propViewer.setContentProvider(new ArrayContentProvider());

		TableViewerColumn column = new TableViewerColumn(propViewer, SWT.NONE);
		column.getColumn().setText("Key");
		column.getColumn().setWidth(150);
		column.setEditingSupport(new KeyValueEditingSuport(propViewer, 0));
		column.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				KeyValue entry = (KeyValue) cell.getElement();
				String value = entry.getKey();
				// A null key shows as empty text instead of failing; the value column below does
				// the same.
				if (value != null) {
					cell.setText(value.toString());
				} else {
					cell.setText("");
				}
			}
		});

		column = new TableViewerColumn(propViewer, SWT.NONE);
		column.getColumn().setText("Value");
		column.getColumn().setWidth(250);
		column.setEditingSupport(new KeyValueEditingSuport(propViewer, 1));
		column.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				KeyValue entry = (KeyValue) cell.getElement();
				String value = entry.getValue();
				if (value != null) {
					cell.setText(value.toString());
				} else {
					cell.setText("");
				}
			}
		});

		propViewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				super.mouseDoubleClick(e);
				// A double-click on blank table area (no cell under the pointer), or while nothing
				// is selected, adds a new row, so entries can be created without the button.
				ViewerCell cell = propViewer.getCell(new Point(e.x, e.y));
				if (cell == null || propViewer.getSelection().isEmpty()) {
					doAddEntry();
				}
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).applyTo(propViewer.getControl());

		Composite btnComposite = new Composite(this, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(btnComposite);
		btnComposite.setLayout(new GridLayout(1, false));

		Button addBtn = new Button(btnComposite, SWT.PUSH);
		Image addImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.code.ui.terminal.plus", //$NON-NLS-1$
				"icons/obj16/add.png").createImage(); //$NON-NLS-1$
		addBtn.setImage(addImage);
		// Each image is disposed together with its button, because SWT images hold native
		// resources that are not freed otherwise.
		addBtn.addDisposeListener(e -> addImage.dispose());
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(addBtn);
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doAddEntry();
			}
		});

		Button removeBtn = new Button(btnComposite, SWT.PUSH);
		Image removeImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.code.ui.terminal.plus", //$NON-NLS-1$
				"icons/obj16/remove.gif").createImage(); //$NON-NLS-1$
		removeBtn.setImage(removeImage);
		removeBtn.addDisposeListener(e -> removeImage.dispose());
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP).applyTo(removeBtn);
		// Remove starts disabled because nothing is selected yet; the selection listener below
		// turns it on whenever the selection is non-empty.
		removeBtn.setEnabled(false);
		removeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doRemoveSelectedEntry();
			}
		});

		propViewer.addSelectionChangedListener(
				
			event -> 
			{
				removeBtn.setEnabled(!event.getSelection().isEmpty());
			}
		);

		propViewer.setInput(envProps);

		
	}

	/**
	 * Appends a blank entry, sets the input again so the table shows it, selects it and opens the
	 * key editor (column 0) on it straight away.
	 */
	protected void doAddEntry() {
		KeyValue entry = new KeyValue();
		envProps.add(entry);
		propViewer.setInput(envProps);
		propViewer.setSelection(new StructuredSelection(entry));
		propViewer.editElement(entry, 0);
	}

	/**
	 * Removes every selected entry from the list, then sets the input again even when nothing was
	 * selected, which just redraws the same rows.
	 */
	protected void doRemoveSelectedEntry() {
		ISelection selection = propViewer.getSelection();
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			List<KeyValue> selected = ((IStructuredSelection) selection).toList();
			envProps.removeAll(selected);
		}
		propViewer.setInput(envProps);
	}

	public List<KeyValue> getEnvProps() {
		return envProps;
	}

	/**
	 * Only replaces the field; the table keeps its current input until the next add or remove
	 * calls setInput with the new list.
	 */
	public void setEnvProps(List<KeyValue> envProps) {
		this.envProps = envProps;
	}

}
