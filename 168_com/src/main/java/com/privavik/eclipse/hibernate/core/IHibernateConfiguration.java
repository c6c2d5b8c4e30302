/*
 * Declares the contract for a Hibernate connection configuration: paired getters and setters for
 * driver use, name, URL, class name, credentials and dialect, plus collections of mappings and
 * properties. Mapping and property entries are typed only as Object, so callers get them from
 * getMappings, getProperties or the create methods and pass them back to the accessor, update and
 * remove methods of the same implementation.
 */
package com.privavik.eclipse.hibernate.core;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;

public interface IHibernateConfiguration 
{    
    public static final String DUMMY_MAPPING_PATH = "Add valid path";

    public boolean isUseDriver();
    public void setUseDriver( boolean value );
    
    public String getName();
    public void setName( String value );
    
    public String getUrl();
    public void setUrl( String value );

    public String getClassName();
    public void setClassName( String value );

    public String getUsername();
    public void setUsername( String value );

    public String getPassword();
    public void setPassword( String value );

    public String getDialect();
    public void setDialect( String value );
    
    public List getMappings();
    public String getMappingFileName( Object mapping );
    /**
     * What the check flag does is left to each implementation. The returned Object is the handle
     * that getMappingFileName, updateMapping and removeMapping take.
     */
    public Object createMapping( String path, boolean check );
    public void updateMapping( Object mapping, IFile localFile, IJavaProject javaProject );
    public void removeMapping( Object mapping );

    public Map getProperties();
    public String getPropertyKey( Object mapping );
    public String getPropertyValue( Object mapping );
    public Object createProperty( String key, String value );
    public void updateProperty( Object property, String value );
    public void removeProperty( Object property );
    
}
