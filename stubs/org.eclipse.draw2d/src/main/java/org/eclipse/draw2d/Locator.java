// Stand-in for GEF's org.eclipse.draw2d (served by no registry): places a figure.
package org.eclipse.draw2d;

public interface Locator {

	void relocate(IFigure target);
}
