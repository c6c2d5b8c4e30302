package com.privavik.eclipse.sqlexplorer.actions.directedit;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.views.EditDataView;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The body of the Edit Data view: a where condition (Enter reloads the rows with it), the table of
 * rows whose cells the view edits, and a status line for the view's messages.
 */
public class SQLCompositeView extends Composite {

	private final TableViewer tableViewer;
	private final StatusLineManager statusLineManager = new StatusLineManager();

	public SQLCompositeView(Composite parent, int style, final EditDataView view) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.SQLCompositeView_label_where_condition);
		final Text where = new Text(this, SWT.BORDER | SWT.SINGLE);
		where.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		where.addListener(SWT.DefaultSelection, e -> view.updateWhereCondition(where.getText()));

		tableViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		tableViewer.getTable().setLayoutData(gd);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object input) {
				return input instanceof SqlTableModel ? ((SqlTableModel) input).getElements() : new Object[0];
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return view.canModify(element, property);
			}

			public Object getValue(Object element, String property) {
				return view.getValue(element, property);
			}

			public void modify(Object element, String property, Object value) {
				view.modify(element, property, value);
			}
		});

		Composite status = new Composite(this, SWT.NONE);
		GridData sd = new GridData(GridData.FILL_HORIZONTAL);
		sd.horizontalSpan = 2;
		status.setLayoutData(sd);
		status.setLayout(new org.eclipse.swt.layout.FillLayout());
		statusLineManager.createControl(status);
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public StatusLineManager getStatusLineManager() {
		return statusLineManager;
	}
}
