package com.privavik.eclipse.j2eedt.ui.taglib;

import com.privavik.eclipse.j2eedt.core.Messages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The table of the known tag libraries (TLDInfo.TLDS) with the default prefix of each, for a web
 * project's properties: Edit changes the selected library's prefix (TLDPrefixEntryDialog),
 * performDefaults puts back each library's default name, performOk writes the prefixes.
 */
public class DefaultTLDInfoBlock {

	private final IProject project;
	/** URI to prefix, in the order of TLDInfo.TLDS; one row per URI. */
	private final Map prefixes = new LinkedHashMap();
	private final Map tlds = new LinkedHashMap();
	private Table table;

	public DefaultTLDInfoBlock(IProject project) {
		this.project = project;
		for (int i = 0; i < TLDInfo.TLDS.length; i++) {
			TLDInfo tld = TLDInfo.TLDS[i];
			if (!tlds.containsKey(tld.uri)) {
				tlds.put(tld.uri, tld);
				prefixes.put(tld.uri, DefaultTLDNamespaceSettings.getPrefix(project, tld));
			}
		}
	}

	public Control createContents(Composite parent, int columns) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = columns;
		c.setLayoutData(gd);
		table = new Table(c, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		new TableColumn(table, SWT.NONE).setText(Messages.DefaultTLDInfoBlock_column_prefix);
		new TableColumn(table, SWT.NONE).setText(Messages.DefaultTLDInfoBlock_column_description);
		Button edit = new Button(c, SWT.PUSH);
		edit.setText(Messages.DefaultTLDInfoBlock_button_edit);
		edit.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		edit.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				editSelection();
			}
		});
		refresh();
		table.getColumn(0).pack();
		table.getColumn(1).pack();
		return c;
	}

	void editSelection() {
		int index = table.getSelectionIndex();
		if (index < 0)
			return;
		TLDInfo tld = (TLDInfo) table.getItem(index).getData();
		TLDPrefixEntryDialog dialog = new TLDPrefixEntryDialog(table.getShell(), getPrefix(tld.uri), tld);
		if (dialog.open() == Window.OK) {
			setPrefix(tld.uri, dialog.getPrefix());
		}
	}

	public String getPrefix(String uri) {
		return (String) prefixes.get(uri);
	}

	public void setPrefix(String uri, String prefix) {
		prefixes.put(uri, prefix);
		refresh();
	}

	public void performDefaults() {
		for (Object uri : tlds.keySet())
			prefixes.put(uri, ((TLDInfo) tlds.get(uri)).name);
		refresh();
	}

	/**
	 * Writes the prefixes where the project reads them (its own settings or the workspace's); a
	 * prefix equal to the library's default name is stored as no entry.
	 * @param flush whether to save the settings now
	 */
	public void performOk(boolean flush) {
		IEclipsePreferences node = DefaultTLDNamespaceSettings.getNode(project,
				DefaultTLDNamespaceSettings.isUseProjectSettings(project));
		for (Object uri : tlds.keySet()) {
			String prefix = (String) prefixes.get(uri);
			if (prefix == null || prefix.equals(((TLDInfo) tlds.get(uri)).name))
				node.remove((String) uri);
			else
				node.put((String) uri, prefix);
		}
		if (flush) {
			try {
				node.flush();
			} catch (Exception e) {
				// kept in memory; written with the next save of the settings
			}
		}
	}

	private void refresh() {
		if (table == null || table.isDisposed())
			return;
		table.removeAll();
		for (Object uri : tlds.keySet()) {
			TLDInfo tld = (TLDInfo) tlds.get(uri);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { (String) prefixes.get(uri), tld.description + " (" + tld.uri + ")" });
			item.setData(tld);
		}
	}
}
