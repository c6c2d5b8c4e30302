/*
 * A panel that lists the grants on one table as grantor, grantee, privilege and grantable. create
 * builds an empty four-column table and stores the session and model node. activate later fills
 * the table once from sys.all_tab_privs. create must run before activate, because activate reads
 * the session, node and table that create sets.
 */
package com.privavik.eclipse.sqlexplorer.oracle.panels;

import com.privavik.eclipse.sqlexplorer.IActivablePanel;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.oracle.Messages;
import com.privavik.eclipse.sqlexplorer.oracle.OraclePlugin;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Object privileges panel implementation
 */
public class PrivilegesPanel implements IActivablePanel {

    private ISession sessionNode;

    private Table tb;

    private Composite cmp;

	private IDatabaseModelElement tn;

    /**
     * This is set on the first activate, so later calls return at once and do not add the rows a
     * second time.
     */
    private boolean activated = false;

	private String _text;

	/**
	 * The first placeholder takes the table name and the second takes the schema, matching the
	 * setString order in activate.
	 */
	private static final String PRIVILEGE_QUERY = "SELECT grantor, grantee,privilege, grantable FROM sys."  //$NON-NLS-1$
	        + "all_tab_privs WHERE table_name=? and table_schema=?";

	public void activate() {

		if (activated)
			return;
		activated = true;

		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = sessionNode.getConnection().prepareStatement(PRIVILEGE_QUERY);

			// The node's own label is used as the table name, and the label of its grandparent is
			// used as the schema.
			IDatabaseModelElement parentNode = (IDatabaseModelElement) tn.getParent();
			String owner = parentNode.getParent().toString();
			ps.setString(1, tn.toString());
			ps.setString(2, owner);
			rs = ps.executeQuery();

			// Each row becomes one table item, with cells 0 to 3 in the same order as the columns
			// created in create.
			while (rs.next()) {
				rs.getString(1);
				TableItem ti = new TableItem(tb, 0);
				ti.setText(0, rs.getString(1));
				ti.setText(1, rs.getString(2));
				ti.setText(2, rs.getString(3));
				ti.setText(3, rs.getString(4));
			}
		} catch (Exception e) {
			// Any failure is reported through the plugin and stops the loop, but rows added before
			// the failure stay in the table.
			OraclePlugin.error(Messages.PrivilegesPanel_error_unable_to_retrieve_privileges_info, e);
		} finally {
			// Each close has its own try block, so a failure while closing the result set still
			// lets the statement close.
			try {
				rs.close();
			} catch (Throwable e) {

			}
			try {
				ps.close();
			} catch (Throwable e) {

			}
		}
		// The columns are packed only after the rows are added, so their widths fit the fetched
		// values.
		for (int i=0;i < tb.getColumnCount();i++)
			tb.getColumn(i).pack();
		tb.layout();
		cmp.layout();

	}

	/**
	 * @see com.privavik.eclipse.sqlexplorer.IActivablePanel#getText()
	 */
	public String getText() {
		return _text;
	}

	/**
	 * @see com.privavik.eclipse.sqlexplorer.IActivablePanel#setText(java.lang.String)
	 */
	public void setText(String text) {
		_text = text;
	}

	/**
	 * @see com.privavik.eclipse.sqlexplorer.IActivablePanel#create(com.privavik.eclipse.sqlexplorer.model.ISession,
	 *      com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement,
	 *      org.eclipse.swt.widgets.Composite)
	 */
	public Control create(ISession node, IDatabaseModelElement model, Composite theParent) {
		// The session and node are kept for activate, which runs the query later.
		sessionNode = node;
		tn = model;
		cmp = new Composite(theParent,SWT.NONE);
		cmp.setLayout(new FillLayout());
		tb = new Table(cmp,SWT.V_SCROLL | SWT.H_SCROLL |SWT.BORDER | SWT.FULL_SELECTION);
		tb.setLinesVisible(true);
		tb.setHeaderVisible(true);
		// The order in which the columns are created fixes the indexes that activate writes to.
		TableColumn tc = new TableColumn(tb,SWT.NONE);
		tc.setText(Messages.PrivilegesPanel_column_grantor);
		tc = new TableColumn(tb,SWT.NONE);
		tc.setText(Messages.PrivilegesPanel_column_grantee);
		tc = new TableColumn(tb,SWT.NONE);
		tc.setText(Messages.PrivilegesPanel_column_privilege);
		tc = new TableColumn(tb,SWT.NONE);
		tc.setText(Messages.PrivilegesPanel_column_grantable);
		return cmp;
	}

}
