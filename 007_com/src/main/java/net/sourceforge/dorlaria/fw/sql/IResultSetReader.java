package net.sourceforge.dorlaria.fw.sql;

import java.sql.SQLException;

/**
 * This interface describes reading from a JDBC ResultSet. Implementations can
 * choose to read all rows from the ResultSet at instantiation, or on demand.
 */
public interface IResultSetReader
{               
   /**
	* Return the values in the current row as an array of objects, or null
	* if there are no more rows available.
	*/
	Object[] readRow() throws SQLException;

   /**
	* Whether an error getting row data occurred in the previous row.
	*/
   boolean getColumnErrorInPreviousRow();
   
   /**
    * Releases the resources held by this reader.
    */
   void close();
}
