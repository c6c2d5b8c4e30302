// Stand-in for GEF's org.eclipse.draw2d (served by no registry): what places a figure's children.
package org.eclipse.draw2d;

public interface LayoutManager {
}
