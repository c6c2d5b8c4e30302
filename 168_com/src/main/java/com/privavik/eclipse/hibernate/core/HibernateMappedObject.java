/*
 * Collects a database table's column metadata and derives the names, types and file paths used to
 * generate its Hibernate mapping and Java classes. The constructor reads the columns, primary
 * keys, imported keys and exported keys in that order. All lookups go through getColumn, which
 * caches Column objects by name, so a key column is the same object as its entry in the column
 * list. Imported-key handling then retypes and renames that shared object after the related table.
 * The getters expose read-only list views and plain string compositions of the class name and
 * paths.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides meta information about a hibernate mapped object.
 * This information will be used to generate the hibernate
 * artifacts.
 */
public class HibernateMappedObject
{
    /**
     * Suffix shared by both mapping file paths.
     */
    private static final String _HBM_XML = ".hbm.xml";
    private final TableNode     _table;
    private final String        _sourcePath;
    private final String        _packageName;
    private final String        _packagePath;
    private final String        _className;
    private final String        _superClassName;
    private final String        _idGenerator;
    private final boolean       _useJavaTypes;
    
    /*
     * Represents a database column
     */
    public class Column
    {
        private final String  _name;
        private final String  _mappingType;
        private final boolean _nullable;

        /**
         * Stays mutable because key handling later replaces it with the related class name.
         */
        private String _javaType;
        private String _propertyName;
        private String _getter;
        private String _setter;

        /**
         * The Java type is set before the property name because setPropertyName derives the getter
         * name from _javaType.
         */
        public Column(String name, String mapping, Class javatype, boolean nullable)
        {
            _name = name;
            _mappingType = mapping;
            _nullable = nullable;
            
            setJavaType(javatype.getName());
            setPropertyName(JavaUtils.toJavaPropertyName(_name));
        }
        public String getName() { return _name; }
        public String getType() { return _mappingType; }
        public boolean isNullable() { return _nullable; }
        public String getGetterMethodName() { return _getter; }
        public String getSetterMethodName() { return _setter; }
        public String getPropertyName() { return _propertyName; }
        /**
         * Recomputes both accessor names. Call it after any setJavaType for the getter to reflect
         * the new type.
         */
        public void setPropertyName(String propertyName) 
        {
            _propertyName = propertyName;
            _getter = JavaUtils.getGetterMethodName(_propertyName, _javaType);
            _setter = JavaUtils.getSetterMethodName(_propertyName);
        }
        
        public String getJavaType() { return _javaType; }
        public void setJavaType(String javaType) { _javaType = javaType; }
        public boolean isPrimitive() { return JavaUtils.isPrimitiveType(_javaType); }
        public boolean isBoolean() { return JavaUtils.isBoolean(_javaType); }
        public boolean isFloat() { return JavaUtils.isFloat(_javaType); }
        public boolean isDouble() { return JavaUtils.isDouble(_javaType); }
    }

    // various columns
    private List _primaryKeys    = new ArrayList();
    private List _foreignKeys    = new ArrayList();
    private List _exportedKeys   = new ArrayList();
    private List _columns        = new ArrayList();
    private Map  _columnMap      = new HashMap();
    private Map  _relatedTableMap = new HashMap();

    public HibernateMappedObject(TableNode table, String sourcePath, String packageName, 
            String superClass, String idGenerator, boolean useJavaTypes)
    {
        _table        = table;
        _sourcePath   = sourcePath;
        _packageName  = packageName;
        _idGenerator  = idGenerator;
        _superClassName = superClass;
        _useJavaTypes = useJavaTypes;
        // Paths and class name are fixed here. Every path getter below composes from them.
        _packagePath  = JavaUtils.packageToPath(_packageName);
        _className    = JavaUtils.toJavaClassName(table.toString());
        
        ResultSet rs = null;
        try
        {
            // retrieve all the columns
            rs = _table.getColumns();
            while (rs.next())
                _columns.add(getColumn(rs, false));
            
            // now extract the primary key columns
            rs.close();
            rs = _table.getPK();
            while(rs.next())
                _primaryKeys.add(getColumn(rs, false));

            // now extract the foreign key columns
            rs.close();
            rs = _table.getFK();
            while(rs.next())
                _foreignKeys.add(getForeignKeyColumn(rs, true));

            // now extract the exported key columns
            rs.close();
            rs = _table.getExportedKeys();
            while(rs.next())
                _exportedKeys.add(getForeignKeyColumn(rs, false));
        }
        catch (Exception e)
        {
            // Lists already filled before the failure keep their entries and the object is still
            // constructed.
            HibernateCore.error(new StringBuffer("Unable to retrieve column metadata for table ").append(_table.toString()).toString(), e);
        }
        finally
        {
            try
            {
                rs.close();
            }
            catch (Exception e)
            {
             // just eat it
            }
        }
    }
    
    /*
     * Builds the column for the current row, reusing an already known
     * column of the same name.
     */
    private Column getColumn(ResultSet rs, boolean useForeignKey) throws SQLException
    {
        // Imported-key rows name the local column FKCOLUMN_NAME, while column and primary-key rows
        // use COLUMN_NAME.
        String columnName = rs.getString(useForeignKey ? "FKCOLUMN_NAME" : "COLUMN_NAME");
        if (_columnMap.containsKey(columnName))
            return (Column)_columnMap.get(columnName);
        
        int     sqlType   = rs.getInt("DATA_TYPE");
        int     size      = rs.getInt("COLUMN_SIZE");
        int     decDigits = rs.getInt("DECIMAL_DIGITS");
        // In JDBC metadata, 1 is columnNullable, so unknown nullability counts as not nullable.
        boolean nullable  = (rs.getInt("NULLABLE") == 1);
        Class   javaClass = HibernateUtils.getJavaType(sqlType, size, decDigits);
        // With _useJavaTypes the mapping type is the Java class name itself, otherwise the
        // Hibernate type's name.
        String  hbmType   =  _useJavaTypes ? javaClass.getName() 
                                           : HibernateUtils.getHibernateType(sqlType, size, decDigits).getName();

        Column  column    = new Column(columnName, hbmType, javaClass, nullable);
        _columnMap.put(columnName, column);
        return column;
    }
    
    // cached java.util.Set class
    static Class setClassCache;

    /*
     * Builds the column for the current key row and names its property
     * after the related table.
     */
    private Column getForeignKeyColumn(ResultSet rs, boolean forImportedKey) throws SQLException
    {
        // Imported keys reuse the local Column, so the renaming below also changes that column as
        // seen through getColumns. Exported keys get a new Column that is not in _columns.
        Column fkColumn = null;
        
        if (forImportedKey)
        	fkColumn = getColumn(rs, true /* use fk name rather than pk */);
        else
        {
	        String columnName = rs.getString("FKCOLUMN_NAME");
	        
	    	Class setClass = setClassCache; 
			if (setClass == null)
			{
				try
				{
					setClass = Class.forName("java.util.Set");
				}
				catch (ClassNotFoundException e)
				{
					// rethrow the error as NoClassDefFoundError
					throw new NoClassDefFoundError(e.getMessage());
				}
				setClassCache = setClass;
			}
	        // Set is only a placeholder type. It is replaced by the related class name a few lines
	        // down, and the mapping type is left empty.
	        fkColumn = new Column(columnName, "", setClass, true);
        }
        
        // name of the table on the other side of the relation
        String relatedTableName = rs.getString(forImportedKey ? "PKTABLE_NAME" : "FKTABLE_NAME");
        
        // easy lookup based on table name
        List fkColumns = (List)_relatedTableMap.get(relatedTableName);
        if (fkColumns == null)
        {
            fkColumns = new ArrayList(5);
            _relatedTableMap.put(relatedTableName, fkColumns);
        }

        // update the java type and add into the list
        fkColumn.setJavaType(JavaUtils.toJavaClassName(relatedTableName));
        // Disambiguates repeated relations to one table: for table ORDERS, the first relation
        // keeps "ORDERS", the second becomes "ORDERS1" and the third "ORDERS2".
        if (!fkColumns.isEmpty())
            relatedTableName += fkColumns.size();
        
        String javaProperty = JavaUtils.toJavaPropertyName(relatedTableName);
        // Exported keys name a collection property, so "Set" is appended, for example ordersSet
        // next to an imported orders.
        fkColumn.setPropertyName(forImportedKey ? javaProperty : (javaProperty + "Set"));
        fkColumns.add(fkColumn);
        return fkColumn;
    }
    
    public String getRelativeMappingFilePath()
    {
        // For example, with package path p and class Order this gives p/Order.hbm.xml. Without a
        // package path it is just Order.hbm.xml.
        String filename = getClassName() + _HBM_XML;
        if (_packagePath != null)
            filename = _packagePath + "/" + filename;
        return filename;
    }
    
    public String getMappingFilePath()
    {
        // Placed directly under the source path, unlike the relative path, which adds the package
        // path.
        return _sourcePath + "/" + getClassName() + _HBM_XML;
    }
    
    public String getAbstractSourceClassPath()
    {
        return _sourcePath + "/" + getAbstractClassName() + ".java";
    }

    public String getSourceClassPath()
    {
        return _sourcePath + "/" + getClassName() + ".java";
    }
    
    public String getPrimaryKeyClassPath()
    {
        return _sourcePath + "/" + getPrimaryKeyClassName() + ".java";
    }
    
    public String getClassName()
    {
        return _className;
    }

    public String getAbstractClassName()
    {
        return "Abstract" + getClassName();
    }
    
    public String getPrimaryKeyClassName()
    {
        return getClassName() + "Key";
    }

    public String getSuperClassName()
    {
        return _superClassName;
    }
    
    public boolean isSubClass()
    {
        return !Util.isNullOrEmpty(_superClassName);
    }

    public String getPackageName()
    {
        return _packageName;
    }

    public String getTableName()
    {
        return _table.toString();
    }
    
    public TableNode getTableNode()
    {
    	return _table;
    }

    public String getIdGenerator()
    {
        return _idGenerator;
    }

    /**
     * Read-only view. The Column objects inside remain mutable.
     */
    public List getPrimaryKeys()
    {
        return Collections.unmodifiableList(_primaryKeys);
    }
    
    /**
     * Gives the single key column, or null both when there is no key and when the key spans
     * several columns.
     */
    public Object getPrimaryKey()
    {
    	if (!hasPrimaryKey() || hasCompositeKey())
    		return null;
    		
    	return _primaryKeys.get(0);
    }
    
    /**
     * Column does not override equals, so this is an identity check. It works because getColumn
     * hands out the cached instance.
     */
    public boolean isPrimaryKey(Column column)
    {
    	// since it's the exact same object, equals method will work just fine
    	return _primaryKeys.contains(column);
    }

    public boolean hasPrimaryKey() 
    {        
		if (getPrimaryKeys().size() > 0)
			return true;
    	
    	return false;
    }
    
    public boolean hasCompositeKey()
    {
    	if (getPrimaryKeys().size() > 1)
    		return true;
    	return false;
    }
    
    public List getForeignKeys()
    {
        return Collections.unmodifiableList(_foreignKeys);
    }
    
    public boolean isForeignKey(Column column)
    {
    	// since it's the exact same object, this will be successful
    	return _foreignKeys.contains(column);
    }

    public List getExportedKeys()
    {
        return Collections.unmodifiableList(_exportedKeys);
    }
    
    public boolean isExportedKey(Column column)
    {
    	// since it's the exact same object, this will be successful
    	return _exportedKeys.contains(column);
    }
    
    public List getColumns()
    {
        return Collections.unmodifiableList(_columns);
    }
    
    /**
     * Evaluated on each call, so each generated artifact gets the time of its own request.
     */
    public String getTimestamp()
    {
        return new Date().toString();
    }
}
