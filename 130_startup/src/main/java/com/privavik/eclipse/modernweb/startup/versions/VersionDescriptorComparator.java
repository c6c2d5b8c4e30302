/*
 * Orders property descriptors by their values as version strings in descending order by negating
 * VersionsUtil.compare, so "2.0" sorts before "1.10".
 */
package com.privavik.eclipse.modernweb.startup.versions;

import java.util.Comparator;

import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class VersionDescriptorComparator
    implements Comparator<DataModelPropertyDescriptor> {

  public VersionDescriptorComparator() {
  }

  public int compare(DataModelPropertyDescriptor desc1,
      DataModelPropertyDescriptor desc2) {
    return -VersionsUtil.compare(String.valueOf(desc1.getPropertyValue()),
        String.valueOf(desc2.getPropertyValue()));
  }
}
