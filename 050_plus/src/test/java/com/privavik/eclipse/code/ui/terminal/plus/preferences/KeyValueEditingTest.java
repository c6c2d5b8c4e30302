package com.privavik.eclipse.code.ui.terminal.plus.preferences;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.code.terminal.plus.contributors.model.KeyValue;
import com.privavik.eclipse.code.terminal.plus.contributors.model.PropsPersistence;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The environment-variable table of the Terminal+ preference and property pages, edited as a user
 * does: a row added empty opens for typing its key, then its value, and is stored as KEY=value.
 */
public class KeyValueEditingTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void close() {
		shell.dispose();
	}

	private static void type(TableViewer viewer, KeyValue entry, int column, String text) {
		viewer.editElement(entry, column);
		for (Control child : viewer.getTable().getChildren()) {
			if (child instanceof Text) {
				((Text) child).setText(text);
				child.notifyListeners(SWT.DefaultSelection, null);
			}
		}
	}

	@Test
	public void aNewRowIsEditedAndStored() {
		TableViewer viewer = new TableViewer(shell, SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		for (int column : new int[] { KeyValueEditingSuport.KEY, KeyValueEditingSuport.VALUE }) {
			TableViewerColumn c = new TableViewerColumn(viewer, SWT.NONE);
			c.getColumn().setWidth(100);
			c.setLabelProvider(new ColumnLabelProvider());
			c.setEditingSupport(new KeyValueEditingSuport(viewer, column));
		}
		KeyValue added = new KeyValue();
		List<KeyValue> rows = new ArrayList<>(PropsPersistence.loadEnvProps("DEBUG\n"));
		rows.add(added);
		viewer.setInput(rows);
		shell.setSize(300, 200);
		shell.open();

		type(viewer, added, KeyValueEditingSuport.KEY, "PORT");
		type(viewer, added, KeyValueEditingSuport.VALUE, "4200");
		// a variable stored without a value gets one
		type(viewer, rows.get(0), KeyValueEditingSuport.VALUE, "1");
		assertEquals("DEBUG=1\nPORT=4200\n", PropsPersistence.saveEnvProps(rows));
	}
}
