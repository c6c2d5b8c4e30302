/*
 * Represents one foreign key as a top tree node. Its six column values sit in an array indexed by
 * table column, and its children are subrows for the key's column pairs. The catalog and schema
 * are kept apart from the displayed columns.
 */
package com.privavik.eclipse.sqlexplorer.views.details;

import java.util.ArrayList;

public class FKDetailRow implements FKInterface
{

  ArrayList ar = new ArrayList(10);

  FKDetailTableModel parent;

  Object el[];

  String catalog;

  String schema;

  FKDetailRow(String fkName, String fkTableCatalog,String fkTableSchema,String pkTableName,String pkName,
      String updateAction,String deleteAction, FKDetailTableModel parent) throws Exception
  {

    this.parent = parent;
    // Slot 1 is never set, so that column stays null and the label provider shows it empty.
    el = new Object[6];
    
    el[0] = fkName;
    
    el[2] = pkTableName;
    el[3] = pkName;

    el[4] = updateAction;
    el[5] = deleteAction;
    
    this.catalog = fkTableCatalog;
    this.schema = fkTableSchema;
  }

  public Object getValue(int index)
  {
	  // Any index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	  return el[index];
  }

  public void addChild(FKDetailSubRow sub)
  {
    ar.add(sub);
  }

  public Object[] getChildren()
  {
    return ar.toArray();
  }

  public Object getParent()
  {
    return parent;
  }

  public String getCatalog()
  {
    return catalog;
  }
  public String getSchema()
  {
    return schema;
  }
  public String getName()
  {
    // This is the key name stored in slot 0, or "<NULL>" when the driver gave none.
    return (String) el[0];
  }

}
