// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): what a tag library declares of itself.
package org.eclipse.jst.jsp.core.taglib;

public interface ITaglibDescriptor {

	/** The library's uri (its &lt;uri&gt;), or the workspace path of its file when it declares none. */
	String getURI();
}
