/*
 * Describes the ConnectionProfile properties to JavaBeans introspection: nine simple read/write
 * properties and one indexed "schema" property. The descriptors are built once, when the first
 * instance is constructed, into a static array that every instance shares and returns.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** BeanInfo class describing the properties of the ConnectionProfile class. */
public class ConnectionProfileBeanInfo extends SimpleBeanInfo {
    
    private static final Class BEAN_CLASS = ConnectionProfile.class;
    
    /**
     * Stays null until the first constructor call; later instances skip the build and reuse this
     * array.
     */
    private static PropertyDescriptor[] _descriptors = null;
    
    public ConnectionProfileBeanInfo() throws IntrospectionException {
        initPropertyDescriptors();
    }
    
    /**
     * PropertyDescriptor throws IntrospectionException when a named accessor is not found, and
     * this constructor passes that exception on.
     */
    private void initPropertyDescriptors() throws IntrospectionException {
        if (_descriptors == null) {
            _descriptors = new PropertyDescriptor[10];
            _descriptors[0] = new PropertyDescriptor("identifier", BEAN_CLASS,
                    "getIdentifier", "setIdentifier");
            
            _descriptors[1] = new PropertyDescriptor("name", BEAN_CLASS,
                    "getName", "setName");
            
            _descriptors[2] = new PropertyDescriptor("url", BEAN_CLASS,
                    "getUrl", "setUrl");
            
            _descriptors[3] = new PropertyDescriptor("userName", BEAN_CLASS,
                    "getUserName", "setUserName");
            
            _descriptors[4] = new PropertyDescriptor("driverIdentifier", BEAN_CLASS,
                    "getDriverIdentifier", "setDriverIdentifier");
            
            _descriptors[5] = new PropertyDescriptor("password", BEAN_CLASS,
                    "getPassword", "setPassword");
            
            _descriptors[6] = new PropertyDescriptor("activate", BEAN_CLASS,
                    "getActivate", "setActivate");
            
            // The boolean getter uses the "is" prefix, so it is named explicitly.
            _descriptors[7] = new PropertyDescriptor("promptForPassword", BEAN_CLASS,
                    "isPromptForPassword", "setPromptForPassword");
            
            _descriptors[8] = new PropertyDescriptor("schemaDisplayPolicy", BEAN_CLASS,
                    "getSchemaDisplayPolicy", "setSchemaDisplayPolicy");
            
            // Schema names are exposed as StringWrapper objects, through whole-array accessors and
            // per-index accessors, instead of as plain Strings.
            _descriptors[9] = new IndexedPropertyDescriptor("schema",
            		BEAN_CLASS,
                    "getSchemaWrappers", "setSchemaWrappers",
                    "getSchemaWrapper", "setSchemaWrapper");
        }
    }
    
    /**
     * Gets the bean's <code>PropertyDescriptor</code>s.
     *
     * @return An array of PropertyDescriptors describing the editable
     *      properties supported by this bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Returns the shared static array itself, so any change a caller makes to it is seen by
        // every instance.
        return _descriptors;
    }
    
    
}// ConnectionProfileBeanInfo
