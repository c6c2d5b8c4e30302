// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the text of an open element.
package org.eclipse.wst.jsdt.core;

public interface IBuffer {

	String getText(int offset, int length);
}
