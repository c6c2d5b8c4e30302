/*
 * Holds a validator's class name and id along with lists of descriptions, display names, icons,
 * attributes and properties, each created on first add. Unlike RenderKit and Renderer, it has no
 * MyFaces superclass and no type code. List getters return a shared empty iterator until their
 * list exists. getDescriptions instead stores a new empty list, so its ListIterator writes back to
 * this object. The class name and id are plain fields that the setters assign without checks.
 */
package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Validator implements IJSFToolSupport {

    List description;
    List displayName;
    List icon;
    /**
     * Both fields start null and change only through the setters below; the getters return them as
     * stored, with no default.
     */
    private String validatorClass;
    private String validatorId;
    private List _attributes = null;
    private List _properties = null;
    
    public void addDescription(String value) {
        if (description == null) {
            description = new ArrayList();
        }
        description.add(value);
    }

    public ListIterator getDescriptions() {
        if (description == null) {
            description = new ArrayList(1);
        }
        return description.listIterator();
    }

    public void addDisplayName(String value) {
        if (displayName == null) {
            displayName = new ArrayList();
        }
        displayName.add(value);
    }

    public Iterator getDisplayNames() {
        if (displayName == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        return displayName.iterator();
    }

    public void addIcon(Icon value) {
        if (icon == null) {
            icon = new ArrayList();
        }
        icon.add(value);
    }

    public Iterator getIcons() {
        if (icon == null) {
        	return Collections.EMPTY_LIST.iterator();
        }
        return icon.iterator();
    }
    
    public void addAttribute(Attribute value) {
        if (_attributes == null) {
            _attributes = new ArrayList();
        }
        _attributes.add(value);
    }

    /**
     * Properties and attributes are kept in separate lists, each read back in insertion order
     * through getProperties or getAttributes.
     */
    public void addProperty(Property value) {
        if (_properties == null) {
            _properties = new ArrayList();
        }
        _properties.add(value);
    }
    
    /**
     * An attribute added here is not visible through getProperties, and the reverse also holds.
     */
    public Iterator getAttributes() {
        if (_attributes == null) {
        	return Collections.EMPTY_LIST.iterator();
        }
        return _attributes.iterator();
    }
    
    public Iterator getProperties() {
        if (_properties == null) {
        	return Collections.EMPTY_LIST.iterator();
        }
        return _properties.iterator();
    }

	public String getValidatorClass() {
		return validatorClass;
	}

	public String getValidatorId() {
		return validatorId;
	}

	public void setValidatorClass(String validatorClass) {
		this.validatorClass = validatorClass;
	}

	public void setValidatorId(String validatorId) {
		this.validatorId = validatorId;
	}
}
