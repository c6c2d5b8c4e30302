/*
 * Turns a JDBC key-metadata result set into a two-level tree of EKDetailRow nodes, each with
 * EKDetailSubRow children for the key's columns. The constructor reads every row, converts the
 * update and delete rule codes to text through the connection's dialect, and starts a new top row
 * whenever KEY_SEQ is 1. Each later row attaches to the most recently started top row, so each
 * key's rows must arrive in KEY_SEQ order. Errors are logged and passed to the display callback,
 * and the result set is closed in every case.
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

class EKDetailTableModel implements EKInterface
{
  private ArrayList list = new ArrayList();
  private TableNode node;
  
 
  
  public EKDetailTableModel(ResultSet rs, TableNode node,IDetailLogDisplay disp )
  {
    this.node=node;
    EKDetailRow dtr=null;
    EKDetailSubRow subrow = null;
    if (rs == null)
      return;
    try
    {
      while (rs.next())
      {
        String fkName=rs.getString("FK_NAME");
        String fkTableCatalog=rs.getString("FKTABLE_CAT" );
    	String fkTableSchema=rs.getString("FKTABLE_SCHEM" );
    	String fkTableName=rs.getString("FKTABLE_NAME" );
    	String fkColumnName=rs.getString("FKCOLUMN_NAME" );
    	short order=rs.getShort("KEY_SEQ" );
    	String pkName = rs.getString("PK_NAME");
    	String pkTableCatalog=rs.getString("PKTABLE_CAT" );
    	String pkTableSchema=rs.getString("PKTABLE_SCHEM" );
    	String pkTableName=rs.getString("PKTABLE_NAME" );
    	String pkColumnName=rs.getString("PKCOLUMN_NAME" );
    	short updateRule = rs.getShort("UPDATE_RULE");
    	short deleteRule = rs.getShort("DELETE_RULE");
    	
    	// The connection and dialect are looked up again for each result row.
    	Connection connection = node.getSessionNode().getConnection().getConnection();
    	MESQLDialect meDialect=TableEditUtil.getDialect(connection);
    	
    	String updateRuleStr = null; 
    	String deleteRuleStr = null;
    	
    	// Dialects without rule support always show KEY_NO_ACTION, whatever code the driver
    	// returned.
    	if(!meDialect.supportUpdateRule()) {
    		updateRuleStr = TableEditUtil.KEY_NO_ACTION;
    	} else {
    		updateRuleStr = TableEditUtil.getRuleAction(updateRule);
    	
    	}
    	if(!meDialect.supportDeleteRule()) {
    		deleteRuleStr = TableEditUtil.KEY_NO_ACTION;
    	} else {
    		deleteRuleStr = TableEditUtil.getRuleAction(deleteRule);
    	}
       
    	// After this line fkName is never null, so both later checks on it always pass.
    	if (Util.isNullOrEmpty(fkName)) fkName = "<NULL>";
    	// The primary table is schema-qualified only when its schema differs from the foreign
    	// table's, e.g. "sales" versus "dbo" with table "orders" gives "sales.orders".
    	if (pkTableSchema != null && !pkTableSchema.equals(fkTableSchema)) {
    		pkTableName = pkTableSchema + "." + pkTableName;
    	}
    	// An unnamed primary key falls back to the referenced column name.
    	if (Util.isNullOrEmpty(pkName)) 
    		pkName = pkColumnName;
      
        // KEY_SEQ 1 starts a new key row; following columns are added to it
        if (fkName != null && order == 1)
        {
        	dtr = new EKDetailRow(fkName, fkTableCatalog,fkTableSchema,fkTableName,pkName  ,updateRuleStr,deleteRuleStr,this);
            String s = fkName;
            list.add(dtr);
        }
        if (fkName != null)
        {
          // This child goes under dtr, the top row started by the last KEY_SEQ 1 row.
          subrow = new EKDetailSubRow(dtr,
        		  pkColumnName,order,fkColumnName);
          dtr.addChild(subrow);
        }
      }
    }
    catch (Exception e)
    {
      // The list keeps any rows built before the failure.
      SQLExplorerPlugin.error(Messages.EKDetailTableModel_error_getting_ek_data,e);
      disp.setMessage( e.getMessage());
      return;
    }
    finally
    {
      try
      {
        // This runs even after the catch block returns, so the result set is always closed.
        rs.close();
      }
      catch (Exception e)
      {
        disp.setMessage( e.getMessage());
      }
    }
  }

  public Object[] getElements()
  {
    return list.toArray();
  }

  public Object getValue(Object element, int property)
  {
    // The element must be an EKInterface node, or the cast throws ClassCastException.
    return ((EKInterface)element).getValue(property);
  }

  public Object getParent()
  {
    return null;
  }

  public Object[] getChildren()
  {
    return list.toArray();
  }

  public Object getValue(int property)
  {
    return null;
  }
}
