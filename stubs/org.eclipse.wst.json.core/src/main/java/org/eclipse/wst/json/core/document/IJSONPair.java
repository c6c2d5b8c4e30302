// Stand-in for WTP's JSON document model (org.eclipse.wst.json.core, served by no registry): only the members the parts call.
package org.eclipse.wst.json.core.document;

/** A member of an object: a name and its value. */
public interface IJSONPair extends IJSONNode {
	String getName();

	IJSONValue getValue();
}
