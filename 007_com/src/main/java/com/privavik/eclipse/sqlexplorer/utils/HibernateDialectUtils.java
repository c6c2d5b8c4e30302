/*
 * Maps database driver class names to display labels for Hibernate SQL dialects, and maps those
 * labels to dialect class names under two naming schemes: "net.sf." names when hibernate3 is false
 * and "org." names when it is true. resolveDialect turns a driver class into a label and
 * getHibernateDialectClassName turns a label into a class name. loadDialectClass chains the two
 * using the "org." names and instantiates the result. The label arrays are lists to choose from,
 * while both getExclusiveDialects methods drop classes that are already values of the chosen map.
 * All tables are static and are filled once in the static initializer.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MEGenericDialect;

public class HibernateDialectUtils {
    public static final String DIALECT_DB2_LABEL = "DB2";
    public static final String DIALECT_DB2 = "hibernate.dialect.DB2Dialect";
    
    public static final String DIALECT_DERBY_LABEL = "Derby";
    public static final String DIALECT_DERBY = "hibernate.dialect.DerbyDialect";
    
    public static final String DIALECT_FRONTBASE_LABEL = "FrontBase";
    public static final String DIALECT_FRONTBASE = "hibernate.dialect.FrontBaseDialect";
    
    public static final String DIALECT_FIREBIRD_LABEL = "Firebird";
    public static final String DIALECT_FIREBIRD = "hibernate.dialect.FirebirdDialect";
    
    public static final String DIALECT_GENERIC_LABEL = "Generic";
    public static final String DIALECT_GENERIC = "hibernate.dialect.GenericDialect";
    
    public static final String DIALECT_HSQL_LABEL = "HypersonicSQL";
    public static final String DIALECT_HSQL = "hibernate.dialect.HSQLDialect";
    
    public static final String DIALECT_INFORMIX_LABEL = "Informix";
    public static final String DIALECT_INFORMIX = "hibernate.dialect.InformixDialect";
    
    public static final String DIALECT_INGRES_LABEL = "Ingres";
    public static final String DIALECT_INGRES = "hibernate.dialect.IngresDialect";
    
    public static final String DIALECT_INTERBASE_LABEL = "Interbase";
    public static final String DIALECT_INTERBASE = "hibernate.dialect.InterbaseDialect";
    
    public static final String DIALECT_MCKOI_SQL_LABEL = "Mckoi SQL";
    public static final String DIALECT_MCKOI_SQL = "hibernate.dialect.MckoiDialect";
    
    public static final String DIALECT_MYSQL_LABEL = "MySQL";
    public static final String DIALECT_MYSQL = "hibernate.dialect.MySQLDialect";
    
    public static final String DIALECT_MYSQL_INNODB_LABEL = "MySQL InnoDB";
    public static final String DIALECT_MYSQL_INNODB = "hibernate.dialect.MySQLInnoDBDialect";

    public static final String DIALECT_MYSQL_MYISAM_LABEL = "MySQL MyISAM";
    public static final String DIALECT_MYSQL_MYISAM = "hibernate.dialect.MySQLMyISAMDialect";

    public static final String DIALECT_POINTBASE_LABEL = "Pointbase";
    public static final String DIALECT_POINTBASE = "hibernate.dialect.PointbaseDialect";

    public static final String DIALECT_POSTGRESQL_LABEL = "PostgreSQL";
    public static final String DIALECT_POSTGRESQL = "hibernate.dialect.PostgreSQLDialect";

    public static final String DIALECT_PROGRESS_LABEL = "Progress";
    public static final String DIALECT_PROGRESS = "hibernate.dialect.ProgressDialect";

    public static final String DIALECT_ORACLE_LABEL = "Oracle (any version)";
    public static final String DIALECT_ORACLE = "hibernate.dialect.OracleDialect";
    
    public static final String DIALECT_ORACLE9_LABEL = "Oracle 9/10g";
    public static final String DIALECT_ORACLE9 = "hibernate.dialect.Oracle9Dialect";
    
    public static final String DIALECT_SAP_DB_LABEL = "SAP DB";
    public static final String DIALECT_SAP_DB = "hibernate.dialect.SAPDBDialect";
    
    public static final String DIALECT_SQLSERVER_LABEL = "Microsoft SQL Server";
    public static final String DIALECT_SQLSERVER = "hibernate.dialect.SQLServerDialect";
    
    public static final String DIALECT_SYBASE_LABEL = "Sybase";
    public static final String DIALECT_SYBASE = "hibernate.dialect.SybaseDialect";

    public static final String DIALECT_SYBASE_AW_LABEL = "Sybase Anywhere";
    public static final String DIALECT_SYBASE_AW = "hibernate.dialect.SybaseAnywhereDialect";

    public static final String DIALECT_TIMESTEN_LABEL = "TimesTen";
    public static final String DIALECT_TIMESTEN = "hibernate.dialect.TimesTenDialect";

    /**
     * Labels offered when hibernate3 is false. Its 20 entries match the keys left in DIALECT_MAP_2
     * after the initializer removes Derby and the two MySQL engine variants.
     */
    protected static final String[] DIALECTS_2 = new String[] {
        DIALECT_DB2_LABEL, DIALECT_FIREBIRD_LABEL, DIALECT_FRONTBASE_LABEL,
        DIALECT_GENERIC_LABEL, DIALECT_HSQL_LABEL, DIALECT_INFORMIX_LABEL,
        DIALECT_INGRES_LABEL, DIALECT_INTERBASE_LABEL, DIALECT_MCKOI_SQL_LABEL,
        DIALECT_MYSQL_LABEL, DIALECT_ORACLE_LABEL, DIALECT_ORACLE9_LABEL,
        DIALECT_POINTBASE_LABEL, DIALECT_POSTGRESQL_LABEL, DIALECT_PROGRESS_LABEL,
        DIALECT_SAP_DB_LABEL, DIALECT_SQLSERVER_LABEL, DIALECT_SYBASE_LABEL,
        DIALECT_SYBASE_AW_LABEL, DIALECT_TIMESTEN_LABEL
    }; 

    /**
     * Labels offered when hibernate3 is true. Its 23 entries are exactly the labels the
     * initializer puts into DIALECT_MAP_3.
     */
    protected static final String[] DIALECTS_3 = new String[] {
        DIALECT_DB2_LABEL, DIALECT_DERBY_LABEL, DIALECT_FIREBIRD_LABEL, DIALECT_FRONTBASE_LABEL,
        DIALECT_GENERIC_LABEL, DIALECT_HSQL_LABEL, DIALECT_INFORMIX_LABEL,
        DIALECT_INGRES_LABEL, DIALECT_INTERBASE_LABEL, DIALECT_MCKOI_SQL_LABEL,
        DIALECT_MYSQL_LABEL, DIALECT_MYSQL_INNODB_LABEL, DIALECT_MYSQL_MYISAM_LABEL,  
        DIALECT_ORACLE_LABEL, DIALECT_ORACLE9_LABEL, DIALECT_POINTBASE_LABEL, 
        DIALECT_POSTGRESQL_LABEL, DIALECT_PROGRESS_LABEL, DIALECT_SAP_DB_LABEL, 
        DIALECT_SQLSERVER_LABEL, DIALECT_SYBASE_LABEL, DIALECT_SYBASE_AW_LABEL, 
        DIALECT_TIMESTEN_LABEL
    }; 

    /**
     * Label to class name maps with raw types, so every read casts the value to String.
     */
    protected static final Map DIALECT_MAP_2 = new HashMap(35);
    protected static final Map DIALECT_MAP_3 = new HashMap(35);
    
    static {
        // The values stored here are prefix-less suffixes. The loop below rewrites them, so until
        // it has run the map holds incomplete names.
        DIALECT_MAP_2.put(DIALECT_DB2_LABEL, DIALECT_DB2);
        DIALECT_MAP_2.put(DIALECT_DERBY_LABEL, DIALECT_DERBY);
        DIALECT_MAP_2.put(DIALECT_FIREBIRD_LABEL, DIALECT_FIREBIRD);
        DIALECT_MAP_2.put(DIALECT_FRONTBASE_LABEL, DIALECT_FRONTBASE);
        DIALECT_MAP_2.put(DIALECT_GENERIC_LABEL, DIALECT_GENERIC);
        DIALECT_MAP_2.put(DIALECT_HSQL_LABEL, DIALECT_HSQL);
        DIALECT_MAP_2.put(DIALECT_INFORMIX_LABEL, DIALECT_INFORMIX);
        DIALECT_MAP_2.put(DIALECT_INGRES_LABEL, DIALECT_INGRES);
        DIALECT_MAP_2.put(DIALECT_INTERBASE_LABEL, DIALECT_INTERBASE);
        DIALECT_MAP_2.put(DIALECT_MCKOI_SQL_LABEL, DIALECT_MCKOI_SQL);
        DIALECT_MAP_2.put(DIALECT_MYSQL_LABEL, DIALECT_MYSQL);
        DIALECT_MAP_2.put(DIALECT_MYSQL_INNODB_LABEL, DIALECT_MYSQL_INNODB);
        DIALECT_MAP_2.put(DIALECT_MYSQL_MYISAM_LABEL, DIALECT_MYSQL_MYISAM);
        DIALECT_MAP_2.put(DIALECT_ORACLE_LABEL, DIALECT_ORACLE);
        DIALECT_MAP_2.put(DIALECT_ORACLE9_LABEL, DIALECT_ORACLE9);
        DIALECT_MAP_2.put(DIALECT_POINTBASE_LABEL, DIALECT_POINTBASE);
        DIALECT_MAP_2.put(DIALECT_POSTGRESQL_LABEL, DIALECT_POSTGRESQL);
        DIALECT_MAP_2.put(DIALECT_PROGRESS_LABEL, DIALECT_PROGRESS);
        DIALECT_MAP_2.put(DIALECT_SAP_DB_LABEL, DIALECT_SAP_DB);
        DIALECT_MAP_2.put(DIALECT_SQLSERVER_LABEL, DIALECT_SQLSERVER);
        DIALECT_MAP_2.put(DIALECT_SYBASE_LABEL, DIALECT_SYBASE);
        DIALECT_MAP_2.put(DIALECT_SYBASE_AW_LABEL, DIALECT_SYBASE_AW);
        DIALECT_MAP_2.put(DIALECT_TIMESTEN_LABEL, DIALECT_TIMESTEN);

        // Putting to a key that already exists only replaces its value and is not a structural
        // change, so this loop may rewrite DIALECT_MAP_2 while iterating over it. Each suffix
        // yields two names. For example, "hibernate.dialect.DB2Dialect" becomes
        // "net.sf.hibernate.dialect.DB2Dialect" in DIALECT_MAP_2 and
        // "org.hibernate.dialect.DB2Dialect" in DIALECT_MAP_3.
        for (Iterator iter = DIALECT_MAP_2.entrySet().iterator(); iter.hasNext(); ) {
        	Map.Entry entry = (Map.Entry) iter.next();
        	String key = (String) entry.getKey();
        	String value = (String) entry.getValue();
        	DIALECT_MAP_2.put(key, "net.sf." + value);
        	// The value was read before the put above replaced it, so DIALECT_MAP_3 gets the raw
        	// suffix with only the "org." prefix and never a doubled prefix.
        	DIALECT_MAP_3.put(key, "org."+value);
        }
        
        // These three labels stay only in DIALECT_MAP_3. With hibernate3 false,
        // getHibernateDialectClassName finds no entry for them and returns the label itself.
        DIALECT_MAP_2.remove(DIALECT_DERBY_LABEL);
        DIALECT_MAP_2.remove(DIALECT_MYSQL_INNODB_LABEL);    
        DIALECT_MAP_2.remove(DIALECT_MYSQL_MYISAM_LABEL);    
    }
    
    /**
     * Runs case-sensitive substring tests in a fixed order, and the first match wins, so the order
     * settles overlaps. A name containing both "jtds" and "sqlserver" gives "Sybase" because that
     * test comes first. Every "mysql" name gives the plain MySQL label, and every "oracle" name
     * gives the Oracle 9/10g label, never the "any version" one. With no match the result is the
     * empty string, and a null argument throws NullPointerException at the first indexOf. Example:
     * "x.postgresql.Driver" passes none of the earlier tests and returns "PostgreSQL".
     */
    public static String resolveDialect(String driverClass) {
        if (driverClass.indexOf("db2") >= 0)
            return HibernateDialectUtils.DIALECT_DB2_LABEL;
        if (driverClass.indexOf("derby") >= 0)
            return HibernateDialectUtils.DIALECT_DERBY_LABEL;
        if (driverClass.indexOf("frontbase") >= 0)
            return HibernateDialectUtils.DIALECT_FRONTBASE_LABEL;
        if (driverClass.indexOf("firebird") >= 0)
            return HibernateDialectUtils.DIALECT_FIREBIRD_LABEL;
        if (driverClass.indexOf("hsql") >= 0)
            return HibernateDialectUtils.DIALECT_HSQL_LABEL;
        if (driverClass.indexOf("ingres") >= 0)
            return HibernateDialectUtils.DIALECT_INGRES_LABEL;
        if (driverClass.indexOf("informix") >= 0)
            return HibernateDialectUtils.DIALECT_INFORMIX_LABEL;
        if (driverClass.indexOf("interbase") >= 0)
            return HibernateDialectUtils.DIALECT_INTERBASE_LABEL;        
        if (driverClass.indexOf("mckoi") >= 0)
            return HibernateDialectUtils.DIALECT_MCKOI_SQL_LABEL;
        if (driverClass.indexOf("mysql") >= 0)
            return HibernateDialectUtils.DIALECT_MYSQL_LABEL;
        if (driverClass.indexOf("oracle") >= 0)
            return HibernateDialectUtils.DIALECT_ORACLE9_LABEL;
        if (driverClass.indexOf("pointbase") >= 0)
            return HibernateDialectUtils.DIALECT_POINTBASE_LABEL;        
        if (driverClass.indexOf("postgresql") >= 0)
            return HibernateDialectUtils.DIALECT_POSTGRESQL_LABEL;
        if (driverClass.indexOf("progress") >= 0)
            return HibernateDialectUtils.DIALECT_PROGRESS_LABEL;        
        if (driverClass.indexOf("com.sap") >= 0)
            return HibernateDialectUtils.DIALECT_SAP_DB_LABEL;
        if (driverClass.indexOf("sybase") >= 0 || driverClass.indexOf("jtds") >= 0)
            return HibernateDialectUtils.DIALECT_SYBASE_LABEL;
        if (driverClass.indexOf("sqlserver") >= 0)
            return HibernateDialectUtils.DIALECT_SQLSERVER_LABEL;
        if (driverClass.indexOf("timesten") >= 0)
            return HibernateDialectUtils.DIALECT_TIMESTEN_LABEL;        
        return "";
    }
    
    /**
     * Returns the shared static array itself rather than a copy, so a caller that writes into it
     * changes the list for every later caller.
     */
    public static String[] getHibernateDialects(boolean hibernate3) {
        return hibernate3?DIALECTS_3:DIALECTS_2;
    }
    
    /**
     * Returns a list of the exclusive dialects (ones that are not part of the 
     * bundles) and excludes also the class of the driver given.
     */
    public static List getExclusiveDialects(ITypeHierarchy typeH, String dialectFQN, boolean hibernate3) {
        Map dialectMap = hibernate3?DIALECT_MAP_3:DIALECT_MAP_2;
        List exclusive = new ArrayList();
        IType []classes = typeH.getAllClasses();
        for (int i = 0; i < classes.length; i++) {
            String fqn = classes[i].getFullyQualifiedName();
            // A class is kept unless its name equals some value of the chosen map, and
            // containsValue scans every value. With hibernate3 false,
            // "net.sf.hibernate.dialect.DerbyDialect" is not a value of DIALECT_MAP_2, so such a
            // class would be listed as exclusive.
            if (!dialectMap.containsValue(fqn)) {
                exclusive.add(fqn);
            }
        }
        // java.lang.Object and dialectFQN are dropped only after the scan. List.remove drops only
        // the first equal entry.
        exclusive.remove("java.lang.Object");
        exclusive.remove(dialectFQN);
        return exclusive;
    }

    /**
     * Returns a list of the exclusive dialects (ones that are not part of the 
     * bundles) among the given classes, without duplicates.
     */
    public static List getExclusiveDialects(Class[] dialects, boolean hibernate3) {
        Map dialectMap = hibernate3?DIALECT_MAP_3:DIALECT_MAP_2;
        List exclusive = new ArrayList();
        // A null array yields an empty list instead of an exception.
        if (dialects != null) {
            for (int i = 0; i < dialects.length; i++) {
                String fqn = dialects[i].getName();
                // The contains check keeps only the first occurrence of a repeated class name, at
                // the cost of a linear scan of the result for each class.
                if (!dialectMap.containsValue(fqn) && !exclusive.contains(fqn)) {
                    exclusive.add(fqn);
                }
            }
            return exclusive;
        } else {
            return exclusive;
        }
    }
    
    /**
     * Returns the label unchanged when the chosen map has no such key, so a fully qualified class
     * name passes straight through. Example: "Derby" returns "Derby" with hibernate3 false, and
     * "org.hibernate.dialect.DerbyDialect" with hibernate3 true.
     */
    public static String getHibernateDialectClassName(String label, boolean hibernate3) {
    	if (!hibernate3) {
    		if (!DIALECT_MAP_2.containsKey(label)) {
    			return label;
    		}
    		return (String)DIALECT_MAP_2.get(label);
    	} else {
    		if (!DIALECT_MAP_3.containsKey(label)) {
    			return label;
    		}
    		return (String)DIALECT_MAP_3.get(label);    		
    	}
    }

    /**
     * Always uses the "org." names. A driver that resolveDialect does not recognize gives an empty
     * label, which is then returned unchanged.
     */
    public static String getDialectClassName(String driverClass) {
        String label = resolveDialect(driverClass);
        return getHibernateDialectClassName(label, true);
    }

    /**
     * Instantiates the Hibernate 3 dialect matching the session's driver,
     * falling back to the generic dialect if it can't be loaded.
     */
    public static Dialect loadDialectClass(SessionTreeNode sessionNode) {
        IIdentifier di = sessionNode.getProfile().getDriverIdentifier();
        ISQLDriver driver = SQLExplorerPlugin.getDefault().getDriverModel().getDriver(di);
        String dialect = getDialectClassName(driver.getDriverClassName());
        // The class is looked up through the plugin's own class loader, so the dialect must be
        // visible to that loader. Passing true to forName also runs the class's static
        // initializer.
        ClassLoader loader = SQLExplorerPlugin.class.getClassLoader();
        try {
            // Only the three exceptions below lead to the fallback. Any other failure, such as
            // ClassCastException for a class that is not a Dialect, reaches the caller.
            return (Dialect) Class.forName(dialect, true, loader).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only after one of the three caught exceptions has been printed. Each call
        // creates a fresh generic dialect.
        return new MEGenericDialect();
    }
}
