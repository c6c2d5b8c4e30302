// Stand-in for GEF's org.eclipse.gef (served by no registry): what a container edit part adapts to, to bring a descendant into view.
package org.eclipse.gef;

public interface ExposeHelper {

	void exposeDescendant(EditPart part);
}
