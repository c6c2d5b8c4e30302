// Stand-in for GEF's org.eclipse.gef (served by no registry): an edit part that connections start or end at.
package org.eclipse.gef;

import org.eclipse.draw2d.ConnectionAnchor;

public interface NodeEditPart extends GraphicalEditPart {

	ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection);

	ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection);

	ConnectionAnchor getSourceConnectionAnchor(Request request);

	ConnectionAnchor getTargetConnectionAnchor(Request request);
}
