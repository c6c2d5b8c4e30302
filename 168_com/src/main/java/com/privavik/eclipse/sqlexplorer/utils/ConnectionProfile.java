package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.dorlaria.fw.id.IIdentifier;
import net.sourceforge.dorlaria.fw.persist.ValidationException;
import net.sourceforge.dorlaria.fw.sql.ISQLAlias;
import net.sourceforge.dorlaria.fw.sql.SQLAlias;
import net.sourceforge.dorlaria.fw.util.beanwrapper.StringWrapper;

/** Implementation of the IConnectionProfile interface */
public class ConnectionProfile extends SQLAlias implements IConnectionProfile {

    /**
     * New profiles prompt for a password until this is turned off.
     */
    private boolean _promptForPassword = true;

    /** 0 = display all schemas, 1 = default schema only, 2 = selected schemas only */
    private int _schemaDisplayPolicy;
    
    /** names of the selected schemas */
    private List _schema = new ArrayList();
    
    /** Whether a session of this profile is open. */
    public boolean isConnected() {
        return com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin.getDefault().getSessionTreeModel().hasActiveSession(this);
    }

    public ConnectionProfile() {
        super();
    }
    
    /**
     * Create a new empty <TT>Alias</TT> with the given identifier.
     *
     * @param   id  id to use for this <TT>Alias</TT>.
     */
    public ConnectionProfile(IIdentifier id) {
        super(id);
    }
    
    /**
     * Assign the values from <TT>ISQLAlias</TT> <TT>rhs</TT> to this
     * <TT>ISQLAlias</TT> overwriting any values in this <TT>ISQLAlias</TT>.
     *
     * @param   rhs
     *          <TT>ISQLAlias</TT> to be assigned from.
     */
    public synchronized void assignFrom(ISQLAlias rhs) 
           throws ValidationException {
        
        // The base alias fields are copied first. The fields below are copied only from another
        // ConnectionProfile; a plain ISQLAlias leaves them unchanged.
        super.assignFrom(rhs);        
        if (rhs instanceof ConnectionProfile) {
            // alias only an alias, but CP can be cast
            ConnectionProfile rCP = (ConnectionProfile)rhs;
            setPromptForPassword(rCP.isPromptForPassword());
            setSchemaDisplayPolicy(rCP.getSchemaDisplayPolicy());
            // setSchema clears this list and copies the names from a new array, so the two
            // profiles do not share a list.
            setSchema(rCP.getSchema());
        }
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#isPromptForPassword()
     */
    public boolean isPromptForPassword() {
        return _promptForPassword;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#setPromptForPassword(boolean)
     */
    public void setPromptForPassword(boolean promptForPassword) {
        this._promptForPassword = promptForPassword;
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#getSchema(int)
     */
    public String getSchema(int index) {
        return (String) _schema.get(index);
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#setSchema(int, java.lang.String)
     */
    public void setSchema(int index, String schema) {
        // This inserts at the index and shifts later names along; it does not replace. The index
        // must be between 0 and the current size. Use setSchemaWrapper to replace a name.
        _schema.add(index, schema);
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#getSchema()
     */
    public String[] getSchema(){
        return (String[]) _schema.toArray(new String[0]);
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#setSchema(java.lang.String[])
     */
    public void setSchema(String[] schema) {
        _schema.clear();
        // A null array throws here. setSchemaWrappers treats null as an empty list instead.
        for (int i = 0; i < schema.length; i++) {
            _schema.add(i, schema[i]);
        }
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#getSchemaDisplayPolicy()
     */
    public int getSchemaDisplayPolicy(){
        return _schemaDisplayPolicy;
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#setSchemaDisplayPolicy(int)
     */
    public void setSchemaDisplayPolicy(int displayPolicy){
        this._schemaDisplayPolicy = displayPolicy;
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#isDisplayAllSchema()
     */
    public boolean isDisplayAllSchema() {
        if (_schemaDisplayPolicy == 0)
            return true;
        else return false;
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#isDisplayDefaultSchema()
     */
    public boolean isDisplayDefaultSchema() {
        if (_schemaDisplayPolicy == 1)
            return true;
        else return false;
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#isDisplaySelectedSchema()
     */
    public boolean isDisplaySelectedSchema() {
        if (_schemaDisplayPolicy == 2)
            return true;
        else return false;
    }
    
    /* (non-Javadoc)
     * @see com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile#isSchemaDisplayable(java.lang.String)
     */
    public boolean isSchemaDisplayable(String schema){
        // Only the policy values 0, 1 and 2 are recognised; any other value makes no schema
        // displayable.
        if (isDisplayAllSchema())
            return true;
        // The list lookup uses equals, so matching is case-sensitive.
        if (isDisplaySelectedSchema() && _schema.contains(schema))
            return true;
        if (isDisplayDefaultSchema() && isDefaultSchema(schema))
            return true;
        return false;
    }
    
    /**
     * Utility method for IsDefaultSchema. Checks if
     * the given user is default schema for this alias.
     * 
     * @param   user    String schema name to be checked.
     * @return  true if the schema is the default schema; false otherwise.
     */
    private boolean isDefaultSchema(String user) {      
        // getDefaultSchema never returns null, so a null user gives false rather than an
        // exception. The match is case-sensitive.
        return getDefaultSchema().equals(user);
    }
    
    /**
     * Gets the default schema for this connection profile.
     * 
     * @return  String default schema name.
     */
    public String getDefaultSchema() {
        /*
         * We can't be certain that we know the default schema;
         * we use the connection user name if present, otherwise
         * the local system user name.
         */
        
        return getUserName() != null ? getUserName() : System.getProperty("user.name", "[unknown]");
    }
    
    

	public synchronized StringWrapper[] getSchemaWrappers() {
		StringWrapper[] wrappers = new StringWrapper[_schema.size()];
		for (int i = 0; i < wrappers.length; i++) {
			wrappers[i] = new StringWrapper((String) _schema.get(i));
		}
		return wrappers;
	}

	public void setSchemaWrappers(StringWrapper[] value) {
		_schema.clear();
		if (value != null) {
			for (int i = 0; i < value.length; i++) {
				_schema.add(value[i].getString());
			}
		}
	}

	public StringWrapper getSchemaWrapper(int index)
			throws ArrayIndexOutOfBoundsException {
		return new StringWrapper((String) _schema.get(index));
	}

	public void setSchemaWrapper(int index, StringWrapper value)
			throws ArrayIndexOutOfBoundsException {
		// This replaces a name in place. The index must be between 0 and size minus 1.
		_schema.set(index, value.getString());
	}
	
	private String cachedPassword;
	public String getCachedPassword() {
		// When Util.isNullOrEmpty holds for the cached value, the stored password is returned.
		// Clearing the cache therefore falls back to it.
		if(Util.isNullOrEmpty(cachedPassword)) return getPassword();
		return cachedPassword;
	}
	public void setCachedPassword(final String cachedPassword) {
		this.cachedPassword = cachedPassword;
	}

}// ConnectionProfile
