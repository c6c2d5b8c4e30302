// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a range of a script's text.
package org.eclipse.wst.jsdt.core;

public interface ISourceRange {

	int getOffset();

	int getLength();
}
