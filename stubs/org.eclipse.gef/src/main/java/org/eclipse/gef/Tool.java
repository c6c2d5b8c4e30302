// Stand-in for GEF's org.eclipse.gef (served by no registry): a tool that a palette entry makes; activating it starts its work.
package org.eclipse.gef;

public interface Tool {

	void activate();
}
