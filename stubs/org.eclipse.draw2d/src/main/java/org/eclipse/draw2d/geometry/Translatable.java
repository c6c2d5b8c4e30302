// Stand-in for GEF's org.eclipse.draw2d (served by no registry): what can be moved between coordinate systems.
package org.eclipse.draw2d.geometry;

public interface Translatable {

	void performTranslate(int dx, int dy);
}
