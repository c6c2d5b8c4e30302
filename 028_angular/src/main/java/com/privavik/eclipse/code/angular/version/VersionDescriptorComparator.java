/*
 * Orders descriptors in the reverse of VersionsUtil.compare on their values, which String.valueOf
 * turns into text, so a null value compares as "null".
 */
package com.privavik.eclipse.code.angular.version;

import com.privavik.eclipse.code.common.core.versions.VersionsUtil;

import java.util.Comparator;

import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class VersionDescriptorComparator implements Comparator<DataModelPropertyDescriptor> {

	@Override
    public int compare( DataModelPropertyDescriptor desc1, DataModelPropertyDescriptor desc2 ) {
	    return -1 * VersionsUtil.compare( String.valueOf( desc1.getPropertyValue() ), String.valueOf( desc2.getPropertyValue() ) );
    }
}
