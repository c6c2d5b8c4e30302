/*
 * Customizes Hibernate reverse engineering. Column types come from HibernateUtils, as Java or
 * Hibernate types, and fall back to the default strategy when none is found. A configured id
 * generator replaces the default one, and '$' in names becomes '-' before camel-casing.
 * Many-to-many detection is cached per table; isManyToManyTable must run for a table before
 * isForeignKeyCollectionInverse can treat it as many-to-many.
 */
package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.hibernate.cfg.reveng.DefaultReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.ReverseEngineeringSettings;
import org.hibernate.cfg.reveng.TableIdentifier;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;

public class MEReverseEngineeringStrategy extends
		DefaultReverseEngineeringStrategy {
	private boolean useJavaTypes;
	private String idGenerator;

	/**
	 * Keyed by TableIdentifier; each value is [is many-to-many, inverse side already given].
	 */
	private HashMap m2mMap = new HashMap();

	private ReverseEngineeringSettings settings;
	
	public MEReverseEngineeringStrategy(boolean useJavaTypes, String idGenerator)
	{
		this.useJavaTypes = useJavaTypes;
		this.idGenerator = idGenerator;
	}
	
	public void setSettings(ReverseEngineeringSettings settings) {
		super.setSettings(settings);
		// Kept for isOneToOne, which reads the one-to-one detection flag; setSettings must be
		// called before isOneToOne.
		this.settings = settings;
	}

	public String columnToHibernateTypeName(TableIdentifier table,
			String columnName, int sqlType, int length, int precision,
			int scale, boolean nullable, boolean generatedIdentifier) {

		String  type = useJavaTypes ? 
				HibernateUtils.getJavaType(sqlType, length, scale).getName() :
				HibernateUtils.getHibernateType(sqlType, length, scale).getName();

		if (Util.isNullOrEmpty(type))
			// no default mapping
			type = super.columnToHibernateTypeName(table, columnName, sqlType,
					length, precision, scale, nullable,
					generatedIdentifier);
		return type;
	}
	
	public String getTableIdentifierStrategyName(TableIdentifier tableIdentifier) {
		if (Util.isNullOrEmpty(idGenerator))
			// use default value
			return super.getTableIdentifierStrategyName(tableIdentifier);
		else
			return idGenerator;
	}
	
	protected String toUpperCamelCase(String s) {
		String name = s.replace('$', '-');
		return super.toUpperCamelCase(name);
	}

	public boolean isManyToManyTable(Table table) {
		TableIdentifier identifier = new TableIdentifier(table.getCatalog(), table.getSchema(), table.getName());
		// The cache lookup relies on TableIdentifier equality, so isForeignKeyCollectionInverse
		// finds this entry with any equal identifier.
		Boolean[] m2mData = (Boolean[])m2mMap.get(identifier);
		if (m2mData == null) {
			boolean m2m = super.isManyToManyTable(table);
			m2mData = new Boolean[] { m2m, Boolean.FALSE};
			m2mMap.put(identifier, m2mData);
		}
		
		return m2mData[0];
	}

	public boolean isForeignKeyCollectionInverse(String name, TableIdentifier foreignKeyTable, List columns, TableIdentifier foreignKeyReferencedTable, List referencedColumns) {
		Boolean[] m2mData = (Boolean[])m2mMap.get(foreignKeyTable);
		// For a cached many-to-many table, the first call returns true and later ones return
		// false, so only one side is inverse. Unseen or ordinary tables always get true.
		if (m2mData != null && m2mData[0]) {
			if (!m2mData[1]) {
				m2mData[1] = Boolean.TRUE;
				return true;
			}
			else {
				return false;
			}
		}
		else
			return true;
	}

	public boolean isOneToOne(ForeignKey foreignKey) {
		if (settings.getDetectOneToOne()) {
			List fkColumns = foreignKey.getColumns();
			if(fkColumns==null) {
				return false;
			}
			int nFKColums = fkColumns.size();
			Iterator iter = foreignKey.getTable().getUniqueKeyIterator();
			while(iter.hasNext()) {
				UniqueKey uniqueKey = (UniqueKey) iter.next();
				List columns = uniqueKey.getColumns();
				// Equal size plus containsAll means the key has the FK's columns in any order: a
				// key (a,b) matches FK (b,a) but not FK (a).
				if(columns != null && columns.size()==nFKColums && columns.containsAll(fkColumns)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
