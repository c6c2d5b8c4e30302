// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: an
// extra attribute (name and value) of an include path entry.
package org.eclipse.wst.jsdt.core;

public interface IIncludePathAttribute {

	String getName();

	String getValue();
}
