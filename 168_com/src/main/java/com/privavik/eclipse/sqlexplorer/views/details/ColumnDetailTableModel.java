/*
 * Reads every row the ResultSetReader yields, wraps each in a ColumnDetailRow built with the
 * shared unique-column map, and serves those rows as table elements, giving one row's value by
 * property index.
 */
package com.privavik.eclipse.sqlexplorer.views.details;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.dorlaria.fw.sql.ResultSetReader;

class ColumnDetailTableModel
{
	private ArrayList list = new ArrayList();

	public ColumnDetailTableModel(ResultSetReader rs,HashMap uniqueColMap,IDetailLogDisplay detailLogDisplay )
	{
		if(rs == null)
		{
			return;
		}

		try
		{
			Object[] obj = null;
			// The loop ends when readRow returns null; if a read or a row build throws, rows
			// already added stay in the list, and the error is logged and shown in the display.
			while((obj = rs.readRow()) != null)
			{
				list.add(new ColumnDetailRow(obj,uniqueColMap));
			}
        }
        catch(Exception e)
		{
			SQLExplorerPlugin.error("Error adding column detail row ",e); //$NON-NLS-1$
		
			detailLogDisplay.setMessage(e.getMessage());
		}
        finally
        {
        	try
        	{
        		rs.close();
        	}
        	catch (Exception e) {		
        		detailLogDisplay.setMessage(e.getMessage());		
        	}			
        }
	}

	public Object[] getElements() {
		return list.toArray();
	}
	public Object getValue(Object element, int property) {
		ColumnDetailRow e = (ColumnDetailRow) element; 
		return e.getValue(property);
	}
}
