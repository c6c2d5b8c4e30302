/*
 * Names a library and maps each of its data source names to a status string; adding a name again
 * replaces its status.
 */
package com.privavik.eclipse.reporting.validator;

import java.util.HashMap;
import java.util.Map;

public class LibraryItem {

	private final String name;
	private final Map datasources;
	
	public LibraryItem(String libraryName) {
		datasources  = new HashMap();
		name = libraryName;		
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the live map, so changes made through it affect this item.
	 */
	public Map getDatasources() {
		return datasources;
	}
	
	public void addDatasource(String datasourceName, String status) {
		datasources.put(datasourceName, status);
	}
	
	public String getDatasourceStatus(String datasourceName) {
		return (String) datasources.get(datasourceName); 
	}
}
