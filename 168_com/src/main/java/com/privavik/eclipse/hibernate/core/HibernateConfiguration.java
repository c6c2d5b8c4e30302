/*
 * Holds one Hibernate configuration for a parent HibernateProject: connection settings, a jar
 * list, extra properties and a mapping list. Public getters first ask the parent to load its
 * stored state, then read the field through a basic* accessor that skips loading. Most setters
 * write the field and mark the parent dirty. setMetaProperties flattens the state into config.*
 * keys, writing dots in property keys as |||, and EscapingHashMap.put turns ||| back into dots.
 * getPropertiesForTemplate builds a read-only map of Hibernate setting names, choosing driver keys
 * or datasource keys by the useDriver flag.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.builder.ToStringBuilder;

public class HibernateConfiguration {
	
	/**
	 * A shared zero-length array passed to toArray so that the result is typed String[]. A
	 * non-empty list gets a new array of the right size, and an empty list gets this same instance
	 * back.
	 */
	private static final String[] STRING_ARRAY = new String[0];
	
	/**
	 * Each put turns every ||| in the key back into a dot, undoing the escape written by
	 * setMetaProperties. For example, hibernate|||show_sql is stored as hibernate.show_sql. Keys
	 * must be Strings, or the cast throws ClassCastException.
	 */
	private class EscapingHashMap extends HashMap {
		public Object put(Object key, Object value) {
			String dotEscapedKey = (String)key;
			dotEscapedKey = dotEscapedKey.replaceAll("\\|\\|\\|", "."); //$NON-NLS-1$ //$NON-NLS-2$
			return super.put(dotEscapedKey, value);
		}
	}
	
	private HibernateProject _parent;
	
	private String _filepath;

	private String _filename;

	private boolean _useDriver;

	private String _name;
	
	private String _url;
	
	private String _className;
	
	private String _username;
	
	private String _password;
	
	private String _dialect;
	
	private String _superClass;
	
	private String _autoGenDDL;

    private String _keyGenerator;
	
	private List _jarFiles = new ArrayList();

	private boolean _copyJarFiles;

	private Map _properties = new EscapingHashMap();

	private List _mappings = new ArrayList();
	
	private String profile;
	
	public HibernateConfiguration(HibernateProject parent) {
		_parent = parent;
	}
	
	/**
	 * Joins folder and file name with exactly one slash after Util.trimString. A blank path
	 * becomes /, and a blank name becomes hibernate.cfg.xml. For example, path src with no name
	 * gives src/hibernate.cfg.xml, and both blank gives /hibernate.cfg.xml.
	 */
	public String getFile() {
		loadPropertiesIfNeeded();
		String path = Util.trimString(_filepath);
		if (Util.isNullOrEmpty(path)) {
			path = "/"; //$NON-NLS-1$
		} else if (!path.endsWith("/")) { //$NON-NLS-1$
			path = path + "/"; //$NON-NLS-1$
		}
		String name = Util.trimString(_filename);
		if (Util.isNullOrEmpty(name)) {
			name = "hibernate.cfg.xml"; //$NON-NLS-1$
		}
		return path + name;
	}
	
	public String getConfigFilepath() {
		loadPropertiesIfNeeded();
		return basicGetConfigFilepath();
	}
	
	/**
	 * The basic* accessors return the raw field without triggering a parent load;
	 * setMetaProperties reads through them for this reason.
	 */
	public String basicGetConfigFilepath() {
		return _filepath;
	}
	
	public void setConfigFilepath(String newConfigFilepath) {
		_filepath = newConfigFilepath;
		markDirty();
	}
	
	public String getConfigFilename() {
		loadPropertiesIfNeeded();
		return basicGetConfigFilename();
	}

	public String basicGetConfigFilename() {
		return _filename;
	}
	
	public void setConfigFilename(String newConfigFilename) {
		_filename = newConfigFilename;
		markDirty();
	}
	
	public boolean isUseDriver() {
		loadPropertiesIfNeeded();
		return basicIsUseDriver();
	}

	public boolean basicIsUseDriver() {
		return _useDriver;
	}
	
	public void setUseDriver(boolean newUseDriver) {
		_useDriver = newUseDriver;
		markDirty();
	}
	
	public String getName() {
		loadPropertiesIfNeeded();
		return basicGetName();
	}

	public String basicGetName() {
		return _name;
	}
	
	public void setName(String newName) {
		_name = newName;
		markDirty();
	}
	
	/**
	 * The profile is read only by getPropertiesForTemplate, as myeclipse.connection.profile. It is
	 * not written by setMetaProperties and does not mark the parent dirty.
	 */
	public void setMEProfile(String profile) {
		this.profile = profile;
	}
	
	public String getUrl() {
		loadPropertiesIfNeeded();
		return basicGetUrl();
	}

	public String basicGetUrl() {
		return _url;
	}
	
	public void setUrl(String newUrl) {
		_url = newUrl;
		markDirty();
	}
	
	public String getClassName() {
		loadPropertiesIfNeeded();
		return basicGetClassName();
	}

	public String basicGetClassName() {
		return _className;
	}
	
	public void setClassName(String newClassName) {
		_className = newClassName;
		markDirty();
	}
	
	public String getUsername() {
		loadPropertiesIfNeeded();
		return basicGetUsername();
	}

	public String basicGetUsername() {
		return _username;
	}
	
	public void setUsername(String newUsername) {
		_username = newUsername;
		markDirty();
	}
	
	public String getPassword() {
		loadPropertiesIfNeeded();
		return basicGetPassword();
	}

	public String basicGetPassword() {
		return _password;
	}
	
	public void setPassword(String newPassword) {
		_password =newPassword;
		markDirty();
	}
	
	public String getDialect() {
		loadPropertiesIfNeeded();
		return basicGetDialect();
	}

	public String basicGetDialect() {
		return _dialect;
	}
	
	public void setDialect(String newDialect) {
		_dialect = newDialect;
		markDirty();
	}
	
	public String getBasePersistenceClass() {
		loadPropertiesIfNeeded();
		return basicGetBasePersistenceClass();
	}

	public String basicGetBasePersistenceClass() {
		return _superClass;
	}
	
	public void setBasePersistenceClass(String newSuperClass) {
		_superClass = newSuperClass;
		markDirty();
	}
	
	public String getKeyGenerator() {
		loadPropertiesIfNeeded();
		return basicGetKeyGenerator();
	}

	public String basicGetKeyGenerator() {
		return _keyGenerator;
	}
	
	/**
	 * Unlike most setters here, this one leaves the parent's dirty state alone.
	 */
	public void setKeyGenerator(String idGenerator) {
		_keyGenerator = idGenerator;
	}
	
	/**
	 * The value is read only by getPropertiesForTemplate, where null leaves hbm2ddl.auto out. It
	 * is not written by setMetaProperties, and setting it does not mark the parent dirty.
	 */
	public void setAutoGenDDL(String value) {
	    _autoGenDDL = value;
	}
	
	public String[] getJarFiles() {
		loadPropertiesIfNeeded();
		return basicGetJarFiles();
	}
	
	public String[] basicGetJarFiles() {
		return (String[])_jarFiles.toArray(STRING_ARRAY);
	}
	
	/**
	 * Rebuilds the list in the given order and drops repeats. For example, {a.jar, b.jar, a.jar}
	 * keeps [a.jar, b.jar]. A null array throws NullPointerException.
	 */
	public void setJarFiles(String[] newJarFiles) {
		_jarFiles = new ArrayList();
		for (int i=0; i < newJarFiles.length; i++) {
			if (!_jarFiles.contains(newJarFiles[i])) {
				_jarFiles.add(newJarFiles[i]);
			}
		}
		markDirty();
	}
	
	/**
	 * The index is ignored, so this behaves exactly like addJarFile.
	 */
	public void setJarFiles(int index, String jarFile) {
		addJarFile(jarFile);
	}
	
	/**
	 * A jar already in the list changes nothing, and the parent is then not marked dirty.
	 */
	public void addJarFile(String newJarFile) {
		if (!_jarFiles.contains(newJarFile)) {
			_jarFiles.add(newJarFile);
			markDirty();
		}
	}
	
	/**
	 * Copies the whole list into an array on every call. An i outside 0 to count-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getJarFiles(int i) {
		loadPropertiesIfNeeded();
		return basicGetJarFiles()[i];
	}
	
	public boolean isCopyJarFiles() {
		loadPropertiesIfNeeded();
		return basicIsCopyJarFiles();
	}
	
	public boolean basicIsCopyJarFiles() {
		return _copyJarFiles;
	}
	
	public void setCopyJarFiles(boolean newCopyJars) {
		_copyJarFiles = newCopyJars;
		markDirty();
	}

	/**
	 * Unlike {@link #getOtherProperties()}, does not load the properties first.
	 */
	public Map getProperties() {
		return basicGetOtherProperties();
	}

	public Map getOtherProperties() {
		loadPropertiesIfNeeded();
		return basicGetOtherProperties();
	}

	public Map basicGetOtherProperties() {
		return _properties;
	}

	/**
	 * Swaps in a new EscapingHashMap and copies the given entries into it, so later changes to the
	 * caller's map do not reach this object.
	 */
	public void setProperties(Map newProperties) {
		_properties = new EscapingHashMap();
        _properties.putAll(newProperties);
		markDirty();
	}
	
	public void addOtherProperty(String newKey, String newValue) {
		_properties.put(newKey, newValue);
		markDirty();
	}
	
	
	/**
	 * addProperty skips null or empty values, so unset fields leave their key out. With useDriver,
	 * className and url fill connection.driver_class and connection.url. Without it, name, url and
	 * className fill connection.datasource, jndi.url and jndi.class. HibernateUtils maps the
	 * dialect using the parent's version.
	 */
	public Map getPropertiesForTemplate() {
		Map fullProps = new HashMap();
		addProperty(fullProps, "myeclipse.connection.profile", this.profile); //$NON-NLS-1$
		if(isUseDriver()) {
			addProperty(fullProps, "connection.driver_class", getClassName()); //$NON-NLS-1$			
			addProperty(fullProps, "connection.url", getUrl()); //$NON-NLS-1$
		}
		else {
			addProperty(fullProps, "connection.datasource", getName()); //$NON-NLS-1$
			addProperty(fullProps, "jndi.url", getUrl()); //$NON-NLS-1$
			addProperty(fullProps, "jndi.class", getClassName()); //$NON-NLS-1$
		}
		addProperty(fullProps, "connection.username", getUsername()); //$NON-NLS-1$
		addProperty(fullProps, "connection.password", getPassword()); //$NON-NLS-1$
		addProperty(fullProps, "dialect", HibernateUtils.getHibernateDialectClassName(getDialect(), _parent.getVersion())); //$NON-NLS-1$
		if (_autoGenDDL != null) {
		    addProperty(fullProps, "hbm2ddl.auto", _autoGenDDL); //$NON-NLS-1$
		}
		// The extra properties go in last, so a key such as connection.url in _properties replaces
		// the value computed above.
		fullProps.putAll(_properties);
		
		return Collections.unmodifiableMap(fullProps);
	}
	
	private void addProperty(Map map, String property, String value) {
		if(!Util.isNullOrEmpty(value)) 
			map.put(property, value);
	}
	
	public List getMappings() {
		return null;
	}
	
	public String[] basicGetMappings() {
		return (String[])_mappings.toArray(STRING_ARRAY);
	}
	
	public int getMappingsLength() {
		return getMappings().size();
	}
	
	/**
	 * Copies the list as given, duplicates included, whereas addMapping skips entries that are
	 * already present.
	 */
	public void setMappings(List newMappings) {
		_mappings = new ArrayList(newMappings);
		markDirty();
	}
	
	/**
	 * The index is ignored, so this behaves exactly like addMapping.
	 */
	public void setMappings(int index, String mapping) {
		addMapping(mapping);
	}
	
	public void addMapping(String newMapping) {
		if (!_mappings.contains(newMapping)) {
			_mappings.add(newMapping);
			markDirty();
		}
	}
	
	/**
	 * Reads through basicGetMappings, which copies the list each call. An out-of-range i throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getMappings(int i) {
		loadPropertiesIfNeeded();
		return basicGetMappings()[i];
	}
	
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
	
	// meta data elements
	protected void setMetaProperties(Properties props) {
		// Reads only the basic* accessors, so writing metadata never triggers a load.
		props.setProperty("config.configFilepath", Util.trimString(basicGetConfigFilepath())); //$NON-NLS-1$
		props.setProperty("config.configFilename", Util.trimString(basicGetConfigFilename())); //$NON-NLS-1$
		props.setProperty("config.useDriver", String.valueOf(basicIsUseDriver())); //$NON-NLS-1$
		props.setProperty("config.name", Util.trimString(basicGetName())); //$NON-NLS-1$
		props.setProperty("config.url", Util.trimString(basicGetUrl())); //$NON-NLS-1$
		props.setProperty("config.className", Util.trimString(basicGetClassName())); //$NON-NLS-1$
		props.setProperty("config.username", Util.trimString(basicGetUsername())); //$NON-NLS-1$
		props.setProperty("config.password", Util.trimString(basicGetPassword())); //$NON-NLS-1$
		props.setProperty("config.dialect", Util.trimString(basicGetDialect())); //$NON-NLS-1$
		props.setProperty("config.basePersistenceClass", Util.trimString(basicGetBasePersistenceClass())); //$NON-NLS-1$
		props.setProperty("config.keyGenerator", Util.trimString(basicGetKeyGenerator())); //$NON-NLS-1$
		props.setProperty("config.copyJarFiles", String.valueOf(basicIsCopyJarFiles())); //$NON-NLS-1$
		// Indexed keys keep the list order, for example config.jarFiles[0] and then
		// config.jarFiles[1].
		for (int i=0; i < _jarFiles.size(); i++) {
			props.setProperty("config.jarFiles[" + i + "]",  //$NON-NLS-1$ //$NON-NLS-2$
					Util.trimString((String)_jarFiles.get(i)));
		}
        Iterator hibProps = _properties.keySet().iterator();
		while (hibProps.hasNext()) {
		    String key = (String)hibProps.next();
		    // Writes dots as |||. For example, hibernate.show_sql is stored under
		    // config.properties(hibernate|||show_sql), and EscapingHashMap.put restores the dots
		    // when the key is read back in.
		    String dotEscaped = key.replaceAll("\\.", "|||"); //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty("config.properties(" + dotEscaped + ")", Util.trimString((String)_properties.get(key))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (int i=0; i < _mappings.size(); i++) {
			props.setProperty("config.mappings[" + i + "]",  //$NON-NLS-1$ //$NON-NLS-2$
					Util.trimString((String)_mappings.get(i)));
		}
	}
	
	/**
	 * Dirty tracking and loading live entirely in the parent, and this object keeps no flag of its
	 * own.
	 */
	protected void markDirty() {
		_parent.markDirty();
	}
	
	protected void loadPropertiesIfNeeded() {
		_parent.loadPropertiesIfNeeded();
	}

    /**
     * The mapping and property element methods from here to the end of the class do nothing, or
     * return null, whatever their arguments.
     */
    public String getMappingFileName(Object mapping) {
        return null;
    }

    public void updateMapping(Object mapping, String currPath) {
    }

    public Object createMapping(String currPath) {
        return null;
    }

    public void removeMapping(Object mapping) {
    }

    public String getPropertyLabel(Object property) {
        return null;
    }

    public Object createProperty(String string, String connUser) {
        return null;
    }

    public void updateProperty(Object property, String connUser) {
        // no-op
    }

    public void removeProperty(Object property) {
        // no-op
    }

    public String getPropertyKey(Object property) {
        return null;
    }

    public String getPropertyValue(Object property) {
       return null;
    }
	
}
