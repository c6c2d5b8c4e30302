/*
 * Turns property rows into table cell text: getColumnText casts each row to a PropertyData and
 * reads the name, and takes the type and value from the row's inner data when that data implements
 * IColumnLabelProvider. No column has an image. The private helpers map each generator kind to a
 * value string and a kind name by instanceof checks.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PropertiesLabelProvider extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }
    
    public String getColumnText(Object element, int columnIndex) {
        // Rows must be PropertyData objects; any other row type throws a ClassCastException here.
        final SpringPropertiesDialog.PropertyData propertyData = (SpringPropertiesDialog.PropertyData)element;
        final Object temp = propertyData.data;
        // Inner data that does not implement IColumnLabelProvider leaves the type and value cells
        // empty instead of failing.
        final SpringPropertiesDialog.IColumnLabelProvider lProvider = (temp instanceof SpringPropertiesDialog.IColumnLabelProvider) ? (SpringPropertiesDialog.IColumnLabelProvider)temp : null; 
        switch (columnIndex) {
        case 0:
            return propertyData.name;
        case 1:
            return lProvider != null ? lProvider.getSpringType() : ""; //$NON-NLS-1$
        // Every index above 1 shows the value, so column 2 and any extra columns show the same
        // text.
        default:
            return lProvider != null ? lProvider.getValue() : ""; //$NON-NLS-1$
        }
    }
    
    /**
     * For example, a CollectionData with 3 entries yields "size = 3", and a kind not listed yields
     * "".
     */
    private String getValue(SpringPropertiesDialog.IXMLGenerator data) {
        if (data instanceof SpringPropertiesDialog.CollectionData) {
            final SpringPropertiesDialog.CollectionData collection = (SpringPropertiesDialog.CollectionData)data;
            return "size = " + collection.data.size(); //$NON-NLS-1$
        } else if (data instanceof SpringPropertiesDialog.RefData) {
            return ((SpringPropertiesDialog.RefData)data).bean;
        } else if (data instanceof SpringPropertiesDialog.NullData) {
            return "null"; //$NON-NLS-1$
        } else if (data instanceof SpringPropertiesDialog.PropertyData) {
            return ((SpringPropertiesDialog.PropertyData)data).name;
        } else if (data instanceof SpringPropertiesDialog.ValueData) {
            return ((SpringPropertiesDialog.ValueData)data).value;
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * The instanceof checks run in order, so a type matching several branches gets the first
     * match.
     */
    private String getDataType(SpringPropertiesDialog.IXMLGenerator data) {
        if (data instanceof SpringPropertiesDialog.CollectionData) {
            final SpringPropertiesDialog.CollectionData collection = (SpringPropertiesDialog.CollectionData)data;
            final int type = collection.collectionType;
            switch (type) {
            case SpringPropertiesDialog.LIST: 
                return "list"; //$NON-NLS-1$
            case SpringPropertiesDialog.SET:
                return "set"; //$NON-NLS-1$
            case SpringPropertiesDialog.MAP:
                return "map"; //$NON-NLS-1$
            case SpringPropertiesDialog.PROPS: 
                return "properties"; //$NON-NLS-1$
            }
            // A collectionType other than LIST, SET, MAP or PROPS falls back to "collection".
            return "collection"; //$NON-NLS-1$
        } else if (data instanceof SpringPropertiesDialog.RefData) {
            // The idRef flag selects "idref" over "ref".
            if (((SpringPropertiesDialog.RefData)data).idRef) {
                return "idref"; //$NON-NLS-1$
            }
            return "ref"; //$NON-NLS-1$
        } else if (data instanceof SpringPropertiesDialog.NullData) {
            return "null"; //$NON-NLS-1$
        } else if (data instanceof SpringPropertiesDialog.PropertyData) {
            // A nested PropertyData is shown by its property name, in both the type and the value
            // helper.
            return ((SpringPropertiesDialog.PropertyData)data).name;
        } else if (data instanceof SpringPropertiesDialog.ValueData) {
            return "value"; //$NON-NLS-1$
        }
        return ""; //$NON-NLS-1$
    }
    
}
