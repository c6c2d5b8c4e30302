/*
 * Reads JDBC database metadata to choose a SQL dialect wrapper and a {product, version} pair for
 * the connected database. It also loads type info, foreign keys and indexes into ME* model objects
 * and builds quoted, qualified identifiers. getDialect is the hub: the qualified-name, index,
 * schema and SQL-code helpers call it, and it hands out dialect instances that are created lazily
 * and cached in static fields shared by every caller. Separate helpers convert between JDBC
 * importedKey* rule and deferrability codes and the localized labels shown to users. Metadata
 * readers close their result sets after reading and ignore failures to close them.
 */
package com.privavik.eclipse.sqlexplorer.edittable;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.sqldialect.Db2SQLDialect;
import com.privavik.sqldialect.DerbySQLDialect;
import com.privavik.sqldialect.FirebirdSQLDialect;
import com.privavik.sqldialect.HSQLSQLDialect;
import com.privavik.sqldialect.MESQLDialect;
import com.privavik.sqldialect.MSSQLSQLDialect;
import com.privavik.sqldialect.MySQL5SQLDialect;
import com.privavik.sqldialect.MySQLSQLDialect;
import com.privavik.sqldialect.Oracle80SQLDialect;
import com.privavik.sqldialect.Oracle9SQLDialect;
import com.privavik.sqldialect.OracleSQLDialect;
import com.privavik.sqldialect.PostgreSQLSQLDialect;
import com.privavik.sqldialect.Sybase11SQLDialect;
import com.privavik.sqldialect.SybaseSQLDialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.dialect.DB2Dialect;
import org.hibernate.dialect.FirebirdDialect;
import org.hibernate.dialect.HSQLDialect;
import org.hibernate.dialect.MEDerbyDialect;
import org.hibernate.dialect.MEGenericDialect;
import org.hibernate.dialect.MySQL5Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.dialect.Oracle9Dialect;
import org.hibernate.dialect.OracleDialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.dialect.Sybase11Dialect;
import org.hibernate.dialect.SybaseAnywhereDialect;

/**
 * Static-only helper. The private constructor blocks instances, so all state lives in the static
 * dialect fields below.
 */
public class TableEditUtil {

  /**
   * These fragments are matched against getDatabaseProductName(). The lowercase ones are tested
   * with indexOf on the lowercased name. SYBASE_ASE, MSSQL, HSQL, INFORMIX and MAXDB are tested
   * against the raw name, so their case matters.
   */
  private static final String POSTGRESQL = "postgresql";
  private static final String ORACLE     = "oracle"   ;
  /**
   * The Oracle version fragments are matched against the lowercased product version string, and
   * only when the major version is unknown (-1).
   */
  private static final String ORACLE9    = "oracle9"   ;
  private static final String ORACLE10   = "oracle10"  ;
  private static final String ORACLE8I   = "oracle8i" ;
  /**
   * Compared with equals against the unaltered product name, so "Microsoft SQL Server" does not
   * match it and reaches the MSSQL branch instead.
   */
  private static final String SYBASE_JTDS = "sql server";
  private static final String SYBASE = "sybase";
  private static final String SYBASE_ASE = "Adaptive Server";
  private static final String DERBY       = "derby"; 
  private static final String DB2         = "db2";
  private static final String FIREBIRD    = "firebird";
  private static final String MYSQL       = "mysql";
  private static final String MSSQL       = "Microsoft SQL Server";
  private static final String HSQL        = "HSQL Database Engine";
  private static final String INFORMIX    = "Informix";
  private static final String MAXDB       = "SAP DB";
  // Keys
  public static final String KEY_NO_ACTION         = Messages.TableEditUtil_combo_No_action;
  /**
   * The labels come from Messages. The String overloads of getRuleAction and getDeferrability
   * compare with equals, so the localized label text itself is the lookup key.
   */
  public static final String KEY_CASCADE           = Messages.TableEditUtil_combo_Cascade;
  public static final String KEY_RESTRICT          = Messages.TableEditUtil_combo_Restrict;
  public static final String KEY_SET_DEFAULT       = Messages.TableEditUtil_combo_Set_default;
  public static final String KEY_SET_NULL          = Messages.TableEditUtil_combo_Set_null;
  public static final String KEY_NO_DEFERRABLE     = Messages.TableEditUtil_combo_Non_deferrable;
  public static final String KEY_INITIALLY_DEFERRED= Messages.TableEditUtil_combo_Initially_deferrable;
  public static final String KEY_INITIALLY_IMMEDIATE= Messages.TableEditUtil_combo_Initialy_immediate;
  /**
   * Lowercased at each use, because it is tested against the lowercased version string.
   */
  private static final String ORACLE10GEXPRESS = "Oracle Database 10g Express";
  
  /**
   * One instance per dialect. Each is built on first request by getDialect or a private getter,
   * and the same object is returned to every later caller.
   */
  private static MESQLDialect genericDialect;
  private static MESQLDialect postgreSqlDialect;
  private static MESQLDialect oracleDialect;
  private static MESQLDialect oracle9Dialect;
  private static MESQLDialect oracle80Dialect;
  private static MESQLDialect firebirdDialect;
  private static MESQLDialect mysqlDialect;
  private static MESQLDialect mysql5Dialect;
  private static MESQLDialect derbyDialect;
  private static MESQLDialect db2Dialect;
  private static MESQLDialect mssqlDialect;
  private static MESQLDialect hsqlDialect;
  private static MESQLDialect sybaseDialect;
  private static MESQLDialect sybase11Dialect;

   
  /**
   * The five referential-action labels in the order getKeyRuleActions exposes them. Deferrability
   * labels are not included.
   */
  private static String[] actions = new String[]{
                              TableEditUtil.KEY_NO_ACTION,
                              TableEditUtil.KEY_CASCADE,
                              TableEditUtil.KEY_RESTRICT,
                              TableEditUtil.KEY_SET_NULL,
                              TableEditUtil.KEY_SET_DEFAULT
                              };
  

  
  /**
   * Private so the class is used only through its static methods.
   */
  private TableEditUtil(){
    super();
  }
  
  /**
   * Builds a map from type name to METypeInfo over the getTypeInfo rows. For a repeated name the
   * first row is kept, except for the NUMBER and DATE special cases below.
   */
  public static Map getTypes(Connection connection) throws SQLException{
      ResultSet rs =connection.getMetaData().getTypeInfo();
      Map typeInfos = new HashMap();
      while(rs.next()){
          METypeInfo meType = new METypeInfo(rs);
          if(typeInfos.get(meType.getName())!=null){
              // A later NUMBER row replaces the stored one when its code is not NUMERIC. Example:
              // NUMBER/NUMERIC then NUMBER/DECIMAL leaves DECIMAL. In the reverse order, DECIMAL
              // is stored first and the NUMERIC row does not replace it. DATE works the same way
              // against Types.DATE.
              if(meType.getName().equals("NUMBER") && meType.getSqlCode()!=Types.NUMERIC){
                typeInfos.put(meType.getName(),meType);
              }
              if(meType.getName().equals("DATE") && meType.getSqlCode()!=Types.DATE){
                  typeInfos.put(meType.getName(),meType);
              }           
          }else{
              typeInfos.put(meType.getName(),meType);
          }
      }
      //Close the result set;
      try{rs.close();}catch(SQLException e){};
      return typeInfos;
  }
  
  /**
   * Picks a dialect from the product name, then the major version, and for Oracle the version
   * string. Null, closed or unreadable connections and unrecognised products get the generic
   * dialect. The branches are tried in order, so a name containing both "oracle" and another
   * fragment takes the Oracle branch.
   */
  public static MESQLDialect getDialect(Connection connection){
    if(connection ==null){
      return getGenericDialect();
    }else{
      try{
        if(connection.isClosed()){
          return getGenericDialect();
        }
      }catch(SQLException e){
        return getGenericDialect();
      }
    }
    DatabaseMetaData md = null;
    String  dbProductName;
    int dbMajorVersion;
    
    // No branch can be chosen without the product name, so any failure here yields the generic
    // dialect.
    try{
      md = connection.getMetaData();
      dbProductName = md.getDatabaseProductName();
      dbMajorVersion = -1;
    }catch(Throwable e){
      return getGenericDialect();
    }
    
    // -1 marks an unknown major version. The Oracle branch then reads the version string. Other
    // branches treat -1 as an old version: MySQL gets the pre-5 dialect and Sybase gets the
    // SybaseAnywhereDialect-based one.
    try{
        dbMajorVersion = md.getDatabaseMajorVersion() ;
    }catch(Throwable e){ // fall back to an unknown version
        dbMajorVersion = -1;
    }
    // The fallback text "nonSupported" contains none of the Oracle fragments, so an Oracle
    // connection with neither version available ends at the Oracle 8.0 dialect.
    String dbmsVersion;
    try{
      dbmsVersion = md.getDatabaseProductVersion();
    }catch(Throwable e){ // fall back to an unknown version
        dbmsVersion = "nonSupported";
    }
    
    
    // A known major of 8 or lower skips the version-string tests and gets the Oracle 8.0 dialect.
    // With -1, a string matching no fragment also lands there.
    if (dbProductName.toLowerCase().indexOf(ORACLE) > -1 ) {
        if(dbMajorVersion > 8) // the Oracle 9 dialect also serves Oracle 10 and later
          return getOracle9Dialect();
        else{
          if(dbMajorVersion == -1){
            // Example: major -1 and a version string containing "Oracle9i" lowercases to
            // "oracle9i", which contains "oracle9", giving the Oracle 9 dialect.
            if (dbmsVersion.toLowerCase().indexOf(ORACLE9) > -1 )
              return getOracle9Dialect();
            else if(dbmsVersion.toLowerCase().indexOf(ORACLE10) > -1)
              return getOracle9Dialect(); 
            else if(dbmsVersion.toLowerCase().indexOf(ORACLE10GEXPRESS.toLowerCase()) > -1) // Special case for 10gExpress
              return getOracle9Dialect(); 
            else if(dbmsVersion.toLowerCase().indexOf(ORACLE8I) > -1 ){
                // The 8i case is the only place oracleDialect is created. It and the 8.0 fallback
                // both wrap OracleDialect, but through different wrapper classes.
                if(oracleDialect==null){
                    oracleDialect = new OracleSQLDialect(new OracleDialect());
                }
                return oracleDialect; 
            }
          }
        }
        if(oracle80Dialect ==null){
          oracle80Dialect = new Oracle80SQLDialect(new OracleDialect());
        }
        return oracle80Dialect;
    } 
        
    else if(dbProductName.equals(SYBASE_JTDS)
    		|| dbProductName.indexOf(SYBASE_ASE) > -1
    		|| dbProductName.toLowerCase().equals(SYBASE)) {
		// The Sybase family matches the exact name "sql server", any name containing "Adaptive
		// Server", or a name equal to "sybase" in any case. A major above 10 selects the Sybase 11
		// dialect. A major of 10 or lower, or -1, selects the one built on SybaseAnywhereDialect.
		if(dbMajorVersion > 10){
            if(sybase11Dialect==null){
            	sybase11Dialect = new Sybase11SQLDialect(new Sybase11Dialect()); 
            }
            return sybase11Dialect;
		}
    	
        if(sybaseDialect ==null){
            sybaseDialect = new SybaseSQLDialect(new SybaseAnywhereDialect());
        }
        return sybaseDialect;	
    }
     else if (dbProductName.toLowerCase().indexOf(MYSQL) > -1 ) {
           // A major of 5 or above gets the MySQL 5 dialect. A major of 4 or lower, or -1, gets
           // the older MySQL dialect.
           if(dbMajorVersion > 4 ){
               if(mysql5Dialect ==null){
                 mysql5Dialect = new MySQL5SQLDialect(new MySQL5Dialect());
               }
                return mysql5Dialect;
           }else{
               if(mysqlDialect ==null){
                 mysqlDialect = new MySQLSQLDialect(new MySQLDialect());
               }
                return mysqlDialect;
           }
     } else if (dbProductName.toLowerCase().indexOf(DERBY) > -1 ) {
           if(derbyDialect ==null){
              derbyDialect = new DerbySQLDialect(new MEDerbyDialect());
           }
           return derbyDialect;
     } else if (dbProductName.toLowerCase().indexOf(FIREBIRD) > -1 ) {
        if(firebirdDialect ==null){
           firebirdDialect = new FirebirdSQLDialect(new FirebirdDialect());
        }
        return firebirdDialect;
     }  else if (dbProductName.toLowerCase().indexOf(POSTGRESQL) > -1 ) {
        if(postgreSqlDialect ==null){
        	postgreSqlDialect = new PostgreSQLSQLDialect(new PostgreSQLDialect());
        }
        return postgreSqlDialect;
    } else if (dbProductName.toLowerCase().indexOf(DB2) > -1 ) {
        if(db2Dialect ==null){
            db2Dialect = new Db2SQLDialect(new DB2Dialect());
        }
        return db2Dialect;
    } else if (dbProductName.indexOf(MSSQL) > -1 ) {
        // The MSSQL and HSQL fragments are matched case-sensitively against the raw product name,
        // unlike the lowercased tests above.
        if(mssqlDialect ==null){
             mssqlDialect = new MSSQLSQLDialect(new SQLServerDialect());
        }
        return mssqlDialect;
    } else if (dbProductName.indexOf(HSQL) > -1 ) {
        if(hsqlDialect ==null){
        	hsqlDialect = new HSQLSQLDialect(new HSQLDialect());
        }
        return hsqlDialect;
    } else {
       // Products matched by no branch above get the generic dialect, including names that contain
       // only the INFORMIX or MAXDB fragment.
       return getGenericDialect();
    }
  }
  
  
    /**
     * Returns a two-element {product, version} pair, using the same detection order as getDialect
     * but coarser version buckets. Unreadable connections, Firebird and unrecognised products get
     * the generic pair. The version comes from the major version or from substring tests on the
     * version string, depending on the branch.
     */
    public static String[] getDTPProductVersion(Connection connection){
          try{
            if(connection ==null || connection.isClosed()){
              return getGenericProductVersion();
            }
          }catch(SQLException  e){
              return getGenericProductVersion();
          }
          DatabaseMetaData md = null;
          String  dbProductName;
          int dbMajorVersion;
          
          try{
              md = connection.getMetaData();
              dbProductName = md.getDatabaseProductName();
              dbMajorVersion = -1;
          }catch(Throwable e){
              return getGenericProductVersion();
          }
          
          try{
              dbMajorVersion = md.getDatabaseMajorVersion() ;
          }catch(Throwable e){ // fall back to an unknown version
              dbMajorVersion = -1;
          }
          String dbmsVersion;
          try{
            dbmsVersion = md.getDatabaseProductVersion();
          }catch(Throwable e){ // fall back to an unknown version
              dbmsVersion = "nonSupported";
          }
          
          // A major above 8 is reported as itself, so 11 gives {"Oracle","11"}. With -1 the
          // version string maps to 9, 10 or 8. A known major of 8 or lower reports 8.
          if (dbProductName.toLowerCase().indexOf(ORACLE) > -1 ) {
        	  String []product =new String[2];
              product[0]="Oracle";
              if(dbMajorVersion > 8){
            	  return new String[]{product[0], Integer.toString(dbMajorVersion)};
              }else
	          {
	            if(dbMajorVersion == -1){
	            	if (dbmsVersion.toLowerCase().indexOf(ORACLE9) > -1 ){
	            		return new String[]{product[0], Integer.toString(9)};
	            	}
	            	else if(dbmsVersion.toLowerCase().indexOf(ORACLE10) > -1 
	            			|| dbmsVersion.toLowerCase().indexOf(ORACLE10GEXPRESS.toLowerCase())>-1	){
	            		// The express test is needed because that version text lowercases to
	            		// "oracle database 10g express", which does not contain "oracle10".
	            		return new String[]{product[0], Integer.toString(10)}; 
	            	}else if(dbmsVersion.toLowerCase().indexOf(ORACLE8I) > -1 ){
	            		return new String[]{product[0], Integer.toString(8)};
	            	}else{
	            		return new String[]{product[0], Integer.toString(8)};
	            	}
	            }
	          }	
	        return new String[]{product[0], Integer.toString(8)};
	          } 
                
            else if(dbProductName.equals(SYBASE_JTDS)
            		|| dbProductName.indexOf(SYBASE_ASE) > -1
            		|| dbProductName.toLowerCase().equals(SYBASE)) {
            	// ASE names report 15.x for a major of 15 or more, otherwise 12.x (including -1).
            	// The other Sybase matches (exact "sql server" or "sybase") report ASA: 10.x for a
            	// major of 10 or more, otherwise 9.x.
            	String []product =new String[2];
            	if(dbProductName.indexOf(SYBASE_ASE) > -1){
            		product[0]="Sybase_ASE";
            		
            		if(dbMajorVersion >= 15){
                    	product[1]="15.x";
                    }else{
                    	product[1]="12.x";
                    }
            		return product;
            	}else{
            		product[0]="Sybase_ASA";
            		if(dbMajorVersion >= 10){
                    	product[1]="10.x";
                    }else{
                    	product[1]="9.x";
                    }
            		return product;
            	}
            }
             else if (dbProductName.toLowerCase().indexOf(MYSQL) > -1 ) {
            	 
            	   // The major picks the bucket and the version string picks the minor. A major of
            	   // 5 or more reports "5.0" if the string contains "5.0", else "5.1". Below 5, or
            	   // -1, reports "4.0" or "4.1" the same way. For example, major 5 with "5.1.49"
            	   // gives "5.1".
            	   String []product =new String[2];
                   product[0]="MySql";

                   if(dbMajorVersion >= 5){
                      product[1]=dbmsVersion.indexOf("5.0")>-1?"5.0":"5.1";
                   }else{
                      product[1]=dbmsVersion.indexOf("4.0")>-1?"4.0":"4.1";
                   }
                   return product;
             } else if (dbProductName.toLowerCase().indexOf(DERBY) > -1 ) {
            	   String []product =new String[2];
                   product[0]="Derby";
            	   // A version string containing neither "10.0" nor "10.1" is reported as 10.2,
            	   // including the "nonSupported" fallback.
            	   if(dbmsVersion.indexOf("10.0")>-1){
            		   product[1]="10.0";
                   }else if (dbmsVersion.indexOf("10.1")>-1){
                	   product[1]="10.1";
                   }else{
                	   product[1]="10.2";
                   }
            	   return product;
             } else if (dbProductName.toLowerCase().indexOf(FIREBIRD) > -1 ) {
            	 // Firebird has no specific pair and reports the generic one.
            	 return getGenericProductVersion();
             }  else if (dbProductName.toLowerCase().indexOf(POSTGRESQL) > -1 ) {
                 // All PostgreSQL versions are reported as 8.x
                 return new String[]{"postgres", "8.x"};
            } else if (dbProductName.indexOf(MSSQL) > -1 ) {
            	 String []product =new String[2];
                 product[0]="SQL Server";
            	
	           	 // A major of 9 or more reports 2005. Anything lower, including -1, reports 2000.
	           	 if(dbMajorVersion >= 9){
	           		product[1]="2005";
	              }else{
	           		product[1]="2000";
	              }
	           	 return product;
            	
            } else if (dbProductName.indexOf(HSQL) > -1 ) {
            	// HSQL reports 1.8 whatever its actual version.
            	return new String[]{"HSQLDB", "1.8"}; 
            } 
            else if (dbProductName.indexOf(INFORMIX) > -1 ) {
           	 // Matched case-sensitively on "Informix". A major of 10 or more reports 10, otherwise
           	 // 9.4.
           	 if(dbMajorVersion >= 10){
           		return new String[]{"Informix", "10"};
              }else{
           		return new String[]{"Informix", "9.4"};
              }
        } 
            
            else if (dbProductName.indexOf(MAXDB) > -1 ) {               
               // A version string containing "7.7" reports 7.7. Anything else reports 7.6.
               if(dbmsVersion.indexOf("7.7")>-1){
            	   return new String[]{"MaxDB", "7.7"};
               }else{
            	   return new String[]{"MaxDB", "7.6"};
               }               
            } 
            else {
               return getGenericProductVersion();
            }    	
          }
    
          
  
  /**
   * Shared by the Oracle 9, 10, 10g Express and major-above-8 paths of getDialect, so they all get
   * one instance.
   */
  private static MESQLDialect getOracle9Dialect(){
    if(oracle9Dialect==null){
      oracle9Dialect = new Oracle9SQLDialect(new Oracle9Dialect());
    }
    return oracle9Dialect;
  }
  
  /**
   * The fallback for null, closed or unreadable connections and for unrecognised products. It is
   * created on first use.
   */
  private static MESQLDialect getGenericDialect(){
    if(genericDialect==null){
        genericDialect = new MESQLDialect(new MEGenericDialect());
    }
    return genericDialect;
  }

  /**
   * A new array on each call, so a caller changing it does not affect others.
   */
  private static String[] getGenericProductVersion() {
    return new String[]{"Generic JDBC","1.0"};
  }
    
  /**
   * Builds the METable from the given names alone, without reading the database. One placeholder
   * column named TEMP_NAME of type TEMP_TYPE is added, so the table starts with one column.
   */
  public static METable makeTable(Connection connection, 
                                  String catalog,
                                  String schema,
                                  String name){
      METable table = new METable(catalog,schema,name);
      //Create a temporary column
      MEColumn column = new MEColumn(table);
      column.setName("TEMP_NAME");
      column.setType("TEMP_TYPE");
      table.addColumn(column);
      return table;
  }
  

  /**
   * Groups getImportedKeys rows by FK_NAME into one MEImportedKey per key, adding each row's PK/FK
   * column pair to its key. Key-level fields come from the first row seen for that name. Example:
   * a two-column key FK_A arrives as two rows. The first creates FK_A and adds (ID1, REF1); the
   * second finds FK_A and adds (ID2, REF2).
   */
  public static List getMEImportedKeys(Connection connection, String catalog, 
                                       String schema, String name) throws SQLException{
    List meImportedKeys = new ArrayList();
    MEImportedKey meImportedKey;
    ResultSet rs = connection.getMetaData().getImportedKeys(catalog, schema, name);
    try{
    while(rs.next()){
      String fkName = rs.getString("FK_NAME");
      if (fkName==null) // some drivers don't report the key name
    	  continue;
        //Verify if the key was already added 
        meImportedKey = null;
        // If a match is found, meImportedKey is left pointing at it. If not, it is replaced by the
        // new key below, so it is set whenever addColumns runs.
        boolean keyExist = false;
        for(Iterator iter = meImportedKeys.iterator(); iter.hasNext();){
          meImportedKey = (MEImportedKey)iter.next();  
          if(meImportedKey.getFkName().equals(fkName)){
            keyExist = true;
            break;
          }
        }
        if(!keyExist){
          String pkCatalog = rs.getString("PKTABLE_CAT");
          String pkSchema  = rs.getString("PKTABLE_SCHEM");
          String pkTableName = rs.getString("PKTABLE_NAME");
          String fkCatalog = rs.getString("FKTABLE_CAT");
          String fkSchema  = rs.getString("FKTABLE_SCHEM");
          String fkTableName = rs.getString("FKTABLE_NAME");
          String pkName = rs.getString("PK_NAME");
          short updateRule   = rs.getShort("UPDATE_RULE");
          short deleteRule   = rs.getShort("DELETE_RULE");
          short deferrability = rs.getShort("DEFERRABILITY");
          meImportedKey = new MEImportedKey(pkCatalog, pkSchema, pkTableName, 
                                            pkName, fkCatalog, fkSchema, 
                                            fkTableName, fkName, 
                                            updateRule, deleteRule, deferrability);
          meImportedKeys.add(meImportedKey);
        }
        //Add the columns
        String pkColumnName = rs.getString("PKCOLUMN_NAME");
        String fkColumnName = rs.getString("FKCOLUMN_NAME");
        meImportedKey.addColumns(pkColumnName,fkColumnName);
    }
    }finally{
      // Closing in finally releases the result set even when reading a column throws. A close
      // failure is swallowed, so the original exception is the one that propagates.
      try{rs.close();}catch(SQLException e){}
    }
    return meImportedKeys;
  }
  
  /**
   * Scans every imported-key row of the table and builds one MEImportedKey from the rows whose
   * FK_NAME equals impKeyName. Returns null when none match; a null impKeyName matches nothing.
   * Unlike the list overload, rows of other keys are read and ignored.
   */
  public static MEImportedKey getMEImportedKeys(Connection connection, String catalog, 
                                       String schema, String tableName, String impKeyName) throws SQLException{
    MEImportedKey meImportedKey = null;
    String fkName;
    ResultSet rs = connection.getMetaData().getImportedKeys(catalog, schema, tableName);
    try{
    while(rs.next()){
      fkName = rs.getString("FK_NAME");
      if(fkName != null && fkName.equals(impKeyName)){  //If it is the right key
        //if already create, not create again
        if(meImportedKey==null){
          String pkCatalog = rs.getString("PKTABLE_CAT");
          String pkSchema  = rs.getString("PKTABLE_SCHEM");
          String pkTableName = rs.getString("PKTABLE_NAME");
          String fkCatalog = rs.getString("FKTABLE_CAT");
          String fkSchema  = rs.getString("FKTABLE_SCHEM");
          String fkTableName = rs.getString("FKTABLE_NAME");
          String pkName = rs.getString("PK_NAME");
          short updateRule   = rs.getShort("UPDATE_RULE");
          short deleteRule   = rs.getShort("DELETE_RULE");
          short deferrability = rs.getShort("DEFERRABILITY");
          meImportedKey = new MEImportedKey(pkCatalog, pkSchema, pkTableName, 
                                            pkName, fkCatalog, fkSchema, 
                                            fkTableName, fkName, 
                                            updateRule, deleteRule, deferrability);
        }        
        //Add the columns
        String pkColumnName = rs.getString("PKCOLUMN_NAME");
        String fkColumnName = rs.getString("FKCOLUMN_NAME");
        meImportedKey.addColumns(pkColumnName,fkColumnName);
      }//End if
    }
    }finally{
      try{rs.close();}catch(SQLException e){}
    }
    return meImportedKey;
  }
  
  /**
   * Maps a DatabaseMetaData importedKey* rule code to its label. importedKeyNoAction and any
   * unrecognised code, such as a deferrability value, give KEY_NO_ACTION.
   */
  public static String getRuleAction(short action){
    String returnAction = KEY_NO_ACTION;
    switch(action){
      case DatabaseMetaData.importedKeyCascade:
        returnAction = KEY_CASCADE;
        break;
      case DatabaseMetaData.importedKeyRestrict:
        returnAction = KEY_RESTRICT;
        break;
      case DatabaseMetaData.importedKeySetDefault:
        returnAction = KEY_SET_DEFAULT;
        break;
      case DatabaseMetaData.importedKeySetNull:
        returnAction = KEY_SET_NULL;
        break;
      case DatabaseMetaData.importedKeyNoAction:
        returnAction = KEY_NO_ACTION;
      default:
    }
    return returnAction;
  }

  /**
   * The inverse of the short overload, matching the localized labels with equals. A string
   * matching none, such as a deferrability label, gives importedKeyNoAction. A null action throws
   * NullPointerException.
   */
  public static short getRuleAction(String action){
    short returnAction = DatabaseMetaData.importedKeyNoAction;
    if(action.equals(KEY_NO_ACTION)){
      returnAction = DatabaseMetaData.importedKeyNoAction;
    }else if(action.equals(KEY_RESTRICT)){
      returnAction = DatabaseMetaData.importedKeyRestrict;
    }else if(action.equals(KEY_SET_DEFAULT)){
      returnAction = DatabaseMetaData.importedKeySetDefault;
    }else if(action.equals(KEY_SET_NULL)){
      returnAction = DatabaseMetaData.importedKeySetNull; 
    }else if(action.equals(KEY_CASCADE)){
      returnAction = DatabaseMetaData.importedKeyCascade; 
    }
    return returnAction;
  }  

  /**
   * Maps the three deferrability codes to labels. Any other value gives KEY_NO_DEFERRABLE.
   */
  public static String getDeferrability(short action){
    String returnAction = KEY_NO_DEFERRABLE;
    switch(action){
      case DatabaseMetaData.importedKeyInitiallyImmediate:
        returnAction = KEY_INITIALLY_IMMEDIATE;
        break;
      case DatabaseMetaData.importedKeyInitiallyDeferred:
        returnAction = KEY_INITIALLY_DEFERRED;
        break;
      case DatabaseMetaData.importedKeyNotDeferrable:
        returnAction = KEY_NO_DEFERRABLE;
      default:
    }
    return returnAction;
  }
  
  /**
   * The inverse of the short overload. Unmatched text gives importedKeyNotDeferrable, and null
   * throws NullPointerException.
   */
  public static short getDeferrability(String action){
    short returnAction = DatabaseMetaData.importedKeyNotDeferrable;
    if(action.equals(KEY_NO_DEFERRABLE)){
      returnAction = DatabaseMetaData.importedKeyNotDeferrable;
    }else if(action.equals(KEY_INITIALLY_DEFERRED)){
      returnAction = DatabaseMetaData.importedKeyInitiallyDeferred;
    }else if(action.equals(KEY_INITIALLY_IMMEDIATE)){
      returnAction = DatabaseMetaData.importedKeyInitiallyImmediate;
    }
    return returnAction;
  }  
  
  /**
   * getQualifiedName uses this to decide whether a catalog prefix may be written.
   */
  public static boolean supportsCatalog (Connection connection) throws SQLException{
    DatabaseMetaData md = connection.getMetaData();
    return md.supportsCatalogsInDataManipulation();
  }

  /**
   * getQualifiedName uses this to decide whether a schema prefix may be written.
   */
  public static boolean supportsSchema (Connection connection) throws SQLException{
    DatabaseMetaData md = connection.getMetaData();
    return md.supportsSchemasInDataManipulation();
  }
  
  /**
   * The text placed after the catalog part in getQualifiedName. It is read from the driver on each
   * call.
   */
  public static String getCatalogSeparator (Connection connection) throws SQLException{
    DatabaseMetaData md = connection.getMetaData();
    return md.getCatalogSeparator();
  }
   
  

  /**
   * Builds catalog<sep>schema.name. A prefix is added only when the driver supports it in data
   * manipulation and the part is non-empty. The schema is always followed by a literal "." rather
   * than the catalog separator. Example with quote ", separator ".", catalog c, schema s, name t:
   * "c"."s"."t". With useQuote false: c.s.t.
   */
  public static String getQualifiedName(Connection connection, 
                                        String catalog,
                                        String schema,
                                        String name,
                                        boolean useQuote) throws SQLException{
    String catalogSeparator = getCatalogSeparator(connection);
    MESQLDialect dialect = getDialect(connection);
    String quote = getQuote(connection, useQuote);
    StringBuffer buf = new StringBuffer();
    if(supportsCatalog(connection)&&catalog!=null && catalog.length()>0){
      buf.append(getCatalogOpenQuote(dialect, quote));
      buf.append(catalog);
      buf.append(getCatalogCloseQuote(dialect, quote));
      buf.append(catalogSeparator);
    }
    if(supportsSchema(connection)&&schema!=null && schema.length()>0){
      buf.append(quote);
      buf.append(schema);
      buf.append(quote);     
      buf.append(".");
    }
    buf.append(quote);
    buf.append(name);
    buf.append(quote);
    return buf.toString();
  }
  
  /**
   * For a dialect whose name is "sybase", the useCatalogQuoteForSybase preference chooses between
   * "[" and no quote, ignoring the passed quote. Other dialects get the passed quote unchanged.
   * The preference is read on every call, so a change applies to the next name built.
   */
  public static String getCatalogOpenQuote(MESQLDialect dialect, String quote) {
	  if (dialect.getName().equals("sybase")) {
	      boolean useCatalogQuote = SQLExplorerPlugin.getDefault()
	      .getPreferenceStore().getBoolean("useCatalogQuoteForSybase");
	      if (useCatalogQuote) {
	    	  return "[";
	      } else {
	    	  return "";
	      }
	  } else {
		  return quote;
	  }
  }
  
  /**
   * Must mirror getCatalogOpenQuote so that a "[" opened there is closed with "]" here.
   */
  public static String getCatalogCloseQuote(MESQLDialect dialect, String quote) {
	  if (dialect.getName().equals("sybase")) {
	      boolean useCatalogQuote = SQLExplorerPlugin.getDefault()
	      .getPreferenceStore().getBoolean("useCatalogQuoteForSybase");
	      if (useCatalogQuote) {
	    	  return "]";
	      } else {
	    	  return "";
	      }
	  } else {
		  return quote;
	  }
  }

  /**
   * Quotes a bare name with no catalog or schema prefix. The connection is consulted only when
   * useQuote is true.
   */
  public static String getQualifiedName(Connection connection, 
                                        String name,
                                        boolean useQuote) throws SQLException{
    String quote = getQuote(connection, useQuote);
    StringBuffer buf = new StringBuffer();
    buf.append(quote);
    buf.append(name);
    buf.append(quote);
    return buf.toString();
  }
  
  /**
   * Returning the empty string when quoting is off means callers can append the quote
   * unconditionally. Otherwise the driver's identifier quote string is used on both sides of each
   * part.
   */
  public static String getQuote(Connection connection, boolean useQuote) throws SQLException{
    if(!useQuote){
      return "";
    }
    DatabaseMetaData md = connection.getMetaData();
    return md.getIdentifierQuoteString();
  }
  
  /**
   * Returns the actions array itself, so the same instance reaches every caller.
   */
  public static String[] getKeyRuleActions(){
    return actions;
  }
  
  /**
   * Reads index rows through the dialect's getIndexInfo and collects the rows whose name and
   * qualifier match into one MEIndex. Index-level fields come from the first matching row, and
   * each matching row adds a column with its sort direction. Returns null when no row matches.
   */
  public static MEIndex getMEIndex(Connection connection, 
         String catalogName, String schemaName, 
         String tableName, String indexName, String indexQuailifier) throws SQLException{
    MEIndex meIndex = null;
    MESQLDialect meDialect = getDialect(connection);
    ResultSet rs = meDialect.getIndexInfo(connection, catalogName, schemaName, tableName, false, true);
    try{
    String name;
    String qualifier;
    while(rs.next()){
      name = rs.getString("INDEX_NAME"); 
      qualifier = rs.getString("INDEX_QUALIFIER");
      if(qualifiedIndexName(name,qualifier, indexName,indexQuailifier)){
        if(meIndex==null){
          String catalog = rs.getString("TABLE_CAT");
          String schema = rs.getString("TABLE_SCHEM");
          String table = rs.getString("TABLE_NAME");
          meIndex = new MEIndex();
          meIndex.setCatalog(catalog);
          meIndex.setSchema(schema);
          meIndex.setTableName(table);
          meIndex.setName(name);
          meIndex.setIndexQualifier(qualifier);
          meIndex.setCardinality(rs.getInt("CARDINALITY"));
          meIndex.setFilter(rs.getString("FILTER_CONDITION"));
          meIndex.setPages(rs.getInt("PAGES"));
          meIndex.setType(rs.getShort("TYPE"));
          meIndex.setUnique(!rs.getBoolean("NON_UNIQUE"));
        }
        MEIndexColumn column = new MEIndexColumn();
        column.setName(rs.getString("COLUMN_NAME"));
        column.setAscDesc(rs.getString("ASC_OR_DESC"));
        meIndex.addColumn(column);
      }//if
    }//while
    }finally{
      try{rs.close();}catch(SQLException e){}
    }
    return meIndex;
  }
  
  /**
   * A row matches when its name equals indexName and its qualifier is null, empty or equal to
   * indexQuailifier. Example: row (IX1, null) matches request (IX1, S); row (IX1, T) does not.
   */
  private static boolean qualifiedIndexName(String name, 
                  String qualifier, String indexName, String indexQuailifier){
    if (name == null) // some drivers don't report the index name
    	return false;
    if(!name.equals(indexName))
    	return false;
    if(qualifier == null || qualifier.length() ==0 )
      return true;
    return qualifier.equals(indexQuailifier);
  }

  /**
   * Groups consecutive rows into MEIndex objects keyed by qualifier.name, so rows of one index
   * must be adjacent. The same key seen again after another index starts a second MEIndex. Rows
   * with a null or empty index name are skipped.
   */
  public static List getIndexes(Connection connection, String catalog, String schema,
          String name) throws SQLException {
	  ResultSet rs = getDialect(connection).getIndexInfo(connection,  catalog, schema,
	          name, false, true);
	  try{
	  String previousIndexName = null;
	  List indexes = new ArrayList();
	  MEIndex index = null;
	  while (rs.next()) {
		  String indexName = rs.getString("INDEX_NAME");	    
		  if (indexName == null || indexName.length() == 0) {
			  continue;
		  }
	    
		  String indexQualifier = rs.getString("INDEX_QUALIFIER");
	    
		  String currentName = null;
		  if (indexQualifier != null) {
			  // The qualifier is part of the key, so the same name under different qualifiers
			  // stays separate. For example, S1.IX then S2.IX yields two indexes.
			  currentName = indexQualifier + "." + indexName;
		  } else {
			  currentName = indexName;
		  }
		  if (!currentName.equals(previousIndexName)) {
			  index = new MEIndex();
			  index.setCatalog(rs.getString("TABLE_CAT"));
			  index.setSchema(rs.getString("TABLE_SCHEM"));
			  index.setTableName(rs.getString("TABLE_NAME"));
			  index.setUnique(!rs.getBoolean("NON_UNIQUE"));
			  index.setIndexQualifier(rs.getString("INDEX_QUALIFIER"));
			  index.setName(rs.getString("INDEX_NAME"));
			  index.setType(rs.getShort("TYPE"));
			  index.setCardinality(rs.getInt("CARDINALITY"));
			  index.setPages(rs.getInt("PAGES"));
			  index.setFilter(rs.getString("FILTER_CONDITION"));
			  previousIndexName = currentName;
			  indexes.add(index);
		  }
		  // index is set before addColumn, because currentName is non-null and so differs from the
		  // initial null previousIndexName on the first counted row.
		  MEIndexColumn column = new MEIndexColumn();
		  column.setName(rs.getString("COLUMN_NAME"));
		  column.setAscDesc(rs.getString("ASC_OR_DESC"));
		  index.addColumn(column);
	  } 
	  // Returning inside try still runs finally, so the result set is closed before the caller
	  // gets the list.
	  return indexes;
	  }finally{
		  try{rs.close();}catch(SQLException e){}
	  }
  }  
  
  /**
   * When the dialect reports system schemas, merges the given names with those from sys.schemas
   * into a TreeSet, giving a sorted array without duplicates. Otherwise the input array is
   * returned as is, even if null. Example: {dbo, app} plus query rows {dbo, sys} gives {app, dbo,
   * sys}.
   */
  public static String[] addSchemas(Connection connection, String[] schemasName, 
		  	String catalog, boolean useQuote) throws SQLException{
	  MESQLDialect dialect = getDialect(connection);
	  if(!dialect.haveSysSchemas(connection)){
		  //It have not information about system schemas names so return the original
		  return schemasName;
	  }
	  //As the union of the both, ordered
	  Set schemaSet = new TreeSet();
	  if(schemasName !=null){
		  for(int i = 0; i< schemasName.length; i++){
			  schemaSet.add(schemasName[i]);
		  }
	  }
	  Statement stmt = null;
	  ResultSet rs =null;
	  // Created before the try, so if creation fails there is no statement to close.
	  stmt = connection.createStatement();  
	  try{
	  // The catalog command runs on the same statement before the query, so sys.schemas is read in
	  // that catalog. With a null catalog the query runs in whatever catalog the connection is
	  // already using.
	  if(catalog != null){
		  // First select the database
		  String catalogCommand = dialect.getUseCatalogCommand(connection, catalog, useQuote);
		  stmt.execute(catalogCommand);
	  }
	  rs = stmt.executeQuery("select name from sys.schemas");
	  while(rs.next()){
		  schemaSet.add(rs.getString(1));
	  }
	  
	  return (String[])(schemaSet.toArray(new String[0]));
	  }finally{
		  if(rs != null){
			  try{rs.close();}catch(SQLException e){}
		  }
		  try{stmt.close();}catch(SQLException e){}
	  }
  }
  
  /**
   * Return the sql_code to the data type.
   */
  public static int getSqlCode(Connection connection, String type) throws SQLException{
	  // Returns Types.OTHER for a null type, or for a name found neither trimmed nor trimmed and
	  // uppercased in the dialect's type map. For example, " varchar " is tried as "varchar", then
	  // as "VARCHAR".
	  if(type == null){
		  return Types.OTHER;
	  }
	  Map typeInfos = getDialect(connection).getTypeInfo(connection);
	  METypeInfo meType = (METypeInfo)typeInfos.get(type.trim());
	  if(meType == null){
		  meType = (METypeInfo)typeInfos.get(type.trim().toUpperCase());
	  }
	  if(meType == null){
		  return Types.OTHER;
	  }
	  return meType.getSqlCode();
  }
  
}
