/*
 * Holds the common attributes of one extension-point element and creates the contributed object on
 * demand. The constructor copies id, class, label, description, dbmsName and version from the
 * configuration element. It keeps the element itself so subclasses can later instantiate the class
 * or resolve resources against the declaring plugin.
 */
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

abstract class BaseContribution {

    public static final String ATTR_ID = "id"; //$NON-NLS-1$

    public static final String ATTR_CLASS = "class"; //$NON-NLS-1$

    public static final String ATTR_LABEL = "label"; //$NON-NLS-1$

    public static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$

    public static final String ATTR_DBMS_NAME = "dbmsName"; //$NON-NLS-1$

    public static final String ATTR_DBMS_VERSION = "version"; //$NON-NLS-1$

    /**
     * Kept after construction because every call to getContribution instantiates the class again
     * from this element.
     */
    protected IConfigurationElement _element;

    private String _id;

    private String _className;

    private String _label;

    private String _description;

    private String _dbmsName;

    private String _version;

    /**
     * Construction fails with IllegalArgumentException when the class attribute is absent, because
     * setClassName rejects null; the readers catch this and log the element.
     */
    public BaseContribution(IConfigurationElement element) {
        _element = element;
        setId(element.getAttribute(ATTR_ID));
        setClassName(element.getAttribute(ATTR_CLASS));
        setLabel(element.getAttribute(ATTR_LABEL));
        setDescription(element.getAttribute(ATTR_DESCRIPTION));
        setDbmsName(element.getAttribute(ATTR_DBMS_NAME));
        setVersion(element.getAttribute(ATTR_DBMS_VERSION));
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getClassName() {
        return _className;
    }

    public void setClassName(String className) {
        if (className == null) {
            throw new IllegalArgumentException(
                    Messages.BaseContribution_class_name_not_be_null);
        }
        _className = className;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public String getDbmsName() {
        return _dbmsName;
    }

    public void setDbmsName(String dbms) {
        _dbmsName = dbms;
    }

    /**
     * Each call asks the platform to create a new instance of the class named by the class
     * attribute, so callers get a fresh object every time; a CoreException is logged and turns
     * into null.
     */
    protected Object getContribution() {
        try {
            return _element.createExecutableExtension(ATTR_CLASS);
        } catch (CoreException e) {
            SQLExplorerPlugin.error(
                    Messages.BaseContribution_unable_create_instance, e);
            return null;
        }
    }

    /**
     * Builds a whole new contribution instance just to read its runtime class.
     */
    protected Class getContributionClass() {
        return getContribution().getClass();
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String _version) {
        this._version = _version;
    }
}
