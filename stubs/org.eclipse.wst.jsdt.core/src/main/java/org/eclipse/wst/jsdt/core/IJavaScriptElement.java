// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry
// serves: an element of a script's model.
package org.eclipse.wst.jsdt.core;

import java.net.URI;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.internal.core.NameLookup;
import org.eclipse.wst.jsdt.internal.core.SearchableEnvironment;

public interface IJavaScriptElement {
	int JAVASCRIPT_MODEL = 1;
	int JAVASCRIPT_PROJECT = 2;
	int PACKAGE_FRAGMENT_ROOT = 3;
	int PACKAGE_FRAGMENT = 4;
	int JAVASCRIPT_UNIT = 5;
	int CLASS_FILE = 6;
	int TYPE = 7;
	int FIELD = 8;
	int METHOD = 9;
	int INITIALIZER = 10;

	int getElementType();

	String getElementName();

	IJavaScriptElement getParent();

	IJavaScriptElement getAncestor(int ancestorType);

	IResource getResource();

	IPath getPath();

	boolean isVirtual();

	URI getHostPath();

	NameLookup newNameLookup(IJavaScriptUnit[] workingCopies) throws JavaScriptModelException;

	NameLookup newNameLookup(WorkingCopyOwner owner) throws JavaScriptModelException;

	SearchableEnvironment newSearchableNameEnvironment(IJavaScriptUnit[] workingCopies) throws JavaScriptModelException;

	SearchableEnvironment newSearchableNameEnvironment(WorkingCopyOwner owner) throws JavaScriptModelException;
}
