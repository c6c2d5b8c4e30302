/*
 * Contract for rules that edit element declarations for the element paths they report.
 */
package com.privavik.eclipse.xhtml.override;

import java.util.List;

public interface ElementOverrideRule {

	public abstract void apply(String elementName, List<CMElementDeclarationImpl> declarations);
	
	public abstract String[] getElementPaths();

}
