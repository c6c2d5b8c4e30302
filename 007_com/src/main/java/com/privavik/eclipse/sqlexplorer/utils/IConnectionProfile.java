/*
 * Extends the ISQLAlias contract with a password-prompt flag, a cached password and a connected
 * check. It also adds schema settings, set either by an int type code or as a whole array, and a
 * schema display policy with queries for each display mode and for a single schema name. The three
 * int constants are fixed codes 0, 1 and 2.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import net.sourceforge.dorlaria.fw.sql.ISQLAlias;

public interface IConnectionProfile extends ISQLAlias {

	public static final int SCHEMA_ALL = 0;
	public static final int SCHEMA_DEFAULT = 1;
	public static final int SCHEMA_SELECTED = 2;

	public boolean isPromptForPassword();
    public void setPromptForPassword(boolean promptForPassword);
    
    public String getSchema(int type);
    public void setSchema(int type, String schema);
    
    public String[] getSchema();
    public void setSchema(String [] schemas);
    
    public int getSchemaDisplayPolicy();
    public void setSchemaDisplayPolicy(int schemaDisplayPolicy);
    
    public boolean isDisplayAllSchema();
    public boolean isDisplayDefaultSchema();
    public boolean isDisplaySelectedSchema();
    public boolean isSchemaDisplayable(String schema);
    public String getDefaultSchema();
    
    public void setCachedPassword(String cachedPassword);
    public String getCachedPassword();

    public boolean isConnected();
}
