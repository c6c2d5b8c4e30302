package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the result sets of the last SQL run, one tab each, with the row limit of the
 * preferences ("maxSQLRows"), the selected row and the run's status.
 */
public class SQLResultsView extends ViewPart {

	private Composite _parent;

	private CTabFolder _folder;

	private Label _status;

	public void createPartControl(Composite parent) {
		_parent = parent;
		parent.setLayout(new GridLayout(1, false));
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(3, false));
		top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label limitLabel = new Label(top, SWT.NONE);
		limitLabel.setText(Messages.SQLResultsView_row_limit_label);
		final Text limit = new Text(top, SWT.BORDER);
		limit.setToolTipText(Messages.SQLResultsView_row_limit_tooltip);
		final IPreferenceStore store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		limit.setText(String.valueOf(store.getInt("maxSQLRows"))); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.widthHint = 60;
		limit.setLayoutData(gd);
		limit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					int rows = Integer.parseInt(limit.getText().trim());
					if (rows > 0) {
						store.setValue("maxSQLRows", rows); //$NON-NLS-1$
					}
				} catch (NumberFormatException ignored) {
				}
			}
		});
		_status = new Label(top, SWT.NONE);
		_status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_folder = new CTabFolder(parent, SWT.BOTTOM | SWT.BORDER);
		_folder.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/** Replaces the tabs by one tab per result set. */
	public void setData(SqlTableModel[] models) {
		CTabItem[] items = _folder.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getControl() != null) {
				items[i].getControl().dispose();
			}
			items[i].dispose();
		}
		for (int i = 0; i < models.length; i++) {
			final SqlTableModel model = models[i];
			CTabItem item = new CTabItem(_folder, SWT.NONE);
			item.setText(Messages.format(Messages.SQLResultsView_result, i + 1));
			Composite composite = new Composite(_folder, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));
			final Table table = model.createTable(composite);
			table.setLayoutData(new GridData(GridData.FILL_BOTH));
			final Label rowLabel = new Label(composite, SWT.NONE);
			rowLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			String warning = model.getWarning();
			rowLabel.setText(warning != null ? warning : ""); //$NON-NLS-1$
			table.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					rowLabel.setText(Messages.format(Messages.SQLResultsView_selected_row,
							table.getSelectionIndex() + 1));
				}
			});
			item.setControl(composite);
		}
		if (models.length > 0) {
			_folder.setSelection(0);
		}
		_parent.layout(true, true);
	}

	/** Shows the status of the last run (time taken, rows updated). */
	public void setStatus(String status) {
		_status.setText(status == null ? "" : status); //$NON-NLS-1$
		_status.getParent().layout();
	}

	public void setFocus() {
		_folder.setFocus();
	}
}
