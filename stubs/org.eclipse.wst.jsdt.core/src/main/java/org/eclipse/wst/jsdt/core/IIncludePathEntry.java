// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: an
// entry of a script project's include path (.settings/.jsdtscope), with only the members the parts call.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.IPath;

public interface IIncludePathEntry {

	int CPE_LIBRARY = 1;
	int CPE_PROJECT = 2;
	int CPE_SOURCE = 3;
	int CPE_VARIABLE = 4;
	int CPE_CONTAINER = 5;

	int getEntryKind();

	IPath getPath();

	boolean isExported();

	IIncludePathAttribute[] getExtraAttributes();

	IPath[] getInclusionPatterns();

	IPath[] getExclusionPatterns();
}
