// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: an element whose text can be opened in a buffer.
package org.eclipse.wst.jsdt.core;

public interface IOpenable {

	IBuffer getBuffer() throws JavaScriptModelException;
}
