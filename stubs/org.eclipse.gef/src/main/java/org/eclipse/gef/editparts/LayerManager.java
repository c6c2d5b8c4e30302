// Stand-in for GEF's org.eclipse.gef (served by no registry): gives the layers of a graphical viewer by key; the root edit part is one, registered under ID.
package org.eclipse.gef.editparts;

import org.eclipse.draw2d.IFigure;

public interface LayerManager {

	Object ID = new Object();

	IFigure getLayer(Object key);
}
