// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.resources;

import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

public interface IVirtualComponent extends IAdaptable {
	String getName();

	IProject getProject();

	boolean isBinary();

	IVirtualFolder getRootFolder();

	IVirtualReference[] getReferences();

	IVirtualReference[] getReferences(Map<String, Object> options);

	/**
	 * The components of the workspace whose references name this one.
	 */
	IVirtualComponent[] getReferencingComponents();

	Properties getMetaProperties();

	void setMetaProperty(String name, String value);
}
