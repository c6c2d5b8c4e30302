/*
 * Turns a foreign-key metadata result set into a two-level tree, with one FKDetailRow per key
 * holding one FKDetailSubRow per column pair, and serves as that tree's root through FKInterface.
 * The update and delete rules of each row become action text through the connection's dialect. The
 * key name and table name are adjusted for display. Rows read before a failure are kept, and the
 * result set is closed in every case.
 */
package com.privavik.eclipse.sqlexplorer.views.details;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

class FKDetailTableModel implements FKInterface {
	private ArrayList list = new ArrayList();
	private TableNode node;

	public FKDetailTableModel(ResultSet rs, TableNode node, IDetailLogDisplay disp) {
		FKDetailRow previousRow = null;
		this.node = node;
		if (rs == null) {
			return;
		}

		try {
			while (rs.next()) {
				String fkName = rs.getString("FK_NAME"); //$NON-NLS-1$
				String fkTableCatalog = rs.getString("FKTABLE_CAT"); //$NON-NLS-1$
				String fkTableSchema = rs.getString("FKTABLE_SCHEM"); //$NON-NLS-1$
				String fKTableName = rs.getString("FKTABLE_NAME"); //$NON-NLS-1$
				String fkColumnName = rs.getString("FKCOLUMN_NAME"); //$NON-NLS-1$
				short order = rs.getShort("KEY_SEQ"); //$NON-NLS-1$
				String pkName = rs.getString("PK_NAME"); //$NON-NLS-1$
				String pkTableCatalog = rs.getString("PKTABLE_CAT"); //$NON-NLS-1$
				String pkTableSchema = rs.getString("PKTABLE_SCHEM"); //$NON-NLS-1$
				String pkTableName = rs.getString("PKTABLE_NAME"); //$NON-NLS-1$
				String pkColumnName = rs.getString("PKCOLUMN_NAME"); //$NON-NLS-1$
				
				short updateRule = rs.getShort("UPDATE_RULE");
				short deleteRule = rs.getShort("DELETE_RULE");
				
				// The connection and dialect are fetched again for each row; when the dialect does
				// not support a rule, the no-action text replaces the reported rule.
				Connection connection = node.getSessionNode().getConnection().getConnection();
				MESQLDialect meDialect = TableEditUtil.getDialect(connection);
				String updateAction = null;
				String deleteAction = null;
				
				if(!meDialect.supportUpdateRule()){
					updateAction = TableEditUtil.KEY_NO_ACTION;
				}else{
					updateAction = TableEditUtil.getRuleAction(updateRule);
				}
				
				if(!meDialect.supportDeleteRule()){
					deleteAction = TableEditUtil.KEY_NO_ACTION;
				}else{
					deleteAction = TableEditUtil.getRuleAction(deleteRule);
				}
				
				if(Util.isNullOrEmpty(fkName))
					fkName = "<NULL>"; //$NON-NLS-1$
				// The referenced table is schema-qualified only when its schema differs from the
				// foreign-key table's schema: for example, schema s2 and table t become s2.t when
				// the key's own schema is s1.
				if (pkTableSchema != null && !pkTableSchema.equals(fkTableSchema)) {
					pkTableName = new StringBuffer(pkTableSchema)
							.append(".").append(pkTableName).toString(); //$NON-NLS-1$
				}
				if( Util.isNullOrEmpty(pkName))
					pkName = pkColumnName;

				String s = null;
				// A KEY_SEQ of 1 starts a new key row, and every row adds its column pair to the
				// most recent key, so the rows of one key must arrive together with sequence 1
				// first.
				if (fkName != null && order == 1) {
					s = fkName;
					previousRow = new FKDetailRow(fkName, fkTableCatalog, fkTableSchema,
							pkTableName, pkName, updateAction, deleteAction, this); 
					list.add(previousRow);
				}
				
				if(fkName != null)
				{
					FKDetailSubRow fkds=new FKDetailSubRow(previousRow,fkColumnName,order,pkColumnName);
					previousRow.addChild(fkds);
				}				
			}
		} catch (Exception e) {
			SQLExplorerPlugin.error(Messages.FKDetailTableModel_error_getting_fk_data, e);
			disp.setMessage(e.getMessage());
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				disp.setMessage(e.getMessage());
			}
		}
	}

	public Object[] getElements() {
		return list.toArray();
	}

	public Object getValue(Object element, int property) {
		return ((FKInterface) element).getValue(property);
	}

	/**
	 * As the root, the model has no parent and no cell values, and its children are the key rows.
	 */
	public Object getParent() {
		return null;
	}

	public Object[] getChildren() {
		return list.toArray();
	}

	public Object getValue(int property) {
		return null;
	}
}
