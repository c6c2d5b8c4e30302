/*
 * Turns a JDBC foreign-key result set into a tree of FKDetailRow nodes with FKDetailSubRow
 * children. For each row it reads the key and table names, converts the rule codes to text when
 * the dialect supports them, and qualifies the primary table with its schema when needed. A
 * KEY_SEQ of 1 starts a new top row and records it by key name. Each row then looks up its parent
 * by name and falls back to the latest row when the name is not recorded. Failures are logged and
 * reported, and the result set is always closed.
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
import java.util.HashMap;

class FKDetailTableModel implements FKInterface
{
  private ArrayList list = new ArrayList();
  private TableNode node;
  
 
  
  public FKDetailTableModel(ResultSet rs, TableNode node,IDetailLogDisplay disp )
  {
	this.node=node;
    FKDetailRow idr=null;
    FKDetailSubRow subrow = null;
    // Maps each key name to its row so that a column finds its own key even when other keys' rows
    // come in between.
    HashMap rowsByName = new HashMap();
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
    	String pkcolumnName=rs.getString("PKCOLUMN_NAME" );
       short updateRule = rs.getShort("UPDATE_RULE");
    	short deleteRule = rs.getShort("DELETE_RULE");
    	
    	// The dialect decides below whether the driver's rule codes are meaningful.
    	Connection connection = node.getSessionNode().getConnection().getConnection();
    	MESQLDialect meDialect=TableEditUtil.getDialect(connection);
    	
    	String updateRuleStr = null; 
    	String deleteRuleStr = null;
    	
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
       
    	if (Util.isNullOrEmpty(fkName)) fkName = "<NULL>";
    	// For example, schema "hr" with foreign schema "app" and table "dept" gives "hr.dept".
    	if (pkTableSchema != null && !pkTableSchema.equals(fkTableSchema)) {
    		pkTableName = pkTableSchema + "." + pkTableName;
    	}
    	if (Util.isNullOrEmpty(pkName)) 
    		pkName = pkcolumnName;
      
        // KEY_SEQ 1 starts a new key row; following columns are added to it
        if (fkName != null && order == 1)
        {
        	// The primary table name goes in the table column of the row.
        	idr = new FKDetailRow(fkName, fkTableCatalog,fkTableSchema,pkTableName,pkName,updateRuleStr, deleteRuleStr, this);                  
            String s = fkName;
            list.add(idr);
            // A repeated key name with KEY_SEQ 1 replaces the earlier entry, so later columns join
            // the newer row.
            rowsByName.put(fkName, idr);
                  
        }
        if (fkName != null )
        {
          // A name with no entry keeps the latest row in idr, so the column goes under that row
          // instead.
          if (rowsByName.containsKey(fkName))
            idr = (FKDetailRow) rowsByName.get(fkName);
          // The foreign column comes before the primary column here.
          subrow = new FKDetailSubRow(idr,  fkColumnName,order,pkcolumnName);
          idr.addChild(subrow);
        }
      }
    }
    catch (Exception e)
    {
      // Rows built before the error stay in the list.
      SQLExplorerPlugin.error(Messages.FKDetailTableModel_error_getting_fk_data,e);
      disp.setMessage( e.getMessage());
      return;
    }
    finally
    {
      try
      {
        // This also runs after the catch block returns.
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
    return ((FKInterface)element).getValue(property);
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
