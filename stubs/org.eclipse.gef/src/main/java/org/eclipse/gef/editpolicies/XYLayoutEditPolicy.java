// Stand-in for GEF's org.eclipse.gef (served by no registry): the layout policy of a container whose children are placed by rectangles.
package org.eclipse.gef.editpolicies;

public abstract class XYLayoutEditPolicy extends ConstrainedLayoutEditPolicy {
}
